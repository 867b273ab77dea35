package channels

import engine.EngineHandle
import engine.MethodCallHandler
import engine.Plugin

class PlatformHandler : Plugin, MethodCallHandler {
    override fun onAttachedToEngine(engine: EngineHandle) {
        engine.channel("com.vellenor.app/platform").methodHandler = this
    }

    override fun onMethodCall(call: A.c_2, result: Q0.k_2) = result.b()
}
