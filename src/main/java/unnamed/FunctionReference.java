/*
 * A reference to a handler's method bound to that handler: invoke passes the failure on to it. The
 * kind byte names the referenced method; invoke is the only one.
 */
package unnamed;

public final class FunctionReference extends AbstractBinding implements CompletionListener {
    public FunctionReference(int arity, Object receiver, Class owner, String name, String signature, int flags, byte kind) {
        super(receiver, owner, name, signature, (flags & 1) == 1);
    }

    @Override
    public void invoke(Throwable cause) {
        ((ThrowableHandler) this.target).onError(cause);
    }
}
