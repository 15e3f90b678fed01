/*
 * A cancellable continuation around delegate, resumed in resumeMode. t gives the cause to resume
 * with when the parent job was cancelled, and z the name shown for it.
 */
package unnamed;

public abstract class a1 extends ResultSinkBase {
    public a1(int resumeMode, Sink delegate) {
        super(resumeMode, delegate);
    }

    public Throwable t(l8 parent) {
        return parent.v();
    }

    public String z() {
        return "CancellableContinuation";
    }
}
