// Stand-ins for kotlinx-coroutines' builders and dispatchers, under the names the code uses.
package concurrent

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

object CoroutineBuilders {
    @JvmStatic fun runBlocking(block: suspend () -> Any?): Any? = kotlinx.coroutines.runBlocking { block() }

    @JvmStatic fun launch(scope: CoroutineScope, context: CoroutineContext, block: suspend () -> Unit): Job =
        scope.launch(context) { block() }
}

object AppDispatchers {
    @JvmField val background = Dispatchers.IO
}
