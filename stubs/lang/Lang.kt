// Stand-ins for Kotlin's Lazy and Result.Failure, under the names the code uses.
package lang

class LazyService(provider: () -> Any?) {
    private val value = lazy(provider)

    fun getValue(): Any? = value.value
}

class Failure(@JvmField val exception: Throwable)
