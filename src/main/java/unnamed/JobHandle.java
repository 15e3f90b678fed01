/*
 * A job that a cancellation can name as its source.
 */
package unnamed;

public interface JobHandle {
}
