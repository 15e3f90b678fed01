/*
 * Cancellation handler node tied to a JobSupport job: childCancelled forwards a cause to
 * getJob().childCancelled, and invoke hands getJob() to the
 * job's parentCancelled method.
 */
package unnamed;

public final class CancelHandlerNode extends JobNode implements ChildHandle {
    public final JobSupport job;

    @Override
    public final boolean childCancelled(Throwable cause) {
        return getJob().childCancelled(cause);
    }

    public CancelHandlerNode(JobSupport job) {
        this.job = job;
    }

    @Override
    public final void invoke(Throwable cause) {
        this.job.parentCancelled(getJob());
    }
}
