/*
 * A handler node attached to parentJob; invoke runs it with the cause the job completed with.
 */
package unnamed;

public abstract class JobNode implements AttachedHandler, NodeState {
    public JobSupport parentJob;

    @Override
    public final JobSupport getJob() {
        return this.parentJob;
    }

    public abstract void invoke(Throwable cause);
}
