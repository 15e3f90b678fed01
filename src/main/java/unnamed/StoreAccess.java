/*
 * Gives store access its own type while adding nothing to ContentSource.
 */
package unnamed;

public interface StoreAccess extends ContentSource {
}
