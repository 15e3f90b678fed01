/*
 * Holds the state of one suspended call into Resumer. invokeSuspend stores the value it
 * is resumed with, sets label's top bit, and passes this wrapper back to owner.resume so the call
 * can continue.
 */
package unnamed;

public final class ContinuationWrapper extends ContinuationImpl {
    public int label;
    public final Resumer owner;
    public Object result;

    public ContinuationWrapper(Resumer owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Flag the call as resumed before re-entering the suspending function
        this.label |= Integer.MIN_VALUE;
        return this.owner.resume(this);
    }
}
