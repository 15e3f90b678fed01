/*
 * Context element that carries an Owner under one shared static key. fold applies the operation
 * once to this element. Combining, removal and lookup are delegated to ReportHelpers, which are
 * given this element and the requested key.
 */
package unnamed;

public final class CoroutineElement implements CoroutineContextElement {
   /**
    * A single key shared by all instances; getKey always returns it.
    */
   public static final ElementKey Key = new ElementKey();
   public final Owner owner;

   public CoroutineElement(Owner owner) {
      super();
      this.owner = owner;
   }

   @Override
   public final ContextKey getKey() {
      return Key;
   }

   @Override
   public final Object fold(Object acc, TwoArgFunction operation) {
      return operation.invoke(acc, this);
   }

   @Override
   public final Chain plus(Chain context) {
      return ReportHelpers.combineWith(this, context);
   }

   @Override
   public final CoroutineContextElement minusKey(ContextKey key) {
      return ReportHelpers.getForKey(this, key);
   }

   @Override
   public final Chain get(ContextKey key) {
      return ReportHelpers.entryForKeyOrEmpty(this, key);
   }
}
