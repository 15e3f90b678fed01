/*
 * Holds the state of one suspended call to Owner.process. invokeSuspend stores the incoming
 * result, marks the frame as resumed and calls process again with this frame.
 */
package unnamed;

public final class ProcessContinuation extends ContinuationImpl {
    public boolean started;
    public Object result;
    public final Owner owner;
    public int label;

    public ProcessContinuation(Owner owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override // unnamed.ContinuationRelay
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit marks a resumed frame while the lower 31 bits keep the step number,
        // so a label of 1 becomes 0x80000001.
        this.label |= Integer.MIN_VALUE;
        return this.owner.process(null, null, this);
    }
}
