/*
 * What a WrappedException's failure belongs to.
 */
package unnamed;

public interface FailureOwner {
}
