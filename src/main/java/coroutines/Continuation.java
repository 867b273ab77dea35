/*
 * A resumable step together with its context; resumeWith takes the outcome as a plain Object.
 */
package coroutines;

public interface Continuation {
    CoroutineContext getContext();

    void resumeWith(Object value);
}
