/*
 * A job node that attaches to its parent and fixes once, when built, whether it is terminal:
 * starting from the CancelHandlerNode in its own state, it follows each handler's getJob() upward
 * and is terminal if any of them reports handlesException() true.
 */
package unnamed;

import sun.misc.Unsafe;

public class TerminalNode extends JobSupport {
    public final boolean terminal;

    public TerminalNode(JobSupport parent) {
        super(true);
        initParentJob(parent);
        Unsafe unsafe = UnsafeAccess.unsafe;
        long stateOffset = JobSupport.PARENT_HANDLE_OFFSET;
        NodeState state = (NodeState) unsafe.getObjectVolatile(this, stateOffset);
        AttachedHandler handler = state instanceof CancelHandlerNode ? (CancelHandlerNode) state : null;
        boolean z = false;
        if (handler != null) {
            // walk up the parent chain looking for a terminal job
            JobSupport job = handler.getJob();
            while (true) {
                if (job.handlesException()) {
                    z = true;
                    break;
                }
                NodeState jobState = (NodeState) UnsafeAccess.unsafe.getObjectVolatile(job, stateOffset);
                AttachedHandler nextHandler = jobState instanceof CancelHandlerNode ? (CancelHandlerNode) jobState : null;
                // The walk ends at the first job whose state is not a CancelHandlerNode, leaving
                // terminal false.
                if (nextHandler == null) {
                    break;
                }
                job = nextHandler.getJob();
            }
        }
        this.terminal = z;
    }

    @Override
    public final boolean handlesException() {
        return this.terminal;
    }

    @Override
    public final boolean onCancelComplete() {
        return true;
    }
}
