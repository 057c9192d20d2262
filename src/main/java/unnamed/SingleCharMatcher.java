/*
 * Character predicate for one char that matches either that char or every other char depending on
 * mode, and can negate itself and describe itself as text.
 */
package unnamed;

import com.google.common.base.CharMatcher;

public final class SingleCharMatcher extends CharMatcher {
    public final int mode;
    public final char ch;

    // mode 0 matches only ch, any other mode matches every char but ch
    public SingleCharMatcher(char ch, int mode) {
        super();
        this.mode = mode;
        this.ch = ch;
    }

    @Override
    public final boolean matches(char ex) {
        char other = ch;
        switch (mode) {
            case 0:
                return ex == other;
            default:
                return ex != other;
        }
    }

    @Override
    public final CharMatcher negate() {
        char other = ch;
        switch (mode) {
            case 0:
                return new SingleCharMatcher(other, 1);
            default:
                return new SingleCharMatcher(other, 0);
        }
    }

    @Override
    public final String toString() {
        // The char passes through CharPredicate.describe before quoting, giving text such as
        // CharMatcher.is('x') or CharMatcher.isNot('x').
        char other = ch;
        String act = BaseCharMatcher.escape(other);
        switch (mode) {
            case 0:
                return "CharMatcher.is('" + act + "')";
            default:
                return "CharMatcher.isNot('" + act + "')";
        }
    }
}
