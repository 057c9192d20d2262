/*
 * One caption word and the second, within its scene, at which it is spoken.
 */
package unnamed;

public final class TimedWord {
    public final String text;
    public final double start;

    public TimedWord(String text, double start) {
        this.text = text;
        this.start = start;
    }
}
