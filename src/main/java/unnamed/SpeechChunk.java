/*
 * One stretch of speech heard in the voiceover: its start and end in seconds and the words the
 * recognizer read in it.
 */
package unnamed;

import java.util.ArrayList;

public final class SpeechChunk {
    public final double start;
    public final double end;
    public final ArrayList<String> words;

    public SpeechChunk(double start, double end, ArrayList<String> words) {
        this.start = start;
        this.end = end;
        this.words = words;
    }
}
