/*
 * Static helpers that never return normally; each throws a fresh exception. Messages are built by
 * appending the index and object directly to the given prefix, with no separator. For example,
 * throwIllegalArgumentWithIndex(5, "bad: ") throws with "bad: 5".
 */
package unnamed;

import com.common.apiutil.InternalErrorException;

public final class Preconditions {
   /**
    * Declares the checked InternalErrorException, so callers must handle or declare it.
    */
   public static void throwInternalError() throws InternalErrorException {
      throw new InternalErrorException();
   }

   public static void throwIndexOutOfBounds(int index) {
      // The index is placed at the end of a fixed message, and an IllegalArgumentException is
      // thrown.
      String message = "Expected index to be within 0..size()-1, but was " + index;
      throw new IllegalArgumentException(message);
   }

   public static void throwIllegalArgumentWithIndex(int index, String message) {
      throw new IllegalArgumentException(new StringBuilder(message).append(index).toString());
   }

   public static void throwIllegalArgument(String message) {
      throw new IllegalArgumentException(message);
   }

   public static void throwIllegalArgumentWithIndexAndObject(String message, int index, Object obj) {
      // The order is message, then index, then object; ("at ", 2, "x") yields "at 2x".
      throw new IllegalArgumentException(new StringBuilder(message).append(index).append(obj).toString());
   }

   public static void throwIllegalStateWithObject(String message, Object obj) {
      throw new IllegalStateException(new StringBuilder(message).append(obj).toString());
   }

   public static void throwIllegalState(String message) {
      throw new IllegalStateException(message);
   }
}
