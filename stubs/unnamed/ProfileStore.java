// Stand-in for androidx.webkit ProfileStore / Profile and the WebView APK's named profiles: each profile keeps its
// own cookie store, a new store of the kind the WebView's CookieManager.getInstance() is.
package unnamed;

import android.webkit.CookieManager;

import java.util.HashMap;

import org.chromium.support_lib_boundary.ProfileBoundaryInterface;

public final class ProfileStore {
    private static final ProfileStore INSTANCE = new ProfileStore(null);
    private static final HashMap<String, ProfileStore> PROFILES = new HashMap<>();

    /** The WebView APK's profile object (a ProfileBoundaryInterface). */
    public Object profile;

    private ProfileStore(Object profile) {
        this.profile = profile;
    }

    public static ProfileStore getInstance() {
        if (!WebViewFeature.MULTI_PROFILE.isSupported()) throw WebViewFeature.unsupported();
        return INSTANCE;
    }

    public ProfileStore forProfile(String name) {
        synchronized (PROFILES) {
            ProfileStore found = PROFILES.get(name);
            if (found == null) {
                final CookieManager cookies;
                try {
                    cookies = CookieManager.getInstance().getClass().getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
                found = new ProfileStore((ProfileBoundaryInterface) () -> cookies);
                PROFILES.put(name, found);
            }
            return found;
        }
    }

    /** The cookie store of a profile: the WebView's own one for "Default". */
    public static CookieManager cookiesOf(String name) {
        if (name.equals("Default")) return CookieManager.getInstance();
        return ((ProfileBoundaryInterface) getInstance().forProfile(name).profile).getCookieManager();
    }
}
