// Stand-in for an unidentified library class (R8 kept only the field): the holder of one pending step that
// MultiTaskRunnable kind 16 runs once.
package unnamed;

public final class NdcListener {
    public Runnable pending;
}
