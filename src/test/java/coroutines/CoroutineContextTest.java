/*
 * Java tests of the coroutine context and SafeContinuation classes in package coroutines. Contexts
 * are built from Element objects under two anonymous keys and checked through get, minusKey and
 * toString, whose bracketed order shows how the combined chain is arranged. SafeContinuation is
 * checked on both sides of its race between resumeWith and getOrThrowResult: a value given first
 * is returned directly, a value given after suspension goes to the Recorder delegate, and any
 * second resume throws.
 */
package coroutines;

import java.util.ArrayList;
import java.util.List;

import kotlin.Result;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

public class CoroutineContextTest {
    /**
     * Each anonymous subclass is a separate key object, giving two keys that never match each
     * other.
     */
    static final CoroutineContextKey A_KEY = new CoroutineContextKey() {};
    static final CoroutineContextKey B_KEY = new CoroutineContextKey() {};

    static class Element extends AbstractContextElement {
        final String name;

        Element(CoroutineContextKey key, String name) {
            super(key);
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    static class Interceptor extends Element implements ContinuationInterceptor {
        Interceptor() {
            super(InterceptorKey.INSTANCE, "I");
        }
    }

    static class Recorder implements Continuation {
        final List<Object> values = new ArrayList<>();

        /**
         * The delegate's own context is empty; the tests only read what resumeWith recorded.
         */
        public CoroutineContext getContext() {
            return EmptyCoroutineContext.INSTANCE;
        }

        public void resumeWith(Object value) {
            values.add(value);
        }
    }

    @Test
    public void combinedContextsLookUpFoldAndDescribe() {
        Element a = new Element(A_KEY, "A");
        Element b = new Element(B_KEY, "B");
        CoroutineContext context = EmptyCoroutineContext.INSTANCE.plus(a).plus(b);
        assertSame(a, context.get(A_KEY));
        assertSame(b, context.get(B_KEY));
        // toString lists elements in the order they were added, A before B.
        assertEquals("[A, B]", context.toString());
        // Adding the empty context returns the same object.
        assertSame(context, context.plus(EmptyCoroutineContext.INSTANCE));
    }

    @Test
    public void aLaterElementReplacesOneWithTheSameKey() {
        Element replacement = new Element(A_KEY, "A2");
        CoroutineContext context = new Element(A_KEY, "A").plus(new Element(B_KEY, "B")).plus(replacement);
        assertSame(replacement, context.get(A_KEY));
        // The replaced A is dropped and A2 goes to the end, so B now comes first.
        assertEquals("[B, A2]", context.toString());
    }

    @Test
    public void theInterceptorIsKeptOutermost() {
        Interceptor interceptor = new Interceptor();
        CoroutineContext context = new Element(A_KEY, "A").plus(interceptor).plus(new Element(B_KEY, "B"));
        assertEquals("[A, B, I]", context.toString());
        assertSame(interceptor, ((CombinedContext) context).element);
        // Adding to a lone interceptor also moves it to the end.
        assertEquals("[B, I]", interceptor.plus(new Element(B_KEY, "B")).toString());
    }

    @Test
    public void minusKeyDropsDownToOneElement() {
        Element a = new Element(A_KEY, "A");
        CoroutineContext context = a.plus(new Element(B_KEY, "B"));
        // Removing B from a two-element chain gives back the bare element a, not a wrapper holding
        // only a.
        assertSame(a, context.minusKey(B_KEY));
        // Removing an element's own key leaves the empty singleton.
        assertSame(EmptyCoroutineContext.INSTANCE, a.minusKey(A_KEY));
        assertNull(context.minusKey(A_KEY).get(A_KEY));
    }

    @Test
    public void aValueBeforeSuspensionIsReturned() {
        Recorder delegate = new Recorder();
        SafeContinuation continuation = new SafeContinuation(delegate);
        // Resumed before anyone asked, so the value is kept for getOrThrowResult and the delegate
        // is never called.
        continuation.resumeWith("value");
        assertEquals("value", continuation.getOrThrowResult());
        assertEquals(List.of(), delegate.values);
        assertThrows(IllegalStateException.class, () -> continuation.resumeWith("again"));
    }

    @Test
    public void afterSuspensionTheDelegateIsResumedOnce() {
        Recorder delegate = new Recorder();
        SafeContinuation continuation = new SafeContinuation(delegate);
        // Asked first, it reports suspension, so a later resume must go to the delegate.
        assertSame(CoroutineSingletons.COROUTINE_SUSPENDED, continuation.getOrThrowResult());
        continuation.resumeWith("value");
        assertEquals(List.of("value"), delegate.values);
        IllegalStateException second = assertThrows(IllegalStateException.class, () -> continuation.resumeWith("again"));
        assertEquals("Already resumed", second.getMessage());
        // After suspension the result stays the suspended marker; the value is only ever in the
        // delegate.
        assertSame(CoroutineSingletons.COROUTINE_SUSPENDED, continuation.getOrThrowResult());
    }

    @Test
    public void aFailureIsThrownToTheCaller() {
        SafeContinuation continuation = new SafeContinuation(new Recorder());
        Exception failure = new Exception("failed");
        // Result.Failure wraps the exception, and getOrThrowResult throws that same instance.
        continuation.resumeWith(new Result.Failure(failure));
        assertSame(failure, assertThrows(Exception.class, continuation::getOrThrowResult));
    }
}
