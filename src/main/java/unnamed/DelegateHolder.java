/*
 * Holds one ActionDispatcher, fixed at construction.
 */
package unnamed;

public final class DelegateHolder {
      public final ActionDispatcher delegate;

      public DelegateHolder(ActionDispatcher delegate) {
          this.delegate = delegate;
      }
  }
