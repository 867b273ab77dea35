// Stand-in for Flutter's generated plugin registration; this build has no third-party plugins.
package io.flutter.embedding.engine.plugins.util

import io.flutter.embedding.engine.FlutterEngine

object GeneratedPluginRegister {
    @JvmStatic fun registerGeneratedPlugins(engine: FlutterEngine) {}
}
