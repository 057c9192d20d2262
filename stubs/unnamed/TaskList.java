// Stand-in for an unidentified library class (R8 kept only the calls): a task list, its Entry and its Callback are
// the deferred steps MultiTaskRunnable kinds 9, 10 and 11 run, and runTask runs them.
package unnamed;

public interface TaskList extends Runnable {
    static void runTask(TaskList list) {
        list.run();
    }

    interface Entry extends Runnable {
        static void runTask(Entry entry) {
            entry.run();
        }
    }

    interface Callback extends Runnable {
        static void runTask(Callback callback) {
            callback.run();
        }
    }
}
