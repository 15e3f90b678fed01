/*
 * Extends ContentSource and adds no members of its own.
 */
package unnamed;

public interface ListenerSource extends ContentSource {
}
