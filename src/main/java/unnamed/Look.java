/*
 * One look of the studio's list, parsed by StudioUtil.parseLooks: its id (key) and label,
 * whether it makes pictures and clips, its nested hosts and its cast.
 */
package unnamed;

import java.util.List;

public final class Look {
    public final String key;
    public final String label;
    public final boolean pictures;
    public final List hosts;
    public final String cast;
    public final boolean supportsClips;

    public Look(String key, String label, boolean pictures, List hosts, String cast, boolean supportsClips) {
        this.key = key;
        this.label = label;
        this.pictures = pictures;
        this.hosts = hosts;
        this.cast = cast;
        this.supportsClips = supportsClips;
    }
}
