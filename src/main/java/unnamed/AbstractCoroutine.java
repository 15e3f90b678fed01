/*
 * Base for coroutines that are also jobs. The constructor attaches the job to the parent found in
 * the given context and builds its own context with itself as parent. dispatchStart starts the
 * block in one of four modes, and resumeWith turns each result into a completion state and runs
 * afterResume.
 */
package unnamed;

/** پایهٔ کوروتین‌ها: زمینهٔ اجرا را با والد پیوند می‌دهد و نتیجه را به وضعیت کار تبدیل می‌کند. */
public abstract class AbstractCoroutine extends JobBase implements Sink, ContextOwner {
  public final Chain context;

  public AbstractCoroutine(final Chain parentContext, final boolean active) {
    super(active);
    // The parent link is set up before context is built, so the context passed on already contains
    // this job.
    initParentJob((JobBase) parentContext.createHandle(NetworkSupport.JOB_KEY));
    context = parentContext.withParent(this);
  }

  @Override
  public String nameString() {
    return super.nameString();
  }

  @Override
  public final Chain getContext() {
    return context;
  }

  @Override
  public final void onCancelling(final UnexpectedStateException e) {
    PrintSetup.handleCoroutineException(context, e);
  }

  @Override
  public final Chain getCoroutineContext() {
    return context;
  }

  @Override
  public final String cancellationExceptionMessage() {
    // For example, a subclass named Loader yields "Loader was cancelled".
    return getClass().getSimpleName().concat(" was cancelled");
  }

  @Override
  public final void resumeWith(final Object returnValue) {
    final Throwable exceptionOrNull = ThrowableUnwrapper.unwrapThrowable(returnValue);
    final Object state =
      makeCompletingOnce(exceptionOrNull != null ? new Failure(exceptionOrNull, false) : returnValue);
    // COMPLETING_ALREADY means completion already happened once, so afterResume is skipped.
    if (state == PrintSetup.COMPLETING_ALREADY) return;
    afterResume(state);
  }

  @Override
  public final void clearState(final Object state) {
    if (state instanceof Failure) {
      UnsafeAccess.unsafe.getIntVolatile(
        (Failure) state,
        Failure.handled
      );
    }
  }

  public final void dispatchStart(
    final StartMode coroutineStart,
    final AbstractCoroutine receiver,
    final TwoArgFunction block
  ) {
    // Ordinals: 0 starts cancellably, 1 is lazy and does nothing here, 2 creates, intercepts and
    // resumes with Unit, and 3 runs the block directly on the calling thread.
    switch (coroutineStart.ordinal()) {
      case 0:
        PanelUtils.startCoroutine(block, receiver, this);
        break;
      case 1:
        // شروع تنبل: اینجا کاری انجام نمی‌شود
        break;
      case 2:
        DbUtils.intercepted(((ContinuationImpl) block).create(this, receiver))
          .resumeWith(Unit.INSTANCE);
        break;
      case 3: {
        final Object result;
        try {
          final Chain context = this.context;
          // The thread context is swapped in for the call and restored in finally, even when the
          // block throws.
          final Object oldValue = PrintSetup.updateThreadContext(context, null);
          try {
            DbUtils.checkFunction2Cast(block);
            result = block.invoke(receiver, this);
          } finally {
            PrintSetup.restoreThreadContext(context, oldValue);
          }
        } catch (final Throwable e) {
          // A thrown block completes this coroutine as a failure instead of propagating to the
          // caller.
          resumeWith(new FailureResult(e));
          return;
        }
        // COROUTINE_SUSPENDED means the result will arrive later through resumeWith, so nothing
        // completes here.
        if (result != CoroutineSingletons.COROUTINE_SUSPENDED) {
          resumeWith(result);
        }
        break;
      }
      default: throw new UnexpectedStateException();
    }
  }
}
