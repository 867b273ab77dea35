/*
 * Answers the apps channel. A request for installed packages goes to InstalledAppsLoader, which
 * gets the result and this repository and runs on a fresh IO coroutine, so the package query stays
 * off the calling thread. Every other method name is answered as not implemented.
 */
package app.proxy.tasks

import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import com.google.gson.Gson
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import platform.AppContext

class AppRepository : FlutterPlugin, MethodChannel.MethodCallHandler {
    override fun onAttachedToEngine(engine: FlutterEngine) {
        engine.channel("com.vellenor.app/apps").methodHandler = this
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        if (call.method == "get_installed_packages") {
            CoroutineScope(Dispatchers.IO).launch { InstalledAppsLoader(result, this@AppRepository).run() }
        } else {
            result.notImplemented()
        }
    }

    /**
     * GET_PERMISSIONS fills each PackageInfo's requested permissions, which the tests use to tell
     * apps with and without INTERNET apart.
     */
    fun loadInstalledPackages(): List<PackageInfo> =
        AppContext.packageManager().getInstalledPackages(PackageManager.GET_PERMISSIONS)

    companion object {
        @JvmField val encoder = Gson()
    }
}
