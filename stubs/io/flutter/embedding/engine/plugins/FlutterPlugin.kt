// Stand-ins for Flutter's FlutterPlugin and the engine's PluginRegistry; a plugin is given the engine itself.
package io.flutter.embedding.engine.plugins

import io.flutter.embedding.engine.FlutterEngine

fun interface FlutterPlugin {
    fun onAttachedToEngine(engine: FlutterEngine)
}

class PluginRegistry(private val engine: FlutterEngine) {
    /**
     * Unlike Flutter, an already added plugin attaches again.
     */
    fun add(plugin: FlutterPlugin) = plugin.onAttachedToEngine(engine)
}
