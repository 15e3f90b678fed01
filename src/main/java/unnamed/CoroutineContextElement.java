/*
 * One element of a coroutine context, which is itself a context holding only that element under
 * getKey(). fold applies the operation to this element; minusKey gives this element when the key
 * is its own, else null; get gives the context left without that key; plus combines with another
 * context. The Chain methods are those same operations under the Chain names.
 */
package unnamed;

public interface CoroutineContextElement extends Chain {
    ContextKey getKey();

    default Object fold(Object acc, TwoArgFunction operation) {
        return operation.invoke(acc, this);
    }

    default Chain plus(Chain context) {
        return DbUtils.mergeContext(this, context);
    }

    default CoroutineContextElement minusKey(ContextKey key) {
        return Checks.areEqual(getKey(), key) ? this : null;
    }

    default Chain get(ContextKey key) {
        return Checks.areEqual(getKey(), key) ? EmptyEntry.INSTANCE : this;
    }

    @Override
    default Object await(Object initial, TwoArgFunction operation) {
        return fold(initial, operation);
    }

    @Override
    default Chain withParent(Chain other) {
        return plus(other);
    }

    @Override
    default CoroutineContextElement createHandle(ContextKey key) {
        return minusKey(key);
    }

    @Override
    default Chain withKey(ContextKey key) {
        return get(key);
    }
}
