/*
 * Completion handler attached to one job, which it can read back through getJob.
 */
package unnamed;

public abstract class CompletionHandler implements ThrowableHandler {
    public JobBase job;

    public final JobBase getJob() {
        return this.job;
    }
}
