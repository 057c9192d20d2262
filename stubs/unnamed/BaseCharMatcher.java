// Stand-in for Guava's CharMatcher (apply, negate and its showCharacter), the base of CharSetMatcher.
package unnamed;

public abstract class BaseCharMatcher {
    public boolean apply(Object character) {
        return matches((Character) character);
    }

    public abstract boolean matches(char character);

    public BaseCharMatcher negate() {
        return new CharSetMatcher(this);
    }

    /** Guava's showCharacter: the char as a Java escape, \\uXXXX (CharMatcherUtil). */
    public static String escape(char character) {
        return CharMatcherUtil.showCharacter(character);
    }
}
