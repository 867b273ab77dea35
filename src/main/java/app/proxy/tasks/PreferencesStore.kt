/*
 * ServiceController and the tests read the active profile's config and name from this one file
 * under their prefixed keys.
 */
package app.proxy.tasks

import android.content.Context
import android.content.SharedPreferences
import platform.AppContext

// The Dart side's shared preferences, where its "flutter."-prefixed keys live.
object PreferencesStore {
    fun getPreferences(): SharedPreferences =
        AppContext.application().getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
}
