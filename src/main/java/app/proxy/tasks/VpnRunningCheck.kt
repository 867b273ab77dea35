/*
 * Checks VPN consent before a start, and launches the system consent screen through the activity's
 * launcher only when Android still asks for it.
 */
package app.proxy.tasks

import android.net.VpnService
import com.vellenor.MainActivity

class VpnRunningCheck(private val activity: MainActivity) {
    // True when the VPN consent screen was launched; its result continues the start.
    fun run(): Boolean {
        val consent = VpnService.prepare(activity) ?: return false
        activity.permissionLauncher.launch(consent)
        return true
    }
}
