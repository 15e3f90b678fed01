/*
 * A lock that is released by release.
 */
package unnamed;

public interface Mutex {
    void release();
}
