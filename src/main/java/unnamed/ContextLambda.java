/*
 * Fold step over context elements; kind 1, the only one built, adds one element to the
 * accumulated context: any element under the same key is taken out first, and the element joins
 * what is left.
 */
package unnamed;

public final class ContextLambda implements TwoArgFunction {
    public final byte kind;

    public ContextLambda(byte kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object acc, Object element) {
        Chain context = (Chain) acc;
        CoroutineContextElement added = (CoroutineContextElement) element;
        Chain removed = context.withKey(added.getKey());
        return removed == EmptyEntry.INSTANCE ? added : new CombinedContext(removed, added);
    }
}
