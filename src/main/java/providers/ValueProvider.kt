/*
 * Application.instance is read at call time, so a provider works only after the application has
 * set it.
 */
package providers

import android.app.NotificationManager
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import com.vellenor.Application

// Computes one of Application's lazy system services by kind.
class ValueProvider(private val kind: Int) : () -> Any? {
    override fun invoke(): Any? {
        val application = Application.instance
        // Kinds 2 to 5 give the notification, connectivity, package and Wi-Fi managers; any other
        // kind yields null.
        return when (kind) {
            2 -> application.getSystemService(NotificationManager::class.java)
            3 -> application.getSystemService(ConnectivityManager::class.java)
            4 -> application.packageManager
            5 -> application.getSystemService(WifiManager::class.java)
            else -> null
        }
    }
}
