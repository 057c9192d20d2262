// Stand-in for Chromium's support_lib_boundary ProfileBoundaryInterface: the WebView APK's side of a profile.
package org.chromium.support_lib_boundary;

import android.webkit.CookieManager;

public interface ProfileBoundaryInterface {
    CookieManager getCookieManager();
}
