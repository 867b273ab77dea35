/*
 * Starts ProxyService only when the VPN check reports it is not running. Both the check and the
 * start block run on the main dispatcher.
 */
package app.proxy.tasks

import android.content.Intent

import com.vellenor.MainActivity
import com.vellenor.bg.ProxyService

import platform.AppContext

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class VpnServiceStarter(private val mainActivity: MainActivity) {
    suspend fun run() {
        val isRunning = withContext(Dispatchers.Main) {
            VpnRunningCheck(mainActivity).run()
        }
        // If the service is already running, nothing happens and no error is raised.
        if (!isRunning) {
            val application = AppContext.application()
            val intent = Intent(application, ProxyService::class.java)
            withContext(Dispatchers.Main) {
                VpnStartBlock(intent).run()
            }
        }
    }
}
