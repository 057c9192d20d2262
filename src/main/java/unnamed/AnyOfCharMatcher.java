/*
 * Matches a character equal to either of two fixed characters, and describes itself in
 * CharMatcher.anyOf form with both characters rendered by CharMatcherUtil.showCharacter.
 */
package unnamed;

import com.google.common.base.CharMatcher;

public final class AnyOfCharMatcher extends CharMatcher {
    public final char char1;
    public final char char2;

    public AnyOfCharMatcher(char char1, char char2) {
        this.char1 = char1;
        this.char2 = char2;
    }

    @Override
    public final boolean matches(char character) {
        return character == char1 || character == char2;
    }

    @Override
    public final String toString() {
        StringBuilder description = new StringBuilder("CharMatcher.anyOf(\"");
        description.append(CharMatcherUtil.showCharacter(char1));
        description.append(CharMatcherUtil.showCharacter(char2));
        return description.append("\")").toString();
    }
}
