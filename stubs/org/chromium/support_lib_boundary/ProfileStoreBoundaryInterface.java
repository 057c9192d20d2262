// Stand-in for the Chromium WebView support-library boundary interface ProfileStoreBoundaryInterface (androidx.webkit);
// only named as a type by the app's incompatible-WebView factory, which never returns one.
package org.chromium.support_lib_boundary;

public interface ProfileStoreBoundaryInterface {
}
