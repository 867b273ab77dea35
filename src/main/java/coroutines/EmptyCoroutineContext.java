/*
 * Context with no elements, used as one shared instance: removing a key returns it unchanged,
 * lookups give null, folding returns the initial value, and adding another context returns that
 * context. ContextFolder compares with INSTANCE by reference, so no other instance may stand for
 * an empty context.
 */
package coroutines;

import java.io.Serializable;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class EmptyCoroutineContext implements CoroutineContext, Serializable {
    public static final EmptyCoroutineContext INSTANCE = new EmptyCoroutineContext();

    @Override
    public final CoroutineContext minusKey(CoroutineContextKey key) {
        Intrinsics.checkNotNullParameter(key, "key");
        return this;
    }

    @Override
    public final CoroutineContextElement get(CoroutineContextKey key) {
        Intrinsics.checkNotNullParameter(key, "key");
        return null;
    }

    @Override
    public final Object fold(Object initial, Function2 operation) {
        return initial;
    }

    @Override
    public final int hashCode() {
        return 0;
    }

    @Override
    public final CoroutineContext plus(CoroutineContext context) {
        Intrinsics.checkNotNullParameter(context, "context");
        return context;
    }

    @Override
    public final String toString() {
        return "EmptyCoroutineContext";
    }

    // A deserialized copy resolves to the singleton, so the == checks still hold.
    private Object readResolve() {
        return INSTANCE;
    }
}
