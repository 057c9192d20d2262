// Stand-in for androidx.profileinstaller's ProfileVerifier.writeProfileVerification: there is no ART profile check
// here, so it only keeps whether the last install run wrote a profile.
package unnamed;

import android.content.Context;

public final class ProfileStateStore {
    public static volatile boolean installed;

    public static void setInstalled(Context context, boolean written) {
        installed = written;
    }
}
