/*
 * A handler node that knows the job it is attached to.
 */
package unnamed;

public interface g8 {
    l8 l();
}
