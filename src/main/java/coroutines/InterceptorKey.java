/*
 * Shared key under which the ContinuationInterceptor is looked up and removed.
 */
package coroutines;

public final class InterceptorKey implements CoroutineContextKey {
    public static final InterceptorKey INSTANCE = new InterceptorKey();
}
