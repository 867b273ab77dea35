package coroutines;

import checks.Checks;

import functions.ContextFoldOperation;

import java.io.Serializable;

/**
 * ContextFolder tests for emptiness with == against INSTANCE, so there should be no other empty
 * instance.
 */
public final class EmptyCoroutineContext implements CoroutineContext, Serializable {
    public static final EmptyCoroutineContext INSTANCE = new EmptyCoroutineContext();

    @Override
    public final CoroutineContext minusKey(CoroutineContextKey key) {
        Checks.checkNotNullParameter(key, "key");
        return this;
    }

    @Override
    public final CoroutineContextElement get(CoroutineContextKey key) {
        Checks.checkNotNullParameter(key, "key");
        return null;
    }

    @Override
    public final Object fold(Object initial, ContextFoldOperation operation) {
        // No elements, so the operation never runs.
        return initial;
    }

    @Override
    public final int hashCode() {
        return 0;
    }

    @Override
    public final CoroutineContext plus(CoroutineContext context) {
        Checks.checkNotNullParameter(context, "context");
        // Adding anything to the empty context yields that context itself.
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
