/*
 * Await continuation bound to a job. When a parent fails, getContinuationCancellationCause gives the
 * job's own cause: a non-null cause from a FinishingState state, else the cause of a
 * CompletedExceptionally state, else parent.getCancellationCause().
 */
package unnamed;

public final class AwaitCancellable extends CancellableContinuation {
    public final JobSupport job;

    public AwaitCancellable(Sink delegate, JobSupport job) {
        super(1, delegate);
        this.job = job;
    }

    @Override
    public final Throwable getContinuationCancellationCause(JobSupport parent) {
        Object state = this.job.getState();
        if (state instanceof FinishingState) {
            Throwable cause = ((FinishingState) state).getRootCause();
            if (cause != null) {
                return cause;
            }
        }
        if (state instanceof CompletedExceptionally) {
            return ((CompletedExceptionally) state).cause;
        }
        return parent.getCancellationCause();
    }

    @Override
    public final String nameString() {
        return "AwaitContinuation";
    }
}
