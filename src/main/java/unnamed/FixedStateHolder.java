/*
 * Fixed StateHolder that always reports not ready and returns the FlagOption given at
 * construction.
 */
package unnamed;

public final class FixedStateHolder implements StateHolder {
    public final FlagOption value;

    public FixedStateHolder(FlagOption value) {
        this.value = value;
    }

    @Override
    public final boolean isReady() {
        return false;
    }

    @Override
    public final FlagOption getState() {
        return this.value;
    }
}
