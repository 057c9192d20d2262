// Stands in for the library's animation target that takes a float amount (FloatDispatchTask's other modes).
package unnamed;

public class HeaderMenuTask implements Animation.AnimationTarget {
    public float amount;

    public static void updateAmount(HeaderMenuTask task, float amount) {
        task.amount = amount;
    }
}
