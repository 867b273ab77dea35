package app.proxy.tasks

import platform.AppContext

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import model.ServiceStatus

class ProfileRestartTask(
    private val call: A.c_2,
    private val result: Q0.k_2,
) {
    suspend fun run() {
        try {
            // Non-map arguments become empty, so both keys are then stored as empty strings.
            val args = call.f as? Map<*, *> ?: emptyMap<String, Any>()
            PreferencesStore.getPreferences()
                .edit()
                .putString("flutter.active_config", (args["config"] as? String).orEmpty())
                .apply()
            PreferencesStore.getPreferences()
                .edit()
                .putString("flutter.active_profile_name", (args["name"] as? String).orEmpty())
                .apply()
            // Both values are saved even when the service is stopped; the restart runs only from
            // Started.
            if (AppContext.mainActivity().statusState.value == ServiceStatus.Started) {
                val dispatcher = Dispatchers.IO
                withContext(dispatcher) {
                    ProfileRestartBlock().run()
                }
            }
            result.c(true)
        } catch (e: Exception) {
            result.a("RESTART_ERROR", e.message, null)
        }
    }
}
