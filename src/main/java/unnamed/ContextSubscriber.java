/*
 * SubscriberAdapter that saves and restores a thread context around delivering a value to its
 * sink. A context pair stored by setContext is kept in a ThreadLocal and restored at the next
 * afterResume; tryRelease clears it and reports whether it was still present.
 */
package unnamed;

public final class ContextSubscriber extends SubscriberAdapter {
    public final ThreadLocal threadContext = new ThreadLocal();
    private volatile boolean threadLocalIsSet;

    public ContextSubscriber(Chain chain, Sink sink) {
        // Adds DispatchMarker to the chain when the chain lacks one.
        super(chain.createHandle(DispatchMarker.INSTANCE) == null ? chain.withParent(DispatchMarker.INSTANCE) : chain, sink);
        // When the sink's primary interceptor is not a BaseLibrary, the current context state is
        // captured at once and saved for the first resume.
        if (!(sink.getContext().createHandle(InterceptorKey.primary) instanceof BaseLibrary)) {
            Object state = PrintSetup.updateThreadContext(chain, null);
            PrintSetup.restoreThreadContext(chain, state);
            setContext(chain, state);
        }
    }

    public final boolean tryRelease() {
        boolean maybeConflict = this.threadLocalIsSet;
        // A conflict means setContext ran but this thread holds no saved pair; the caller then
        // skips its own restore.
        boolean conflict = maybeConflict && this.threadContext.get() == null;
        this.threadContext.remove();
        return !conflict;
    }

    public final void setContext(Chain ctx, Object oldValue) {
        this.threadLocalIsSet = true;
        this.threadContext.set(new KeyValue(ctx, oldValue));
    }

    @Override
    public final void afterResume(Object value) {
        // Restore a thread context saved earlier before resuming the sink.
        if (this.threadLocalIsSet) {
            KeyValue kv = (KeyValue) this.threadContext.get();
            if (kv != null) {
                PrintSetup.restoreThreadContext((Chain) kv.context, kv.state);
            }
            this.threadContext.remove();
        }

        Object result = Checks.throwIfFailure(value);
        Sink sink = this.sink;
        Chain ctx = sink.getContext();
        Object oldValue = PrintSetup.updateThreadContext(ctx, null);
        // A parent is looked up only when updateThreadContext returned a real prior value.
        ContextSubscriber parent = oldValue != PrintSetup.UNDEFINED ? PanelUtils.findDispatchedParent(sink, ctx, oldValue) : null;

        try {
            sink.resumeWith(result);
        } catch (Throwable th) {
            // Restores on both normal return and throw, unless the parent reports a conflict.
            if (parent == null || parent.tryRelease()) {
                PrintSetup.restoreThreadContext(ctx, oldValue);
            }
            throw th;
        }

        if (parent == null || parent.tryRelease()) {
            PrintSetup.restoreThreadContext(ctx, oldValue);
        }
    }
}
