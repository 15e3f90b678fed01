/*
 * Three thread-safety modes: synchronized, publication only, or none.
 */
package unnamed;

public enum LazyThreadSafety {
    SYNCHRONIZED,
    PUBLICATION,
    NONE
}
