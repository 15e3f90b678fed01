/*
 * A function of three arguments.
 */
package unnamed;

public interface ThreeArgFunction extends ContentSource {
}
