/*
 * A one-argument function written as invoke, usable wherever a Transform is taken.
 */
package unnamed;

public interface OneArgFunction extends Transform {
    Object invoke(Object obj);

    @Override
    default Object apply(Object obj) {
        return invoke(obj);
    }
}
