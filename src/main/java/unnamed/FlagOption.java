/*
 * An option that is always ready and never active, serves as its own state, and prints as its base
 * class does.
 */
package unnamed;

public final class FlagOption extends AbstractOption implements StateHolder {
   public FlagOption() {
      super();
   }

   @Override
   public final boolean isReady() {
      return true;
   }

   @Override
   public final FlagOption getState() {
      return this;
   }

   @Override
   public final String toString() {
      return super.toString();
   }

   @Override
   public final boolean isActive() {
      return false;
   }
}
