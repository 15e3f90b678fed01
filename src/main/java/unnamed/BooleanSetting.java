/*
 * Passes a boolean starting value straight to l8's constructor.
 */
package unnamed;

public final class BooleanSetting extends l8 {

    public BooleanSetting(boolean initialValue) {
        super(initialValue);
    }
}
