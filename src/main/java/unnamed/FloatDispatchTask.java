/*
 * Delivers one float to an animation target. Mode 0 casts the target to ElementEditorTask and
 * calls applyAmount; every other mode casts it to HeaderMenuTask and calls updateAmount.
 */
package unnamed;

public final class FloatDispatchTask implements Runnable {
    public final int mode;
    public final Animation.AnimationTarget target;
    public final float amount;

    /**
     * The target's class must match the mode, or run throws ClassCastException.
     */
    public FloatDispatchTask(Animation.AnimationTarget target, float amount, int mode) {
        this.mode = mode;
        this.target = target;
        this.amount = amount;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                ElementEditorTask.applyAmount((ElementEditorTask) this.target, this.amount);
                break;
            }
            default: {
                HeaderMenuTask.updateAmount((HeaderMenuTask) this.target, this.amount);
                break;
            }
        }
    }
}
