/*
 * Handles a profile switch from Flutter: it saves the given config and profile name to
 * preferences, then restarts the service on the IO dispatcher, but only if it is currently
 * Started. Afterwards it answers true, or RESTART_ERROR with the exception message.
 */
package app.proxy.tasks

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import platform.AppContext

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import model.ServiceStatus

class ProfileRestartTask(
    private val call: MethodCall,
    private val result: MethodChannel.Result,
) {
    suspend fun run() {
        try {
            // Arguments that are not a map become an empty map, so missing or non-string values
            // are stored as empty strings and do not throw.
            val args = call.arguments as? Map<*, *> ?: emptyMap<String, Any>()
            PreferencesStore.getPreferences()
                .edit()
                .putString("flutter.active_config", (args["config"] as? String).orEmpty())
                .apply()
            PreferencesStore.getPreferences()
                .edit()
                .putString("flutter.active_profile_name", (args["name"] as? String).orEmpty())
                .apply()
            // A stopped service is not started here, and the call still succeeds once the values
            // are saved.
            if (AppContext.mainActivity().statusState.value == ServiceStatus.Started) {
                withContext(Dispatchers.IO) {
                    ProfileRestartBlock().run()
                }
            }
            result.success(true)
        } catch (e: Exception) {
            result.error("RESTART_ERROR", e.message, null)
        }
    }
}
