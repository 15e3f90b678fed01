/*
 * Wraps a ResultSinkBase and passes context lookup, resumption, completion and segment acceptance
 * straight to it. It also ties the owner MutexImpl to that waiter. The MutexImpl owner field is cleared
 * through ownerUpdater when a cancellation handler is registered or when a resume succeeds. Each
 * of those calls also hands the delegate a MutexUnlockAction built from the owner and this
 * wrapper, with tag 0 for cancellation and tag 1 for resume.
 */
package unnamed;

public final class DelegatingContinuation implements Resumable, SegmentConsumer {
    public final MutexImpl owner;
    public final ResultSinkBase delegate;

    public DelegatingContinuation(MutexImpl owner, ResultSinkBase delegate) {
        this.owner = owner;
        this.delegate = delegate;
    }

    @Override // unnamed.SegmentConsumer
    public final void accept(SemaphoreSegment segment, int index) {
        this.delegate.accept(segment, index);
    }

    @Override
    public final Chain getContext() {
        return this.delegate.context;
    }

    @Override
    public final void resumeWith(Object result) {
        this.delegate.resumeWith(result);
    }

    @Override // unnamed.Resumable
    public final void invokeOnCancellation(Transform transform) {
        // The owner field is cleared before the cancellation action is handed to the delegate.
        MutexImpl.ownerUpdater.set(this.owner, null);
        this.delegate.invokeOnCancellation(new MutexUnlockAction(this.owner, this, (byte) 0));
    }

    @Override // unnamed.Resumable
    public final Decision tryResume(Transform transform) {
        Decision marker = this.delegate.tryResume(new MutexUnlockAction(this.owner, this, (byte) 1));
        // A null marker means the delegate could not be resumed, so the owner field is left as it
        // was. It is cleared only after a successful tryResume.
        if (marker != null) {
            MutexImpl.ownerUpdater.set(this.owner, null);
            return marker;
        }
        return null;
    }

    @Override // unnamed.Resumable
    public final void completeWith(Object token) {
        this.delegate.completeWith(token);
    }
}
