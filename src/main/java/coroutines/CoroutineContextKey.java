/*
 * Marker for element keys; CoroutineUtils compares keys with equals, which is identity unless
 * overridden.
 */
package coroutines;

public interface CoroutineContextKey {
}
