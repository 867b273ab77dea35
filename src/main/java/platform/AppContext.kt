/*
 * Gives the rest of the code its global handles: the application and activity singletons, and
 * system services cast from the Application's lazy providers. It also builds three snapshots in
 * the core library's types: the network interfaces that are up, the Wi-Fi SSID and BSSID, and the
 * system CA certificates as PEM text.
 */
package platform

import adapters.IteratorAdapter
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import com.vellenor.Application
import com.vellenor.MainActivity
import io.nekohasekai.libbox.NetworkInterface
import io.nekohasekai.libbox.NetworkInterfaceIterator
import io.nekohasekai.libbox.StringIterator
import io.nekohasekai.libbox.WIFIState
import java.security.KeyStore
import java.util.Base64

object AppContext {
    @JvmStatic fun application(): Application = Application.instance

    @JvmStatic fun mainActivity(): MainActivity = MainActivity.instance

    @JvmStatic fun connectivityManager() = Application.connectivityManagerProvider.value as ConnectivityManager

    @JvmStatic fun packageManager() = Application.packageManagerProvider.value as PackageManager

    @JvmStatic fun networkInterfaces(): NetworkInterfaceIterator {
        // Each interface keeps its name, index and MTU, with addresses written as "address/prefix"
        // and any zone suffix cut off. For example, fe80::1%wlan0 with prefix 64 becomes
        // fe80::1/64.
        val interfaces = java.net.NetworkInterface.getNetworkInterfaces().toList().filter { it.isUp }.map { system ->
            NetworkInterface().apply {
                name = system.name
                index = system.index
                mtu = system.mtu
                addresses = IteratorAdapter(system.interfaceAddresses.map { "${it.address.hostAddress.substringBefore('%')}/${it.networkPrefixLength}" }.iterator(), 0)
            }
        }.iterator()
        return object : NetworkInterfaceIterator {
            override fun hasNext() = interfaces.hasNext()

            override fun next() = interfaces.next()
        }
    }

    @JvmStatic fun readWifiState(): WIFIState {
        val info = (Application.wifiManagerProvider.value as WifiManager).connectionInfo
        // Android reports the SSID in quotes, so "home" in quotes becomes home; a null BSSID
        // becomes empty.
        return WIFIState(info.ssid.removeSurrounding("\""), info.bssid.orEmpty())
    }

    @JvmStatic fun systemCertificates(): StringIterator {
        val store = KeyStore.getInstance("AndroidCAStore").apply { load(null, null) }
        // The PEM body is base64 in 64-character lines split by newlines, placed between the BEGIN
        // and END lines, with one string per alias.
        val encoder = Base64.getMimeEncoder(64, "\n".toByteArray())
        val certificates = store.aliases().toList().map {
            "-----BEGIN CERTIFICATE-----\n" + encoder.encodeToString(store.getCertificate(it).encoded) + "\n-----END CERTIFICATE-----"
        }
        return IteratorAdapter(certificates.iterator(), 0)
    }
}
