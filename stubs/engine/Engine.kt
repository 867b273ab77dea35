// Stand-in for the Flutter engine (a host program: no Dart, no rendering). It keeps the plugins and
// the named channels on which they set their handlers, which the Dart side would call.
package engine

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class EngineHandle {
    @JvmField val plugins = PluginSet(this)
    private val channels = HashMap<String, Channel>()

    fun channel(name: String): Channel = channels.getOrPut(name) { Channel() }
}

class PluginSet(private val engine: EngineHandle) {
    fun add(plugin: Plugin) = plugin.onAttachedToEngine(engine)
}

fun interface Plugin {
    fun onAttachedToEngine(engine: EngineHandle)
}

class Channel {
    @JvmField var methodHandler: MethodCallHandler? = null
    @JvmField var streamHandler: StreamHandler? = null
}

fun interface MethodCallHandler {
    fun onMethodCall(call: MethodCall, result: MethodChannel.Result)
}

interface StreamHandler {
    fun onListen(arguments: Any?, sink: EventSink)

    fun onCancel(arguments: Any?)
}

fun interface EventSink {
    fun success(event: Any?)
}
