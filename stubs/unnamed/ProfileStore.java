// Stand-in for androidx.webkit ProfileStore / Profile: named WebView profiles need the WebView APK's own glue,
// which is not here (Guard: MULTI_PROFILE unsupported), so asking for one throws as androidx.webkit does then.
package unnamed;

public final class ProfileStore {
    /** The WebView APK's profile object (a ProfileBoundaryInterface). */
    public Object profile;

    private ProfileStore() {
    }

    public static ProfileStore getInstance() {
        throw Guard.unsupported();
    }

    public ProfileStore forProfile(String name) {
        throw Guard.unsupported();
    }
}
