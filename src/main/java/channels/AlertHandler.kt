package channels

import engine.EngineHandle
import engine.EventSink
import engine.Plugin
import engine.StreamHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.launch
import platform.AppContext

class AlertHandler(private val scope: CoroutineScope) : Plugin, StreamHandler {
    private var job: Job? = null

    override fun onAttachedToEngine(engine: EngineHandle) {
        engine.channel("com.vellenor.app/alerts").streamHandler = this
    }

    override fun onListen(arguments: Any?, sink: EventSink) {
        job = scope.launch {
            AppContext.mainActivity().eventState.flow.filterIsInstance<ServiceEvent>().collect {
                sink.success(mapOf("type" to it.type.name, "message" to it.message))
            }
        }
    }

    override fun onCancel(arguments: Any?) {
        job?.cancel()
    }
}
