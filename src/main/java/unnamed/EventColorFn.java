/*
 * The main fill colour of a word: its own colour; else, in a karaoke event, the style's second
 * colour for the words the sweep has not painted yet; else the style's fill.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

public final class EventColorFn implements Function1 {
    public final EventSpec event;
    public final int kind;
    public final ShowStyle style;

    public EventColorFn(EventSpec event, int kind, ShowStyle style) {
        this.event = event;
        this.kind = kind;
        this.style = style;
    }

    @Override
    public final Object invoke(Object value) {
        Integer own = ((WordRun) value).timing.color;
        if (own != null) return own;
        if (event.karaoke && style.second != null) return style.second;
        return style.fillColor;
    }
}
