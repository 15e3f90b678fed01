/*
 * A handle whose a() disposes of what it stands for.
 */
package unnamed;

public interface g4 {
    void a();
}
