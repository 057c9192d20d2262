/*
 * Throws for a bad argument, as kotlin's require() does.
 */
package unnamed;

public final class Failures {
    private Failures() {
    }

    public static void fail(String message) {
        throw new IllegalArgumentException(message);
    }
}
