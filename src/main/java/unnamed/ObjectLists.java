/*
 * Lists the arguments, or returns the shared empty list when none.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

public abstract class ObjectLists extends ReportHelpers {
	public static List asList(Object... objArr) {
		return objArr.length > 0 ? Arrays.asList(objArr) : EmptyLists.INSTANCE;
	}
}
