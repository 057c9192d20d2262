/*
 * Picks the project's voice track (voiceover.mp3, voiceover.wav, ...) out of a folder listing.
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;

public final class VoiceoverFileFilter implements FilenameFilter {
    public final int kind;

    public VoiceoverFileFilter(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean accept(File dir, String name) {
        return name.startsWith("voiceover.");
    }
}
