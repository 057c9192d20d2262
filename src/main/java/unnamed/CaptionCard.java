/*
 * One caption style the create screen offers; CaptionVoiceTask asks the studio server for its
 * sample in the chosen colour.
 */
package unnamed;

public final class CaptionCard {
    public final String style;

    public CaptionCard(String style) {
        this.style = style;
    }
}
