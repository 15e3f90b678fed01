/*
 * Queue of the tasks that a thread's event loop runs unconfined.
 */
package unnamed;

import java.util.ArrayDeque;

public final class TaskDeque extends ArrayDeque {
}
