/*
 * One named caption style, in output pixels: font, size, fill colour, the karaoke colour of words
 * not yet sung (second, null when none), edge colour and width, shadow offset, side margin and the
 * box opacity (null when there is no box).
 */
package unnamed;

public final class ShowStyle {
    public final TextStyle textStyle;
    public final float size;
    public final int fillColor;
    public final Integer second;
    public final int edgeColor;
    public final float edgeWidth;
    public final float shadow;
    public final float side;
    public final Float box;

    public ShowStyle(TextStyle textStyle, float size, int fillColor, Integer second, int edgeColor, float edgeWidth,
            float shadow, float side, Float box) {
        this.textStyle = textStyle;
        this.size = size;
        this.fillColor = fillColor;
        this.second = second;
        this.edgeColor = edgeColor;
        this.edgeWidth = edgeWidth;
        this.shadow = shadow;
        this.side = side;
        this.box = box;
    }
}
