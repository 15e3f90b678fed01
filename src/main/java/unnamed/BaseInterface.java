/*
 * Marker interface that CoreInterface builds on.
 */
package unnamed;

public interface BaseInterface {
}
