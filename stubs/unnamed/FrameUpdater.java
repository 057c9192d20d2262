// Stand-in for an unidentified library frame updater that TaskRunnable kind 0 runs.
package unnamed;

public interface FrameUpdater {
    void updateFrame();
}
