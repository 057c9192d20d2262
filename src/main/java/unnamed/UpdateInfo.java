/*
 * An app update the update check found: its version name, how many versions this build is behind,
 * and the APK's address, byte size and SHA-256 hash.
 */
package unnamed;

public final class UpdateInfo {
    public final String versionName;
    public final long versionsBehind;
    public final String url;
    public final long size;
    public final String hash;

    public UpdateInfo(String versionName, long versionsBehind, String url, long size, String hash) {
        this.versionName = versionName;
        this.versionsBehind = versionsBehind;
        this.url = url;
        this.size = size;
        this.hash = hash;
    }
}
