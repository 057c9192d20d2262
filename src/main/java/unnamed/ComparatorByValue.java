/*
 * Orders by a looked-up value, chosen by kind. Kinds 0 and 1: ink-piece or figure labels (1-based) by
 * their centre x, left to right. Kind 2: account names by the time their rest ends, accounts not resting first.
 */
package unnamed;

import android.content.SharedPreferences;

import java.util.Comparator;
import java.util.List;

public final class ComparatorByValue implements Comparator {
    public final int kind;
    public final Object values;

    public ComparatorByValue(int kind, Object values) {
        this.kind = kind;
        this.values = values;
    }

    @Override
    public final int compare(Object first, Object second) {
        if (kind != 2) {
            List centerXs = (List) values;
            return Double.compare((Double) centerXs.get(((Number) first).intValue() - 1),
                    (Double) centerXs.get(((Number) second).intValue() - 1));
        }
        SharedPreferences prefs = (SharedPreferences) values;
        return Long.compare(AppUtils.getActiveRestTime(prefs, (String) first), AppUtils.getActiveRestTime(prefs, (String) second));
    }
}
