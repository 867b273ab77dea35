/*
 * Holds the platform channel so its calls get a reply, but every method answers not implemented,
 * as the tests check.
 */
package channels

import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class PlatformHandler : FlutterPlugin, MethodChannel.MethodCallHandler {
    override fun onAttachedToEngine(engine: FlutterEngine) {
        engine.channel("com.vellenor.app/platform").methodHandler = this
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) = result.notImplemented()
}
