/*
 * A job-backed flow that a terminal node is attached to.
 */
package unnamed;

public abstract class Flow extends JobSupport {
    public Flow() {
        super(true);
    }
}
