/*
 * A cancellable continuation around delegate, resumed in resumeMode.
 * getContinuationCancellationCause gives the cause to resume with when the parent job was
 * cancelled, and nameString the name shown for it.
 */
package unnamed;

public abstract class CancellableContinuation extends ResultSinkBase {
    public CancellableContinuation(int resumeMode, Sink delegate) {
        super(resumeMode, delegate);
    }

    public Throwable getContinuationCancellationCause(JobSupport parent) {
        return parent.getCancellationCause();
    }

    public String nameString() {
        return "CancellableContinuation";
    }
}
