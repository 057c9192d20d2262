/*
 * Throws for states that must not happen, as kotlin's error(), check() and Media3's
 * Assertions do.
 */
package unnamed;

public final class Assertions {
    private Assertions() {
    }

    /** kotlin error(message). */
    public static void reportError(String message) {
        throw new IllegalStateException(message);
    }

    public static void fail(String message) {
        throw new IllegalStateException(message);
    }

    public static void unreachable() {
        throw new IllegalStateException("This code should not be reached.");
    }

    public static void illegalState() {
        throw new IllegalStateException();
    }

    public static void inconsistent(Object state, String message) {
        throw new IllegalStateException(message + state);
    }
}
