/*
 * Adapts an f8 to ThrowableHandler by passing each error to its g method; toString labels the
 * handler with this object's identity in hex.
 */
package unnamed;

public final class UserCompletionHandler implements ThrowableHandler {

    public final f8 handler;

    public UserCompletionHandler(f8 handler) {
        this.handler = handler;
    }

    @Override
    public void onError(Throwable e) {
        this.handler.g(e);
    }

    @Override
    public String toString() {
        return "InternalCompletionHandler.UserSupplied[" + f8.class.getSimpleName()
                + "@" + BaseUtils.identityHex(this) + "]";
    }
}
