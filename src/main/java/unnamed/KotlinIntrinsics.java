/*
 * Runs a suspending block to its end on the calling thread (runBlocking), trims helper frames off
 * a stack trace, and holds the NULL symbol that lock-free slots store in place of null.
 */
package unnamed;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

public final class KotlinIntrinsics {
    public static final Decision nullMarker = new Decision("NULL", (byte) 6);

    /**
     * Starts block with a completion that records its outcome. When the block suspends, the
     * calling thread waits until another thread resumes it to the end. The result is returned, a
     * FailureResult's cause thrown.
     */
    public static Object runBlocking(TwoArgFunction block) {
        CountDownLatch done = new CountDownLatch(1);
        Object[] outcome = new Object[1];
        Sink completion = new Sink() {
            @Override
            public Chain getContext() {
                return EmptyEntry.INSTANCE;
            }

            @Override
            public void resumeWith(Object result) {
                outcome[0] = result;
                done.countDown();
            }
        };
        Object result = block.invoke(null, completion);
        if (result == CoroutineSingletons.COROUTINE_SUSPENDED) {
            boolean interrupted = false;
            while (true) {
                try {
                    done.await();
                    break;
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
            result = outcome[0];
        }
        return Checks.throwIfFailure(result);
    }

    /** Drops the frames above the first one of className, so the trace starts at the caller. */
    public static Throwable sanitizeStackTrace(Throwable throwable, String className) {
        StackTraceElement[] trace = throwable.getStackTrace();
        int last = -1;
        for (int i = 0; i < trace.length; i++) {
            if (className.equals(trace[i].getClassName())) {
                last = i;
            }
        }
        throwable.setStackTrace(Arrays.copyOfRange(trace, last + 1, trace.length));
        return throwable;
    }
}
