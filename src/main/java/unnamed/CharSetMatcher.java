/*
 * Character matcher with two modes: mode 0 holds a sorted char array for membership tests, mode 1
 * wraps another BaseCharMatcher and inverts its answers.
 */
package unnamed;

import java.util.Arrays;

public class CharSetMatcher extends BaseCharMatcher {
    /**
     * 0 means data is a char array, 1 means data is the wrapped matcher.
     */
    public final int mode;
    public final Object data;

    public CharSetMatcher(String characters) {
        this.mode = 0;
        this.data = characters.toCharArray();
        // Sorting is required by the binary search in matches; "cab" becomes a, b, c, and
        // duplicates do no harm.
        Arrays.sort((char[])this.data);
    }

    @Override
    public final boolean apply(Object object) {
        switch (this.mode) {
            case 1: {
                return matches((Character)object);
            }
        }
        return matches((Character)object);
    }

    @Override
    public final boolean matches(char character) {
        switch (this.mode) {
            case 1: {
                return !((BaseCharMatcher)this.data).matches(character);
            }
        }
        // An empty character string never matches anything.
        return Arrays.binarySearch((char[])this.data, character) >= 0;
    }

    @Override
    public BaseCharMatcher negate() {
        switch (this.mode) {
            case 0: {
                break;
            }
            case 1: {
                // Negating a negation hands back the original matcher instead of wrapping it
                // again.
                return (BaseCharMatcher)this.data;
            }
        }
        return super.negate();
    }

    @Override
    public final String toString() {
        switch (this.mode) {
            case 0: {
                StringBuilder sb = new StringBuilder("CharMatcher.anyOf(\"");
                for (char c : (char[])this.data) {
                    sb.append(BaseCharMatcher.escape(c));
                }
                return sb.append("\")").toString();
            }
            default: {
                return this.data + ".negate()";
            }
        }
    }

    public CharSetMatcher(BaseCharMatcher original) {
        this.mode = 1;
        this.data = original;
    }
}
