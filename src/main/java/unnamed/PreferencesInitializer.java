/*
 * Opens the studio's shared preferences for a Lazy; kind 0 reads them through a BulkActivity.
 */
package unnamed;

import android.content.Context;

public final class PreferencesInitializer implements Callback {
    public final int kind;
    public final Context context;

    public PreferencesInitializer(int kind, Context context) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public final Object getValue() {
        return this.context.getSharedPreferences("studio", Context.MODE_PRIVATE);
    }
}
