package app.proxy.tasks

import android.content.Intent
import compat.ContextHelper
import platform.AppContext

class VpnStartBlock(private val intent: Intent) {
    fun run() = ContextHelper.startForegroundService(AppContext.application(), intent)
}
