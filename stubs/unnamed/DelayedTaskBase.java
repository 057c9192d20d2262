// Stands in for kotlinx.coroutines EventLoopImplBase.DelayedTask: a Runnable due at a given time.
package unnamed;

public abstract class DelayedTaskBase implements Runnable {
    public long time;

    public DelayedTaskBase(long time) {
        this.time = time;
    }

    @Override
    public String toString() {
        return "Delayed[nanos=" + time + "]";
    }
}
