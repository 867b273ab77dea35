/*
 * Whatever broadcast arrives, it only sends the reload request, and ServiceController acts on it
 * only while Started.
 */
package service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.proxy.tasks.ProfileRestartBlock

// A running service reloads, so rules that name packages see the new app.
class PackageAddedReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) = ProfileRestartBlock().run()
}
