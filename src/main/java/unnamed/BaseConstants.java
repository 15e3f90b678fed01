/*
 * Holds a single static int constant, NONE, set to zero.
 */
package unnamed;

public abstract class BaseConstants extends BaseLibrary {
    public static final int NONE;

    static {
        NONE = 0;
    }
}
