/*
 * Exposes a readiness check and the current FlagOption state, with no order of calls required.
 */
package unnamed;

public interface StateHolder {
    boolean isReady();

    FlagOption getState();
}
