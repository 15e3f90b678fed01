/*
 * Base of the small function objects: it keeps the number of arguments the function takes and
 * reports it as count.
 */
package unnamed;

public abstract class Lambda implements CountedItem {
    public final int arity;

    public Lambda(int arity) {
        this.arity = arity;
    }

    @Override
    public int count() {
        return this.arity;
    }
}
