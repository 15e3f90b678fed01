/*
 * Pairs a left context key with a Transform element. When the left is itself a CombinedContext,
 * that context's own left is stored instead.
 */
package unnamed;

public final class CombinedContext implements ContextKey {
   public final Transform element;
   public final ContextKey left;

   public CombinedContext(ContextKey left, Transform element) {
      super();
      left.getClass();
      this.element = element;
      this.left = left instanceof CombinedContext ? ((CombinedContext)left).left : left;
   }
}
