/*
 * Holds an int flag as a boolean: any nonzero value means enabled.
 */
package unnamed;

public final class BooleanFlag {
    public final boolean enabled;

    public BooleanFlag(int flag) {
        this.enabled = flag != 0;
    }
}
