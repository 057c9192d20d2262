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
    public final boolean matches(char character) {
        switch (mode) {
            case 0:
                return character == ch;
            default:
                return character != ch;
        }
    }

    @Override
    public final CharMatcher negate() {
        switch (mode) {
            case 0:
                return new SingleCharMatcher(ch, 1);
            default:
                return new SingleCharMatcher(ch, 0);
        }
    }

    @Override
    public final String toString() {
        // The char passes through CharPredicate.describe before quoting, giving text such as
        // CharMatcher.is('x') or CharMatcher.isNot('x').
        String escaped = BaseCharMatcher.escape(ch);
        switch (mode) {
            case 0:
                return "CharMatcher.is('" + escaped + "')";
            default:
                return "CharMatcher.isNot('" + escaped + "')";
        }
    }
}
