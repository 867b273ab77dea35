/*
 * Routes the method channel's commands. start and stop answer true at once and let the outcome
 * show on the status and alert streams. restart, select_outbound and url_test go to tasks launched
 * on the scope, and these tasks answer the result themselves. Anything else is not implemented.
 */
package channels

import android.content.Intent
import app.proxy.tasks.ProfileRestartTask
import app.proxy.tasks.SelectOutboundTask
import app.proxy.tasks.UrlTestTask
import app.service.ServiceController
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import platform.AppContext

class MethodHandler(private val scope: CoroutineScope) : FlutterPlugin, MethodChannel.MethodCallHandler {
    override fun onAttachedToEngine(engine: FlutterEngine) {
        engine.channel("com.vellenor.app/method").methodHandler = this
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "start" -> {
                // This only asks the activity to begin its permission checks; true means the
                // request was taken, not that the service runs.
                AppContext.mainActivity().requestNotificationPermission()
                result.success(true)
            }
            "stop" -> {
                val application = AppContext.application()
                // The close broadcast has an effect only while ServiceController's receiver is
                // registered, between start and stop; otherwise nothing happens.
                application.sendBroadcast(Intent(ServiceController.ACTION_CLOSE).setPackage(application.packageName))
                result.success(true)
            }
            "restart" -> scope.launch { ProfileRestartTask(call, result).run() }
            "select_outbound" -> scope.launch { SelectOutboundTask(call, result).run() }
            "url_test" -> scope.launch { UrlTestTask(call, result).run() }
            else -> result.notImplemented()
        }
    }
}
