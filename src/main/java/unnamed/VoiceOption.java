/*
 * One AI voice the user can pick: its id at the voice service, the name and description shown,
 * the group it is listed under and a preview link ("" when there is none).
 */
package unnamed;

public final class VoiceOption {
    public final String id;
    public final String name;
    public final String description;
    public final String group;
    public final String previewUrl;

    public VoiceOption(String id, String name, String description, String group, String previewUrl) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.group = group;
        this.previewUrl = previewUrl;
    }
}
