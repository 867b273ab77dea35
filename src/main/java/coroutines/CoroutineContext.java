/*
 * Contract for a keyed set of coroutine context elements: lookup and removal by key, folding, and
 * combining contexts.
 */
package coroutines;

import kotlin.jvm.functions.Function2;

public interface CoroutineContext {
    CoroutineContext minusKey(CoroutineContextKey key);

    CoroutineContextElement get(CoroutineContextKey key);

    Object fold(Object initial, Function2 operation);

    CoroutineContext plus(CoroutineContext context);
}
