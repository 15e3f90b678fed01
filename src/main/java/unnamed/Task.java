/*
 * A unit of work run for its result.
 */
package unnamed;

public interface Task extends JobHandle {
    Object execute();
}
