/*
 * A job node that attaches to its parent and fixes once, when built, whether it is terminal:
 * starting from the CancelHandlerNode in its own state, it follows each handler's l() job upward
 * and is terminal if any of them reports x() true.
 */
package unnamed;

import sun.misc.Unsafe;

public class TerminalNode extends l8 {
    public final boolean terminal;

    public TerminalNode(l8 parent) {
        super(true);
        D(parent);
        Unsafe unsafe = UnsafeAccess.unsafe;
        long stateOffset = l8.a;
        NodeState state = (NodeState) unsafe.getObjectVolatile(this, stateOffset);
        g8 handler = state instanceof CancelHandlerNode ? (CancelHandlerNode) state : null;
        boolean z = false;
        if (handler != null) {
            // walk up the parent chain looking for a terminal job
            l8 job = handler.l();
            while (true) {
                if (job.x()) {
                    z = true;
                    break;
                }
                NodeState jobState = (NodeState) UnsafeAccess.unsafe.getObjectVolatile(job, stateOffset);
                g8 nextHandler = jobState instanceof CancelHandlerNode ? (CancelHandlerNode) jobState : null;
                // The walk ends at the first job whose state is not a CancelHandlerNode, leaving
                // terminal false.
                if (nextHandler == null) {
                    break;
                }
                job = nextHandler.l();
            }
        }
        this.terminal = z;
    }

    @Override
    public final boolean x() {
        return this.terminal;
    }

    @Override
    public final boolean y() {
        return true;
    }
}
