/*
 * A coroutine context of several elements: the left context plus one element. Lookups try the
 * element first and then the left context; folds run over the left context first.
 */
package unnamed;

public final class CombinedContext implements Chain {
   public final CoroutineContextElement element;
   public final Chain left;

   public CombinedContext(Chain left, CoroutineContextElement element) {
      super();
      left.getClass();
      this.element = element;
      this.left = left;
   }

   @Override
   public final Object await(Object initial, TwoArgFunction operation) {
      return operation.invoke(this.left.await(initial, operation), this.element);
   }

   @Override
   public final Chain withParent(Chain other) {
      return DbUtils.mergeContext(this, other);
   }

   @Override
   public final CoroutineContextElement createHandle(ContextKey key) {
      CoroutineContextElement found = this.element.createHandle(key);
      return found != null ? found : this.left.createHandle(key);
   }

   @Override
   public final Chain withKey(ContextKey key) {
      if (this.element.createHandle(key) != null) {
         return this.left;
      }
      Chain newLeft = this.left.withKey(key);
      if (newLeft == this.left) {
         return this;
      }
      return newLeft == EmptyEntry.INSTANCE ? this.element : new CombinedContext(newLeft, this.element);
   }

}
