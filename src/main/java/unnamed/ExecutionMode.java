/*
 * Modes of execution; DEFAULT is the only one.
 */
package unnamed;

public enum ExecutionMode {
    DEFAULT
}
