/*
 * Holds the key under which a job is found in a coroutine context.
 */
package unnamed;

public abstract class NetworkSupport {
    public static final ContextKey JOB_KEY = PanelSession.CONTEXT_KEY;
}
