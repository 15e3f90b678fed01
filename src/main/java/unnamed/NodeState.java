/*
 * A job state that is a handler node.
 */
package unnamed;

public interface NodeState {
}
