/*
 * Copies a sequence into a list after one pass, choosing the list type by how many elements it
 * finds.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class CollectionConversions extends ConversionBase {
    public static List toList(ElementSequence sequence) {
        Iterator iterator = sequence.iterator();
        // No elements give the shared EmptyLists.INSTANCE, one a singleton list, two or more a new
        // ArrayList in iteration order.
        if (!iterator.hasNext()) {
            return EmptyLists.INSTANCE;
        }
        Object next = iterator.next();
        if (!iterator.hasNext()) {
            return ReportHelpers.singletonListOf(next);
        }
        ArrayList arrayList = new ArrayList();
        arrayList.add(next);
        while (iterator.hasNext()) {
            arrayList.add(iterator.next());
        }
        return arrayList;
    }

}
