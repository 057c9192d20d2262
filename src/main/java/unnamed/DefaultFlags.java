/*
 * Adds one constant, NONE, equal to zero, to the inherited constants.
 */
package unnamed;

public abstract class DefaultFlags extends BaseConstants {

    public static final int NONE = 0;

}
