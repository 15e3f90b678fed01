/*
 * Continuation frame that stores the resumed result, marks itself as resumed and re-enters
 * owner.resume, which reads its saved fields.
 */
package unnamed;

public final class SuspendContinuation extends ContinuationImpl {
  public int labelBits;
  public Object savedResult;
  public ValueHolder savedState;
  public long savedLong;
  public ClickAction savedCoroutine;
  public final Resumer owner;

  public SuspendContinuation(final Resumer owner, final ContinuationImpl completion) {
    super(completion);
    this.owner = owner;
  }

  @Override
  public final Object invokeSuspend(final Object result) {
    savedResult = result;
    // بیت بالا نشان می‌دهد که اجرا از سر گرفته شده است
    labelBits |= 0x80000000;
    return owner.resume(0L, null, this);
  }
}
