/*
 * Cancellation handler node tied to an l8 job: c forwards a cause to l().r, and d hands l() to the
 * job's n method.
 */
package unnamed;

public final class CancelHandlerNode extends d8 implements g1 {
    public final l8 job;

    @Override
    public final boolean c(Throwable cause) {
        return l().r(cause);
    }

    public CancelHandlerNode(l8 job) {
        this.job = job;
    }

    @Override
    public final void d(Throwable cause) {
        this.job.n(l());
    }
}
