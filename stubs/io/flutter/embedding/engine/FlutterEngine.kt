// Stand-in for the Flutter engine (a host program: no Dart, no rendering). It keeps the plugins and
// the named channels on which they set their handlers, which the Dart side would call.
package io.flutter.embedding.engine

import io.flutter.embedding.engine.plugins.PluginRegistry
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel

class FlutterEngine {
    val plugins = PluginRegistry(this)
    private val channels = HashMap<String, Channel>()

    fun channel(name: String): Channel = channels.getOrPut(name) { Channel() }

    class Channel {
        @JvmField var methodHandler: MethodChannel.MethodCallHandler? = null
        @JvmField var streamHandler: EventChannel.StreamHandler? = null
    }
}
