/*
 * Runs UrlTestCommand on the IO dispatcher for a channel call, then answers true, or
 * URL_TEST_ERROR with the exception message.
 */
package app.proxy.tasks

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class UrlTestTask(
    private val call: MethodCall,
    private val result: MethodChannel.Result,
) {
    suspend fun run() {
        try {
            // An empty fallback map makes the groupTag cast throw, which the catch below reports.
            val arguments = call.arguments as? Map<*, *> ?: emptyMap<String, Any>()
            withContext(Dispatchers.IO) {
                UrlTestCommand(arguments).run()
            }
            result.success(true)
        } catch (e: Exception) {
            result.error("URL_TEST_ERROR", e.message, null)
        }
    }
}
