package channels

import engine.EngineHandle
import engine.MethodCallHandler
import engine.Plugin

class SettingsHandler : Plugin, MethodCallHandler {
    override fun onAttachedToEngine(engine: EngineHandle) {
        engine.channel("com.vellenor.app/settings").methodHandler = this
    }

    override fun onMethodCall(call: A.c_2, result: Q0.k_2) = result.b()
}
