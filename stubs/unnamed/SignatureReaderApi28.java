// Stands in for androidx.emoji2's DefaultEmojiCompatConfig.DefaultEmojiCompatConfigHelper_API28: reads a
// package's signing certificates the API 28 way.
package unnamed;

import android.content.pm.PackageManager;
import android.content.pm.Signature;

public final class SignatureReaderApi28 extends VoiceService {
    public SignatureReaderApi28(int kind) {
        super(kind);
    }

    @Override
    public Signature[] getSignatures(PackageManager packageManager, String packageName) throws PackageManager.NameNotFoundException {
        return packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES).signingInfo.getApkContentsSigners();
    }
}
