/*
 * An element is itself a one-element context, found and removed by its own key.
 */
package coroutines;

public interface CoroutineContextElement extends CoroutineContext {
    CoroutineContextKey getKey();
}
