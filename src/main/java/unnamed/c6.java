/*
 * An action without arguments written as a, usable wherever a ClickAction is taken.
 */
package unnamed;

public interface c6 extends ClickAction {
    Object a();

    @Override
    default Object run() {
        return a();
    }
}
