/*
 * A continuation as intercepted by a dispatcher. A resume is handed to the dispatcher as this
 * Runnable, carrying the result in state (a failure as Failure), when the dispatcher needs it;
 * otherwise the continuation is resumed on the calling thread. run resumes the continuation with
 * the stored state under its thread context.
 */
package unnamed;

public final class ResumableNode implements Sink, Runnable {
    public static final long reusableOffset;
    public final BaseLibrary dispatcher;
    public final ContinuationImpl continuation;
    public Object state;
    public int resumeMode;
    public Object countOrElement;
    private volatile Object _reusableCancellableContinuation;

    static {
        try {
            reusableOffset = UnsafeAccess.unsafe.objectFieldOffset(ResumableNode.class.getDeclaredField("_reusableCancellableContinuation"));
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public ResumableNode(ContextInterceptor dispatcher, ContinuationImpl continuation) {
        this.dispatcher = (BaseLibrary) dispatcher;
        this.continuation = continuation;
    }

    @Override
    public final Chain getContext() {
        return this.continuation.context;
    }

    @Override
    public final void resumeWith(Object result) {
        if (!this.dispatcher.isDispatchNeeded()) {
            this.continuation.resumeWith(result);
            return;
        }
        Throwable failure = ThrowableUnwrapper.unwrapThrowable(result);
        this.state = failure == null ? result : new Failure(failure, false);
        this.resumeMode = 0;
        this.dispatcher.dispatch(this.continuation.context, this);
    }

    @Override
    public final void run() {
        Object state = this.state;
        this.state = null;
        Chain context = this.continuation.context;
        Object oldValue = PrintSetup.updateThreadContext(context, this.countOrElement);
        try {
            this.continuation.resumeWith(state instanceof Failure ? new FailureResult(((Failure) state).cause) : state);
        } catch (Throwable e) {
            handleException(e, null);
        } finally {
            PrintSetup.restoreThreadContext(context, oldValue);
        }
    }

    /** A cancelled resume drops its state; a plain state needs no clean-up. */
    public final void cancelWith(Object state, Throwable cause) {
    }

    public final void handleException(Throwable exception, Throwable finallyException) {
        if (finallyException != null) {
            exception.addSuppressed(finallyException);
        }
        PrintSetup.handleCoroutineException(this.continuation.context, exception);
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
