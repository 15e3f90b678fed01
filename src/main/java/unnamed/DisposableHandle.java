/*
 * A handle whose dispose() disposes of what it stands for.
 */
package unnamed;

public interface DisposableHandle {
    void dispose();
}
