/*
 * A function of four arguments.
 */
package unnamed;

public interface FourArgFunction extends ContentSource {
}
