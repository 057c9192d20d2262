// Stands in for the Media3 player object that CallbackAdapter, as a sample listener, hands each sample to: it
// keeps the last sample it was told of.
package unnamed;

public class ElementEditor {
    public int index;
    public SampleSource source;
    public TrackFormat format;
    public long timeUs;
    public long durationUs;

    public static void dispatchSample(ElementEditor editor, int index, SampleSource source, TrackFormat format, long timeUs, long durationUs) {
        editor.index = index;
        editor.source = source;
        editor.format = format;
        editor.timeUs = timeUs;
        editor.durationUs = durationUs;
    }

    // MultiTaskRunnable kinds 7 and 22 (R8 kept only the calls): ElementEditorTask is a deferred step that runTask runs;
    // the editor's own step did not survive shrinking, so running it changes nothing.
    public interface ElementEditorTask extends Runnable {
        static void runTask(ElementEditorTask task) {
            task.run();
        }
    }

    public static void runTask(ElementEditor editor) {
    }
}
