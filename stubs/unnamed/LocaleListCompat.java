// Stand-in for androidx.core's LocaleListCompat: wraps a platform LocaleList (mImpl.mLocaleList).
package unnamed;

import android.os.LocaleList;

public final class LocaleListCompat {
    public final Impl mImpl;

    private LocaleListCompat(LocaleList locales) {
        this.mImpl = new Impl(locales);
    }

    public static LocaleListCompat forLanguageTags(String languageTags) {
        return new LocaleListCompat(LocaleList.forLanguageTags(languageTags));
    }

    public static final class Impl {
        public final LocaleList mLocaleList;

        Impl(LocaleList locales) {
            this.mLocaleList = locales;
        }
    }
}
