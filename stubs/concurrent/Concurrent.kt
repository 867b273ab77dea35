// Bridges to kotlinx-coroutines' runBlocking and launch for Java callers: they take a suspend method
// reference, and this runBlocking declares no checked InterruptedException.
package concurrent

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

object CoroutineBuilders {
    @JvmStatic fun runBlocking(block: suspend () -> Any?): Any? = kotlinx.coroutines.runBlocking { block() }

    @JvmStatic fun launch(scope: CoroutineScope, context: CoroutineContext, block: suspend () -> Unit): Job =
        scope.launch(context) { block() }
}
