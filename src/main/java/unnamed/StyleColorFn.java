/*
 * The colour of every word in one of a style's copies: kind 0 the blurred glow and kind 2 the
 * outline take the edge colour, kind 1 the sharp fill takes the fill colour.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

public final class StyleColorFn implements Function1 {
    public final ShowStyle style;
    public final int kind;

    public StyleColorFn(ShowStyle style, int kind) {
        this.style = style;
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object wordRun) {
        return kind == 1 ? style.fillColor : style.edgeColor;
    }
}
