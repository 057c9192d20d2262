// Stand-in for androidx.profileinstaller's ProfileInstaller.DiagnosticsCallback (the diagnostic as h,
// onResultReceived as k).
package unnamed;

public interface bb0 {
    void h();

    void k(int resultCode, Object data);
}
