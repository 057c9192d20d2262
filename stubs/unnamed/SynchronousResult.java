// Stand-in for androidx.activity's ActivityResultContract.SynchronousResult: a result given without starting an
// activity (StudioUtil.fallback gives none).
package unnamed;

public final class SynchronousResult {
}
