package app.proxy.tasks

import android.content.Intent
import platform.AppContext

class ProfileRestartBlock {
    fun run() {
        val application = AppContext.application()
        application.sendBroadcast(Intent("com.vellenor.app.SERVICE_RELOAD").setPackage(application.packageName))
    }
}
