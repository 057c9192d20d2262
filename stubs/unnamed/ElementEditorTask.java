// Stands in for the library's animation target that takes a float amount (FloatDispatchTask mode 0).
package unnamed;

public class ElementEditorTask implements Animation.AnimationTarget {
    public float amount;

    public static void applyAmount(ElementEditorTask task, float amount) {
        task.amount = amount;
    }
}
