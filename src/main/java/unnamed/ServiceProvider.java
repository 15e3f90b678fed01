/*
 * The one service that ServiceRegistry lists.
 */
package unnamed;

public final class ServiceProvider {
}
