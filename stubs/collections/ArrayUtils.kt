// Stand-in for Kotlin's array extensions, under the name the code uses.
package collections

object ArrayUtils {
    @JvmStatic fun asList(array: Array<Any?>): List<Any?> = array.asList()
}
