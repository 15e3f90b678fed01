/*
 * A job: a context element (under NetworkSupport.JOB_KEY) with a state that is new (null),
 * active, or once completed the final value or Failure. makeCompletingOnce completes it once and answers
 * PrintSetup.COMPLETING_ALREADY to any later try. The hooks afterResume, afterCompletion,
 * clearState and onCancelling are for subclasses.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public abstract class JobBase implements CoroutineContextElement, CancellableTask {
    public JobBase parent;
    private volatile Object state;

    public JobBase(boolean active) {
        this.state = active ? ActiveState.INSTANCE : null;
    }

    public final void initParentJob(JobBase parent) {
        this.parent = parent;
    }

    @Override
    public final ContextKey getKey() {
        return NetworkSupport.JOB_KEY;
    }

    public final Object getState() {
        return this.state;
    }

    @Override
    public final boolean isActive() {
        return this.state == ActiveState.INSTANCE;
    }

    @Override
    public final CancellationException getCancellationException() {
        Object state = this.state;
        Throwable cause = state instanceof Failure ? ((Failure) state).cause : null;
        if (cause instanceof CancellationException) {
            return (CancellationException) cause;
        }
        CancellationException exception = new CancellationException(cancellationExceptionMessage());
        exception.initCause(cause);
        return exception;
    }

    public final Object makeCompletingOnce(Object proposedUpdate) {
        synchronized (this) {
            Object state = this.state;
            if (state != null && state != ActiveState.INSTANCE) {
                return PrintSetup.COMPLETING_ALREADY;
            }
            this.state = proposedUpdate;
        }
        clearState(proposedUpdate);
        return proposedUpdate;
    }

    public String nameString() {
        return getClass().getSimpleName();
    }

    public String cancellationExceptionMessage() {
        return "Job was cancelled";
    }

    public boolean isSynchronous() {
        return false;
    }

    public void onCancelling(UnexpectedStateException e) {
        throw e;
    }

    public void clearState(Object state) {
    }

    public void afterCompletion(Object state) {
    }

    public void afterResume(Object state) {
        afterCompletion(state);
    }

}
