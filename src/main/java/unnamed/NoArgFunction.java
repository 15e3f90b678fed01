/*
 * An action without arguments written as invoke, usable wherever a ClickAction is taken.
 */
package unnamed;

public interface NoArgFunction extends ClickAction {
    Object invoke();

    @Override
    default Object run() {
        return invoke();
    }
}
