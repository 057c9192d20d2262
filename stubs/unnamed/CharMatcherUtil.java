// Stands in for Guava's private CharMatcher.showCharacter: a char as a Java unicode escape.
package unnamed;

public final class CharMatcherUtil {
    private CharMatcherUtil() {
    }

    public static String showCharacter(char character) {
        String hex = "0123456789ABCDEF";
        char[] escaped = {'\\', 'u', 0, 0, 0, 0};
        for (int i = 0; i < 4; i++) {
            escaped[5 - i] = hex.charAt(character & 0xF);
            character = (char) (character >> 4);
        }
        return String.copyValueOf(escaped);
    }
}
