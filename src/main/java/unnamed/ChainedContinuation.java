/*
 * Re-enters the owner's proceed with itself when resumed.
 */
package unnamed;

public final class ChainedContinuation extends ContinuationImpl {
    public Object saved;
    public Object input;
    public int state;
    public final ContinuationOwner owner;

    public ChainedContinuation(ContinuationOwner owner, ContinuationImpl continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        this.input = value;
        // The top bit of state is set before re-entry, with the resumed value kept in input.
        this.state |= Integer.MIN_VALUE;
        return this.owner.proceed(null, this);
    }
}
