/*
 * Tracks the default network for the core. The callback that ServiceController registers stores
 * each new or changed network and gives the core's interface listener the network's interface name
 * and index; a lost network clears both. The listener and the network are mutable process-wide
 * fields.
 */
package app.service

import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.Network
import io.nekohasekai.libbox.InterfaceUpdateListener
import io.nekohasekai.libbox.LocalDNSTransport
import platform.AppContext

object VpnController {
    @JvmField var listener: InterfaceUpdateListener? = null
    @JvmField var defaultNetwork: Network? = null
    @JvmField val localDnsTransport: LocalDNSTransport? = null

    @JvmField val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) = update(network)

        override fun onLinkPropertiesChanged(network: Network, linkProperties: LinkProperties) = update(network)

        override fun onLost(network: Network) = update(null)
    }

    private fun update(network: Network?) {
        defaultNetwork = network
        notifyDefaultInterface(network)
    }

    @JvmStatic fun notifyDefaultInterface(network: Network?) {
        val listener = listener ?: return
        val name = network?.let { AppContext.connectivityManager().getLinkProperties(it)?.interfaceName }
        // With no listener nothing is sent. With no network or no interface name, an empty name
        // and index -1 are sent. An interface index that cannot be found also becomes -1.
        if (name == null) {
            listener.updateDefaultInterface("", -1)
        } else {
            listener.updateDefaultInterface(name, java.net.NetworkInterface.getByName(name)?.index ?: -1)
        }
    }
}
