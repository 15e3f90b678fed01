/*
 * Await continuation bound to a job. When a parent fails, t gives the job's own cause: a non-null
 * cause from a j8 state, else the a field of an x1 state, else parent.v().
 */
package unnamed;

public final class AwaitCancellable extends a1 {
    public final l8 job;

    public AwaitCancellable(Sink delegate, l8 job) {
        super(1, delegate);
        this.job = job;
    }

    @Override
    public final Throwable t(l8 parent) {
        Object state = this.job.A();
        if (state instanceof j8) {
            Throwable cause = ((j8) state).c();
            if (cause != null) {
                return cause;
            }
        }
        if (state instanceof x1) {
            return ((x1) state).a;
        }
        return parent.v();
    }

    @Override
    public final String z() {
        return "AwaitContinuation";
    }
}
