// Stand-in for Kotlin's String extensions, under the name the code uses.
package text

object StringUtils {
    @JvmStatic fun substringBefore(text: String, delimiter: String) = text.substringBefore(delimiter)
}
