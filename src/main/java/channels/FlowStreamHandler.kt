/*
 * Base for the status and alert streams. A subclass supplies the flow; onListen collects it in a
 * new job on the given scope and passes each value to the sink, and onCancel cancels that job.
 */
package channels

import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.EventChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

// A stream plugin that sends a flow's values on the scope while the Dart side listens.
abstract class FlowStreamHandler(private val scope: CoroutineScope, private val channel: String) : FlutterPlugin, EventChannel.StreamHandler {
    private var job: Job? = null

    abstract fun events(): Flow<Any?>

    override fun onAttachedToEngine(engine: FlutterEngine) {
        engine.channel(channel).streamHandler = this
    }

    override fun onListen(arguments: Any?, sink: EventChannel.EventSink) {
        // events() is called on each listen, so every listen collects a fresh flow.
        job = scope.launch { events().collect { sink.success(it) } }
    }

    override fun onCancel(arguments: Any?) {
        job?.cancel()
    }
}
