/*
 * One character of the user's cast, as sent with a film plan: name, role and outfit.
 */
package unnamed;

public final class CastMember {
    public final String name;
    public final String role;
    public final String outfit;

    public CastMember(String name, String role, String outfit) {
        this.name = name;
        this.role = role;
        this.outfit = outfit;
    }
}
