/*
 * Base for a context holding a single element under a fixed key; lookup, removal and combining are
 * handed to CoroutineUtils.
 */
package coroutines;

import kotlin.jvm.functions.Function2;

import util.CoroutineUtils;

public abstract class AbstractContextElement implements CoroutineContextElement {
    public final CoroutineContextKey key;

    public AbstractContextElement(CoroutineContextKey key) {
        this.key = key;
    }

    @Override
    public CoroutineContext minusKey(CoroutineContextKey key) {
        return CoroutineUtils.minusKey(this, key);
    }

    @Override
    public CoroutineContextElement get(CoroutineContextKey key) {
        return CoroutineUtils.get(this, key);
    }

    @Override
    public final CoroutineContextKey getKey() {
        return this.key;
    }

    @Override
    public final Object fold(Object initial, Function2 operation) {
        // A single element folds by applying the operation once, to the initial value and this
        // element.
        return operation.invoke(initial, this);
    }

    @Override
    public final CoroutineContext plus(CoroutineContext coroutineContext) {
        return CoroutineUtils.plus(this, coroutineContext);
    }
}
