/*
 * Coroutine whose body is obtained at construction by awaiting the dispatcher with this job as
 * both arguments; resumeBody starts it by resuming the intercepted sink with Unit.
 */
package unnamed;

public final class DeferredJob extends Coroutine {
    public final Sink result;

    public DeferredJob(Chain parentContext, TwoArgFunction dispatcher) {
        super(parentContext, false);
        this.result = ((ContinuationImpl) dispatcher).create(this, this);
    }

    @Override
    public final void resumeBody() {
        Sink arg = this.result;
        try {
            PanelUtils.resumeWith(DbUtils.intercepted(arg), Unit.INSTANCE);
        } catch (Throwable t) {
            // Completes the job exceptionally before rethrowing, so the job's own state records
            // the failure as well.
            this.resumeWith(new FailureResult(t));
            throw t;
        }
    }
}
