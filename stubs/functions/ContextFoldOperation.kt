// Stand-in for Kotlin's Function2 as the coroutine-context fold takes it.
package functions

fun interface ContextFoldOperation {
    fun invoke(first: Any?, second: Any?): Any?
}
