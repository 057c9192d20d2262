/*
 * One spoken word of a doodle shot and the time (seconds into the shot) it is heard.
 */
package unnamed;

public final class DoodleWord {
    public final String text;
    public final double offset;

    public DoodleWord(String text, double offset) {
        this.text = text;
        this.offset = offset;
    }
}
