/*
 * A handler node attached to parentJob; d runs it with the cause the job completed with.
 */
package unnamed;

public abstract class d8 implements g8, NodeState {
    public l8 parentJob;

    @Override
    public final l8 l() {
        return this.parentJob;
    }

    public abstract void d(Throwable cause);
}
