/*
 * The main-thread dispatcher; e is its immediate form.
 */
package unnamed;

public abstract class h7 implements v3 {
    public h7 e;
}
