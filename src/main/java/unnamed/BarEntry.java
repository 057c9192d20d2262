/*
 * One bar of a bar chart: its row's top, its full length, its colour, its value text in white and in
 * ink, and when it starts growing.
 */
package unnamed;

public final class BarEntry {
    public final float topY;
    public final float value;
    public final int color;
    public final BitmapInfo icon;
    public final BitmapInfo valueIcon;
    public final double delay;

    public BarEntry(float topY, float value, int color, BitmapInfo icon, BitmapInfo valueIcon, double delay) {
        this.topY = topY;
        this.value = value;
        this.color = color;
        this.icon = icon;
        this.valueIcon = valueIcon;
        this.delay = delay;
    }
}
