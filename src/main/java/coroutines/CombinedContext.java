/*
 * A linked list of context elements. Each node puts one element in front of an older context. get
 * asks the newest element first and then searches back, while fold folds the older side first and
 * applies this node's element last. minusKey returns new nodes rather than changing existing ones,
 * and reuses this node when nothing is removed.
 */
package coroutines;

import kotlin.jvm.functions.Function2;

import util.CoroutineUtils;

/**
 * A context of two or more elements: the newest element and the context on its left.
 */
public final class CombinedContext implements CoroutineContext {
    public final CoroutineContextElement element;
    public final CoroutineContext left;

    public CombinedContext(CoroutineContextElement element, CoroutineContext left) {
        this.element = element;
        this.left = left;
    }

    @Override
    public final CoroutineContextElement get(CoroutineContextKey key) {
        // The newest element is asked first, so it shadows any match further left.
        CoroutineContextElement found = this.element.get(key);
        return found != null ? found : this.left.get(key);
    }

    @Override
    public final Object fold(Object initial, Function2 operation) {
        return operation.invoke(this.left.fold(initial, operation), this.element);
    }

    @Override
    public final CoroutineContext minusKey(CoroutineContextKey key) {
        // Removing B's key from C over B over A gives C over A; removing a key that no element has
        // returns this same node.
        if (this.element.get(key) != null) {
            return this.left;
        }
        CoroutineContext rest = this.left.minusKey(key);
        if (rest == this.left) {
            return this;
        }
        // When the rest empties, the element alone remains.
        return rest == EmptyCoroutineContext.INSTANCE ? this.element : new CombinedContext(this.element, rest);
    }

    @Override
    public final CoroutineContext plus(CoroutineContext context) {
        return CoroutineUtils.plus(this, context);
    }

    @Override
    public final String toString() {
        return "[" + fold("", new ContextFolder(0)) + "]";
    }
}
