// Stand-in for an unidentified library class (R8 kept only the calls): its Reader and Writer are the deferred steps
// MultiTaskRunnable kinds 3 and 4 run, and runTask runs them.
package unnamed;

public final class Inbox {
    public interface Reader extends Runnable {
        static void runTask(Reader reader) {
            reader.run();
        }
    }

    public interface Writer extends Runnable {
        static void runTask(Writer writer) {
            writer.run();
        }
    }
}
