/*
 * Resumes an awaiter once the job completes. The job's final state is read rather than the
 * argument: a Failure resumes the awaiter with its cause wrapped, and anything else is unboxed and
 * passed through.
 */
package unnamed;

public final class FailureCompletion extends CompletionHandler {
   public final AwaitCancellable awaiter;

   public FailureCompletion(AwaitCancellable awaiter) {
      super();
      this.awaiter = awaiter;
   }

   @Override
   public final void onError(Throwable failure) {
      Object state = this.getJob().getState();
      if(state instanceof Failure) {
         Throwable cause = ((Failure)state).cause;
         // Throws a NullPointerException if the failure has no cause.
         cause.getClass();
         this.awaiter.resumeWith(new FailureResult(cause));
      } else {
         this.awaiter.resumeWith(PrintSetup.unboxState(state));
      }
   }
}
