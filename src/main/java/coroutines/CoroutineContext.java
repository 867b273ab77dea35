package coroutines;

import functions.ContextFoldOperation;

/**
 * Set of elements indexed by key: get or remove by key, fold over the elements, or combine with
 * another context.
 */
public interface CoroutineContext {
    CoroutineContext minusKey(CoroutineContextKey key);

    CoroutineContextElement get(CoroutineContextKey key);

    Object fold(Object initial, ContextFoldOperation operation);

    CoroutineContext plus(CoroutineContext context);
}
