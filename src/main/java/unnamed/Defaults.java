/*
 * Holds shared default constants: DispatcherType.DEFAULT for options and ExecutionMode.DEFAULT as
 * the mode.
 */
package unnamed;

public abstract class Defaults {
    public static final DispatcherType defaultOptions = DispatcherType.DEFAULT;
    public static final ExecutionMode defaultMode;

    static {
        int unused = BaseConstants.NONE;
        defaultMode = ExecutionMode.DEFAULT;
    }
}
