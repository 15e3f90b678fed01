/*
 * Terminal flow node whose shouldRetry always declines, so errors are never retried.
 */
package unnamed;

public final class NeverRetry extends TerminalNode {
    @Override
    public final boolean shouldRetry(Throwable error) {
        return false;
    }

    public NeverRetry(Flow flow) {
        super(flow);
    }
}
