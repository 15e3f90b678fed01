/*
 * Sends each command to the executor held by GlobalContext's shared instance, looked up anew on
 * every execute call.
 */
package unnamed;

import java.util.concurrent.Executor;

public final class ForwardingExecutor implements Executor {
    @Override
    public final void execute(Runnable command) {
        GlobalContext.getInstance().executors.pool.execute(command);
    }
}
