// Stands in for the library configuration that SessionHolder keeps; no member of it is called.
package unnamed;

public final class Config {
}
