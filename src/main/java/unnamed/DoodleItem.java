/*
 * One doodle overlay of a shot: its name (label, hand, arrow, bubble, clock, time, warn, q, marks,
 * stamp), when it starts in seconds, and its index among items of the same name.
 */
package unnamed;

public final class DoodleItem {
    public final String name;
    public final double start;
    public final int index;

    public DoodleItem(String name, double start, int index) {
        this.name = name;
        this.start = start;
        this.index = index;
    }
}
