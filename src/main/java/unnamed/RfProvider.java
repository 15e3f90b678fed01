/*
 * Exposes an RfType through getRf for any object that can supply one.
 */
package unnamed;

public interface RfProvider {
   RfType getRf();
}
