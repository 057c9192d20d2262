// Stands in for the library's animation holder: only AnimationTarget, the object an animation step hands its
// value to (FloatDispatchTask).
package unnamed;

public final class Animation {
    private Animation() {
    }

    public interface AnimationTarget {
        // MultiTaskRunnable kind 20 (R8 kept only the call): the target's own step did not survive shrinking.
        default void runTask() {
        }
    }
}
