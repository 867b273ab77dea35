/*
 * Told whether the activity's log was replaced whole or got one new line.
 */
package channels

fun interface MessageCallback {
    fun onUpdate(replaced: Boolean)
}
