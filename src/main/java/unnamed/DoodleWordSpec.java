/*
 * A spoken word of a doodle shot and the second, from the shot's start, at which it is heard.
 */
package unnamed;

public final class DoodleWordSpec {
    public final String word;
    public final double offset;

    public DoodleWordSpec(String word, double offset) {
        this.word = word;
        this.offset = offset;
    }
}
