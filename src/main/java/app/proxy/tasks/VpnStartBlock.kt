/*
 * Starts the given intent as a foreground service from the application context, not from an
 * activity.
 */
package app.proxy.tasks

import android.content.Intent
import androidx.core.content.ContextCompat
import platform.AppContext

class VpnStartBlock(private val intent: Intent) {
    fun run() = ContextCompat.startForegroundService(AppContext.application(), intent)
}
