// Stands in for the library constants holder that DefaultFlags extends; it adds no constant of its own.
package unnamed;

public abstract class BaseConstants {
}
