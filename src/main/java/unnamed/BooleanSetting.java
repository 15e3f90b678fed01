/*
 * Passes a boolean starting value straight to JobSupport's constructor.
 */
package unnamed;

public final class BooleanSetting extends JobSupport {

    public BooleanSetting(boolean initialValue) {
        super(initialValue);
    }
}
