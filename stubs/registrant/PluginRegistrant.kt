// Stand-in for Flutter's generated plugin registrant; this build has no third-party plugins.
package registrant

import engine.EngineHandle

object PluginRegistrant {
    @JvmStatic fun registerPlugins(engine: EngineHandle) {}
}
