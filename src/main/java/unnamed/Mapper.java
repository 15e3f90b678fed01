/*
 * Marker interface that adds nothing to ContentSource.
 */
package unnamed;

public interface Mapper extends ContentSource {
}
