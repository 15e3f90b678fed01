/*
 * Adds no members, so an Observer is just a ContentSource under its own type.
 */
package unnamed;

public interface Observer extends ContentSource {
}
