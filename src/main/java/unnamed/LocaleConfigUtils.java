/*
 * Converts between Configuration locales and LocaleListCompat by going through language-tag
 * strings, and copies locales into a target configuration only when they have changed.
 */
package unnamed;

import android.content.res.Configuration;
import android.os.LocaleList;

public abstract class LocaleConfigUtils {
    public static void copyLocalesIfChanged(Configuration currentConfig, Configuration newConfig, Configuration targetConfig) {
        LocaleList oldLocales = currentConfig.getLocales();
        LocaleList newLocales = newConfig.getLocales();
        if (!oldLocales.equals(newLocales)) {
            targetConfig.setLocales(newLocales);
            // Both the locale list and the single legacy locale field are copied, so the target
            // matches the new configuration whichever of the two is read.
            targetConfig.locale = newConfig.locale;
        }
    }

    public static LocaleListCompat getLocaleListCompat(Configuration config) {
        LocaleList locales = config.getLocales();
        return LocaleListCompat.forLanguageTags(locales.toLanguageTags());
    }

    public static void setDefaultLocales(LocaleListCompat locales) {
        // Takes the platform list held inside the compat wrapper and rebuilds it from its tags to
        // become the process-wide default.
        LocaleList.setDefault(LocaleList.forLanguageTags(locales.mImpl.mLocaleList.toLanguageTags()));
    }

    public static void setConfigurationLocales(Configuration config, LocaleListCompat locales) {
        config.setLocales(LocaleList.forLanguageTags(locales.mImpl.mLocaleList.toLanguageTags()));
    }
}
