/*
 * Streams the activity's log by installing a callback on the activity when the stream is listened
 * to and removing it on cancel. Only one listener is served, since a new listen replaces the
 * callback.
 */
package channels

import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.EventChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import platform.AppContext

class LogHandler(private val scope: CoroutineScope) : FlutterPlugin, EventChannel.StreamHandler {
    override fun onAttachedToEngine(engine: FlutterEngine) {
        engine.channel("com.vellenor.app/logs").streamHandler = this
    }

    // A replacement sends the whole list, an append only the new line.
    override fun onListen(arguments: Any?, sink: EventChannel.EventSink) {
        val activity = AppContext.mainActivity()
        activity.resultCallback = MessageCallback { replaced ->
            val event: Any? = if (replaced) ArrayList(activity.messages) else activity.messages.peekLast()
            scope.launch { sink.success(event) }
        }
    }

    override fun onCancel(arguments: Any?) {
        AppContext.mainActivity().resultCallback = null
    }
}
