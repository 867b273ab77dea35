package app.proxy.tasks

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SelectOutboundTask(
    private val call: A.c_2,
    private val result: Q0.k_2,
) {
    suspend fun run() {
        try {
            val arguments = call.f as? Map<*, *> ?: emptyMap<String, Any>()
            // Missing or non-String tags throw inside the IO block and are reported as
            // SELECT_OUTBOUND_ERROR.
            withContext(Dispatchers.IO) {
                SelectOutboundCommand(arguments).run()
            }
            result.c(true)
        } catch (e: Exception) {
            result.a("SELECT_OUTBOUND_ERROR", e.message, null)
        }
    }
}
