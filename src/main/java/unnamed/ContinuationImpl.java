/*
 * Base of the compiled continuation frames and suspend blocks. A frame keeps the continuation it
 * completes and that one's context. resumeWith runs invokeSuspend and, unless it suspended, hands
 * the outcome (a FailureResult when it threw) on to the completion, walking up through parent
 * frames in a loop instead of recursing. A suspend block overrides create to build a fresh frame
 * for one call; invoke builds that frame and runs it to its first suspension or its result.
 */
package unnamed;

public abstract class ContinuationImpl implements Sink {
    public final Sink completion;
    public final Chain context;
    /** The frame as wrapped by the context's interceptor, built once by DbUtils.intercepted. */
    public Sink intercepted;

    public ContinuationImpl(Sink completion) {
        this.completion = completion;
        this.context = completion != null ? completion.getContext() : EmptyEntry.INSTANCE;
    }

    public abstract Object invokeSuspend(Object result);

    public Sink create(Object receiver, Sink completion) {
        throw new UnsupportedOperationException("create(Any?;Continuation) has not been overridden");
    }

    public Object invoke(Object receiver, Object completion) {
        return ((ContinuationImpl) create(receiver, (Sink) completion)).invokeSuspend(Unit.INSTANCE);
    }

    public void releaseIntercepted() {
        this.intercepted = null;
    }

    @Override
    public Chain getContext() {
        return this.context;
    }

    @Override
    public final void resumeWith(Object result) {
        ContinuationImpl current = this;
        Object param = result;
        while (true) {
            Sink completion = current.completion;
            Object outcome;
            try {
                outcome = current.invokeSuspend(param);
                if (outcome == CoroutineSingletons.COROUTINE_SUSPENDED) {
                    return;
                }
            } catch (Throwable e) {
                outcome = new FailureResult(e);
            }
            current.releaseIntercepted();
            if (completion instanceof ContinuationImpl) {
                current = (ContinuationImpl) completion;
                param = outcome;
            } else {
                completion.resumeWith(outcome);
                return;
            }
        }
    }
}
