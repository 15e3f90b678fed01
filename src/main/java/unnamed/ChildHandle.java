/*
 * A child's handle on its parent job: childCancelled tells the parent that the child was cancelled with cause
 * and answers whether the parent takes care of it.
 */
package unnamed;

public interface ChildHandle {
    boolean childCancelled(Throwable cause);
}
