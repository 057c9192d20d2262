/*
 * The evidence card of a caseboard shot: small and big text and a red note.
 */
package unnamed;

public final class CaseCard {
    public final String small;
    public final String big;
    public final String red;

    public CaseCard(String small, String big, String red, int kind) {
        this.small = small;
        this.big = big;
        this.red = red;
    }
}
