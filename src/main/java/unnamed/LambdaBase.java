/*
 * Base for lambdas held as continuations, recording their argument count; without a completion,
 * toString renders the lambda through LambdaPrinter.
 */
package unnamed;

public abstract class LambdaBase extends Continuation2 implements FunctionBase {
    private final int arity;

    public LambdaBase(int i, Continuation continuation) {
        super(continuation);
        this.arity = i;
    }

    @Override
    public int getArity() {
        return this.arity;
    }

    @Override
    public String toString() {
        return getCompletion() == null ? LambdaPrinter.render(this) : super.toString();
    }
}
