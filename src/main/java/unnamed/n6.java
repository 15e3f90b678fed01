/*
 * A one-argument function written as g, usable wherever a Transform is taken.
 */
package unnamed;

public interface n6 extends Transform {
    Object g(Object obj);

    @Override
    default Object apply(Object obj) {
        return g(obj);
    }
}
