/*
 * Adapts a CompletionListener to ThrowableHandler by passing each error to its invoke method;
 * toString labels the
 * handler with this object's identity in hex.
 */
package unnamed;

public final class UserCompletionHandler implements ThrowableHandler {

    public final CompletionListener handler;

    public UserCompletionHandler(CompletionListener handler) {
        this.handler = handler;
    }

    @Override
    public void onError(Throwable e) {
        this.handler.invoke(e);
    }

    @Override
    public String toString() {
        return "InternalCompletionHandler.UserSupplied[" + CompletionListener.class.getSimpleName()
                + "@" + BaseUtils.identityHex(this) + "]";
    }
}
