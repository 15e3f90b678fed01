/*
 * Binder interface whose one call passes a client id and invalidated table names.
 */
package unnamed;

import android.os.IInterface;

public interface IMultiInstanceInvalidationService extends IInterface {
	
	String DESCRIPTOR = "androidx$room$IMultiInstanceInvalidationService".replace('$', '.');
	
	void broadcastInvalidation(int clientId, String[] tables);
}
