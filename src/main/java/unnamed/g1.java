/*
 * A child's handle on its parent job: c tells the parent that the child was cancelled with cause
 * and answers whether the parent takes care of it.
 */
package unnamed;

public interface g1 {
    boolean c(Throwable cause);
}
