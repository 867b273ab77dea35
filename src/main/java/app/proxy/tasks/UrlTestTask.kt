package app.proxy.tasks

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class UrlTestTask(
    private val call: A.c_2,
    private val result: Q0.k_2,
) {
    suspend fun run() {
        try {
            val arguments = call.f as? Map<*, *> ?: emptyMap<String, Any>()
            // A missing or non-String "groupTag" throws inside the IO block and is reported as
            // URL_TEST_ERROR.
            withContext(Dispatchers.IO) {
                UrlTestCommand(arguments).run()
            }
            result.c(true)
        } catch (e: Exception) {
            result.a("URL_TEST_ERROR", e.message, null)
        }
    }
}
