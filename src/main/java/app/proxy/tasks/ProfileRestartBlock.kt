/*
 * Asks ServiceController to reload its profile through a reload broadcast limited to this app's
 * own package.
 */
package app.proxy.tasks

import android.content.Intent
import app.service.ServiceController
import platform.AppContext

class ProfileRestartBlock {
    fun run() {
        val application = AppContext.application()
        application.sendBroadcast(Intent(ServiceController.ACTION_RELOAD).setPackage(application.packageName))
    }
}
