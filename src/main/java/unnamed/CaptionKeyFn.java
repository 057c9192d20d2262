/*
 * CaptionTrack's small functions: kind 0 and 1 are the sort keys of its events (start, then
 * layer), kind 2 and 3 the colour of the shadow copies of outline and fill.
 */
package unnamed;

import android.graphics.Color;

import kotlin.jvm.functions.Function1;

public final class CaptionKeyFn implements Function1 {
    public final int kind;

    public CaptionKeyFn(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object value) {
        switch (kind) {
            case 0:
                return ((EventSpec) value).start;
            case 1:
                return ((EventSpec) value).layer;
            default:
                return Color.BLACK;
        }
    }
}
