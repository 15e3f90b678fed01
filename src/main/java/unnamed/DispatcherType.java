/*
 * Kinds of dispatcher options; DEFAULT is the only one.
 */
package unnamed;

public enum DispatcherType {
    DEFAULT
}
