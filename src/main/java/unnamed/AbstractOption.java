/*
 * Base of the options that can say whether they are active.
 */
package unnamed;

public abstract class AbstractOption {
    public abstract boolean isActive();
}
