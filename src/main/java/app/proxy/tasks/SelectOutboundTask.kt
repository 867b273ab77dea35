/*
 * Runs SelectOutboundCommand on the IO dispatcher for a channel call, then answers true, or
 * SELECT_OUTBOUND_ERROR with the exception message.
 */
package app.proxy.tasks

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SelectOutboundTask(
    private val call: MethodCall,
    private val result: MethodChannel.Result,
) {
    suspend fun run() {
        try {
            // Arguments that are not a map become an empty map, so the command's casts throw and
            // the error branch answers the call.
            val arguments = call.arguments as? Map<*, *> ?: emptyMap<String, Any>()
            withContext(Dispatchers.IO) {
                SelectOutboundCommand(arguments).run()
            }
            result.success(true)
        } catch (e: Exception) {
            result.error("SELECT_OUTBOUND_ERROR", e.message, null)
        }
    }
}
