/*
 * The main-thread dispatcher; immediate is its immediate form.
 */
package unnamed;

public abstract class MainDispatcher implements Delay {
    public MainDispatcher immediate;
}
