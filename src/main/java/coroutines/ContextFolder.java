/*
 * Two-argument function used as a fold step over coroutine context elements, with its behaviour
 * chosen by kind.
 */
package coroutines;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class ContextFolder implements Function2 {
    public final int kind;

    public ContextFolder(int kind) {
        this.kind = kind;
    }

    // Kind 0 joins element descriptions; any other kind folds elements into a combined context.
    @Override
    public final Object invoke(Object first, Object second) {
        switch (this.kind) {
            case 0:
                String acc = (String) first;
                CoroutineContextElement element = (CoroutineContextElement) second;
                Intrinsics.checkNotNullParameter(acc, "acc");
                Intrinsics.checkNotNullParameter(element, "element");
                // The first element starts the text and later ones follow a comma, so folding A
                // then B from an empty string gives A, B.
                if (acc.length() == 0) {
                    return element.toString();
                }
                return acc + ", " + element;
            default:
                CoroutineContext accContext = (CoroutineContext) first;
                CoroutineContextElement addedElement = (CoroutineContextElement) second;
                CoroutineContext combined = addedElement;
                Intrinsics.checkNotNullParameter(accContext, "acc");
                Intrinsics.checkNotNullParameter(combined, "element");
                // Removing the new element's key first means an element added later replaces one
                // with the same key.
                CoroutineContext remaining = accContext.minusKey(addedElement.getKey());
                EmptyCoroutineContext emptyCoroutineContext = EmptyCoroutineContext.INSTANCE;
                // When nothing remains, the result is the added element alone.
                if (remaining != emptyCoroutineContext) {
                    InterceptorKey interceptorKey = InterceptorKey.INSTANCE;
                    // Any interceptor is taken out and placed outermost, wrapping the added
                    // element and whatever is left; for a job plus an interceptor, adding a name
                    // wraps the interceptor around the name and the job. If the added element is
                    // itself the interceptor, the old one was already removed and it is simply
                    // combined with the rest.
                    ContinuationInterceptor interceptor = (ContinuationInterceptor) remaining.get(interceptorKey);
                    if (interceptor == null) {
                        combined = new CombinedContext(addedElement, remaining);
                    } else {
                        CoroutineContext rest = remaining.minusKey(interceptorKey);
                        if (rest == emptyCoroutineContext) {
                            combined = new CombinedContext(interceptor, combined);
                        } else {
                            combined = new CombinedContext(interceptor, new CombinedContext(addedElement, rest));
                        }
                    }
                }
                return combined;
        }
    }
}
