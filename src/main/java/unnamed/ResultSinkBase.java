/*
 * A cancellable continuation around delegate. Its state is ActiveState until it is resumed once:
 * resumeWith stores the result (a failure as Failure) and resumes the delegate; tryResume claims
 * the resume for a later completeWith, which resumes the delegate with Unit. Cancellation
 * handlers and the semaphore slot to clear on cancellation are kept with it.
 */
package unnamed;

public class ResultSinkBase implements Resumable {
    public static final long decisionOffset;
    public static final long stateOffset;
    public static final Decision RESUME_TOKEN = new Decision("RESUME_TOKEN", (byte) 6);
    public final int resumeMode;
    public final Sink delegate;
    public final Chain context;
    public Transform cancelHandler;
    public SemaphoreSegment segment;
    public int slot;
    private volatile int _decision;
    private volatile Object _state = ActiveState.INSTANCE;

    static {
        try {
            decisionOffset = UnsafeAccess.unsafe.objectFieldOffset(ResultSinkBase.class.getDeclaredField("_decision"));
            stateOffset = UnsafeAccess.unsafe.objectFieldOffset(ResultSinkBase.class.getDeclaredField("_state"));
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public ResultSinkBase(int resumeMode, Sink delegate) {
        this.resumeMode = resumeMode;
        this.delegate = delegate;
        this.context = delegate.getContext();
    }

    @Override
    public final Chain getContext() {
        return this.context;
    }

    public final Object getState() {
        return this._state;
    }

    public final Throwable getFailure(Object state) {
        return state instanceof Failure ? ((Failure) state).cause : null;
    }

    public final Object getResult(Object state) {
        return state instanceof CompletedState ? Unit.INSTANCE : state;
    }

    /** No parent job handle is kept, so there is nothing to let go of. */
    public final void detach() {
    }

    @Override
    public final void resumeWith(Object result) {
        Throwable failure = ThrowableUnwrapper.unwrapThrowable(result);
        synchronized (this) {
            if (this._state != ActiveState.INSTANCE) {
                return;
            }
            this._state = failure == null ? result : new Failure(failure, false);
        }
        this.delegate.resumeWith(result);
    }

    @Override
    public final synchronized Decision tryResume(Transform onCancellation) {
        if (this._state != ActiveState.INSTANCE) {
            return null;
        }
        this.cancelHandler = onCancellation;
        this._state = new CompletedState(RESUME_TOKEN);
        return RESUME_TOKEN;
    }

    @Override
    public final void completeWith(Object token) {
        this._state = Unit.INSTANCE;
        this.delegate.resumeWith(Unit.INSTANCE);
    }

    @Override
    public final void invokeOnCancellation(Transform handler) {
        this.cancelHandler = handler;
    }

    public final void accept(SemaphoreSegment segment, int index) {
        this.segment = segment;
        this.slot = index;
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
