package channels

import engine.EngineHandle
import engine.MethodCallHandler
import engine.Plugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class PlatformHandler : Plugin, MethodCallHandler {
    override fun onAttachedToEngine(engine: EngineHandle) {
        engine.channel("com.vellenor.app/platform").methodHandler = this
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) = result.notImplemented()
}
