/*
 * Continuation for a suspending call on lh: it keeps that call's local values in its fields
 * between suspensions, and on resumption stores the result and calls the owner's d method again
 * with itself.
 */
package unnamed;

/** Continuation that keeps the local values of a suspended call between resumptions. */
public final class StateContinuation extends ContinuationImpl2 {
    public dc savedTarget;
    public String savedText;
    public String[] savedTexts;
    public int savedIndex;
    public int savedLimit;
    public int savedStep;
    public Object result;
    public int label;
    public final lh owner;

    public StateContinuation(lh owner, ContinuationImpl2 completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets the highest bit of label and keeps the low bits as they are, before control goes
        // back to owner.d.
        this.label |= Integer.MIN_VALUE;
        return this.owner.d(null, 0, this);
    }
}
