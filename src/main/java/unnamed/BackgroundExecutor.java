/*
 * Owns a fixed pool of four threads made by PoolThreadFactory, plus a value field that starts as
 * null.
 */
package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackgroundExecutor extends BaseUtils {
    public final ExecutorService pool = Executors.newFixedThreadPool(4, new PoolThreadFactory());
    public Object value = null;

}
