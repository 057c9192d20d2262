// Stands in for Guava's private CharMatcher.showCharacter: a char as a Java unicode escape.
package unnamed;

public final class CharMatcherUtil {
    private CharMatcherUtil() {
    }

    public static String showCharacter(char c) {
        String hex = "0123456789ABCDEF";
        char[] escaped = {'\\', 'u', 0, 0, 0, 0};
        for (int i = 0; i < 4; i++) {
            escaped[5 - i] = hex.charAt(c & 0xF);
            c = (char) (c >> 4);
        }
        return String.copyValueOf(escaped);
    }
}
