/*
 * A coroutine whose body is started by resumeBody.
 */
package unnamed;

public abstract class Coroutine extends AbstractCoroutine {
    public Coroutine(Chain parentContext, boolean active) {
        super(parentContext, active);
    }

    public abstract void resumeBody();
}
