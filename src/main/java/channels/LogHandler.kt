package channels

import engine.EngineHandle
import engine.EventSink
import engine.Plugin
import engine.StreamHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import platform.AppContext

class LogHandler(private val scope: CoroutineScope) : Plugin, StreamHandler {
    override fun onAttachedToEngine(engine: EngineHandle) {
        engine.channel("com.vellenor.app/logs").streamHandler = this
    }

    // A replacement sends the whole list, an append only the new line.
    override fun onListen(arguments: Any?, sink: EventSink) {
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
