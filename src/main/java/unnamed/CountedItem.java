/*
 * A BaseFunction that also reports an integer count.
 */
package unnamed;

public interface CountedItem extends BaseFunction {
    int count();
}
