/*
 * Base of the runtime holders, with identityHex: an object's identity hash in hex, as used in
 * debug names.
 */
package unnamed;

public abstract class BaseUtils {
    public static String identityHex(Object obj) {
        return Integer.toHexString(System.identityHashCode(obj));
    }
}
