/*
 * A ContentSource that also reports an integer count.
 */
package unnamed;

public interface CountedItem extends ContentSource {
    int count();
}
