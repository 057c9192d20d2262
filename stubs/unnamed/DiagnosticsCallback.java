// Stand-in for androidx.profileinstaller's ProfileInstaller.DiagnosticsCallback.
package unnamed;

public interface DiagnosticsCallback {
    /**
     * No code or data arguments here, unlike profileinstaller's.
     */
    void onDiagnosticReceived();

    void onResultReceived(int resultCode, Object data);
}
