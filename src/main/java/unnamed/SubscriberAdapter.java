/*
 * Coroutine that delivers its outcome to a Sink: afterResume calls the sink directly, while
 * afterCompletion resumes the sink's intercepted continuation. Both unwrap the result with
 * Checks.throwIfFailure, so a failure is rethrown rather than passed on.
 */
package unnamed;

public class SubscriberAdapter extends AbstractCoroutine implements StackFrame {
    public final Sink sink;

    public SubscriberAdapter(Chain chain, Sink sink) {
        super(chain, true);
        this.sink = sink;
    }

    @Override
    public final boolean isSynchronous() {
        return true;
    }

    @Override
    public final StackFrame getCallerFrame() {
        // Exposes the sink as the next stack frame only when it is one.
        if (this.sink instanceof StackFrame) {
            return (StackFrame) this.sink;
        }
        return null;
    }

    @Override
    public void afterCompletion(Object obj) {
        PanelUtils.resumeWith(DbUtils.intercepted(this.sink), Checks.throwIfFailure(obj));
    }

    @Override
    public void afterResume(Object obj) {
        this.sink.resumeWith(Checks.throwIfFailure(obj));
    }
}
