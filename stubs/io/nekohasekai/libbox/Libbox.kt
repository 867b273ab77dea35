// Stand-in for libbox, the proxy core's gomobile binding (a network engine: it routes no traffic).
// A started BoxService is the box that runs in this process: it holds the parsed config, runs the
// default interface monitor through its platform interface, and the command client acts on it.
package io.nekohasekai.libbox

import com.google.gson.JsonObject
import com.google.gson.JsonParser

object Libbox {
    @JvmStatic var locale = ""
    @JvmStatic var running: BoxService? = null
        internal set

    /**
     * Unlike libbox, which parses the config here and throws on a bad one, this defers parsing to
     * start.
     */
    @JvmStatic fun newService(config: String, platform: PlatformInterface) = BoxService(config, platform)

    @JvmStatic fun newStandaloneCommandClient() = CommandClient()
}

class BoxService(private val config: String, private val platform: PlatformInterface) {
    private var outbounds = emptyMap<String, JsonObject>()
    @JvmField val selected = HashMap<String, String>()
    @JvmField val tested = HashSet<String>()
    @JvmField var defaultInterface: String? = null
    private val monitor = InterfaceUpdateListener { name, _ -> defaultInterface = name }

    fun start() {
        val root = JsonParser.parseString(config).asJsonObject
        outbounds = root.getAsJsonArray("outbounds")?.map { it.asJsonObject }?.associateBy { it["tag"]?.asString.orEmpty() }.orEmpty()
        Libbox.running = this
        platform.startDefaultInterfaceMonitor(monitor)
    }

    fun close() {
        platform.closeDefaultInterfaceMonitor(monitor)
        if (Libbox.running === this) Libbox.running = null
    }

    internal fun outbound(tag: String) = outbounds[tag] ?: throw Exception("outbound not found: $tag")
}

class CommandClient {
    private fun box() = Libbox.running ?: throw Exception("service not running")

    fun selectOutbound(group: String, outbound: String) {
        val box = box()
        val selector = box.outbound(group)
        if (selector["type"]?.asString != "selector") throw Exception("outbound is not a selector: $group")
        if (selector.getAsJsonArray("outbounds")?.none { it.asString == outbound } != false) throw Exception("outbound not found in $group: $outbound")
        box.selected[group] = outbound
    }

    fun urlTest(group: String) {
        val box = box()
        box.outbound(group)
        box.tested.add(group)
    }
}

interface PlatformInterface {
    fun autoDetectInterfaceControl(fd: Int)
    fun clearDNSCache()
    fun closeDefaultInterfaceMonitor(listener: InterfaceUpdateListener)
    fun findConnectionOwner(protocol: Int, sourceAddress: String, sourcePort: Int, destinationAddress: String, destinationPort: Int): ConnectionOwner
    @Throws(java.net.SocketException::class, java.net.UnknownHostException::class)
    fun getInterfaces(): NetworkInterfaceIterator
    fun includeAllNetworks(): Boolean
    fun localDNSTransport(): LocalDNSTransport?
    fun openTun(options: TunOptions): Int
    fun readWIFIState(): WIFIState
    fun sendNotification(notification: Notification)
    fun startDefaultInterfaceMonitor(listener: InterfaceUpdateListener)
    @Throws(java.io.IOException::class, java.security.KeyStoreException::class, java.security.NoSuchAlgorithmException::class, java.security.cert.CertificateException::class)
    fun systemCertificates(): StringIterator
    fun underNetworkExtension(): Boolean
    fun useProcFS(): Boolean
    fun usePlatformAutoDetectInterfaceControl(): Boolean
}

class ConnectionOwner {
    var userId = 0
    var androidPackageNames: StringIterator? = null
}

interface StringIterator {
    fun hasNext(): Boolean
    fun next(): String
}

interface NetworkInterfaceIterator {
    fun hasNext(): Boolean
    fun next(): NetworkInterface
}

class NetworkInterface {
    @JvmField var name = ""
    @JvmField var index = 0
    @JvmField var mtu = 0
    @JvmField var addresses: StringIterator? = null
}

fun interface InterfaceUpdateListener {
    fun updateDefaultInterface(name: String, index: Int)
}

interface LocalDNSTransport

interface TunOptions

class Notification

class WIFIState(@JvmField val ssid: String, @JvmField val bssid: String)
