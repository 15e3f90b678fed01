/*
 * Continuation for a suspending call on SuspendCall: it keeps that call's local values in its fields
 * between suspensions, and on resumption stores the result and calls the owner's call method again
 * with itself.
 */
package unnamed;

/** Continuation that keeps the local values of a suspended call between resumptions. */
public final class StateContinuation extends ContinuationImpl {
    public SavedTarget savedTarget;
    public String savedText;
    public String[] savedTexts;
    public int savedIndex;
    public int savedLimit;
    public int savedStep;
    public Object result;
    public int label;
    public final SuspendCall owner;

    public StateContinuation(SuspendCall owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets the highest bit of label and keeps the low bits as they are, before control goes
        // back to owner.call.
        this.label |= Integer.MIN_VALUE;
        return this.owner.call(null, 0, this);
    }
}
