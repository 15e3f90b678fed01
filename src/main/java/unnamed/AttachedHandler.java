/*
 * A handler node that knows the job it is attached to.
 */
package unnamed;

public interface AttachedHandler {
    JobSupport getJob();
}
