/*
 * A plain context key whose identity is the key.
 */
package unnamed;

public final class ElementKey implements ContextKey {
}
