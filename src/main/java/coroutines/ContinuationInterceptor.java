package coroutines;

/**
 * The element ContextFolder keeps outermost; it is stored under InterceptorKey.INSTANCE.
 */
public interface ContinuationInterceptor extends CoroutineContextElement {
}
