/*
 * Receiver extension that can be reset, started with collaborators and a time, indexed, selected
 * and fed state snapshots, with a nested Observer for idle and update events.
 */
package unnamed;

public interface Listener extends Receiver {
    public void reset();

    public void apply(StateSnapshot snapshot);

    public void start(int index, Receiver receiver, Output output, Environment environment, long time);

    public void setIndex(int index);

    public void select(int index);

    public static interface Observer {
        public void onIdle();

        public void onUpdate(Update update);
    }
}
