package channels

import engine.EngineHandle
import engine.EventSink
import engine.Plugin
import engine.StreamHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import model.ServiceStatus
import platform.AppContext

class StatusHandler(private val scope: CoroutineScope) : Plugin, StreamHandler {
    private var job: Job? = null

    override fun onAttachedToEngine(engine: EngineHandle) {
        engine.channel("com.vellenor.app/status").streamHandler = this
    }

    override fun onListen(arguments: Any?, sink: EventSink) {
        job = scope.launch {
            AppContext.mainActivity().statusState.flow.collect { sink.success((it as ServiceStatus).name) }
        }
    }

    override fun onCancel(arguments: Any?) {
        job?.cancel()
    }
}
