package channels

import engine.EngineHandle
import engine.MethodCallHandler
import engine.Plugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class SettingsHandler : Plugin, MethodCallHandler {
    override fun onAttachedToEngine(engine: EngineHandle) {
        engine.channel("com.vellenor.app/settings").methodHandler = this
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) = result.notImplemented()
}
