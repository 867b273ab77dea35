/*
 * Connects a client to ProxyService. On connect it keeps the binder as a ServiceInterface and
 * registers the listener, which then gets the status and log at once. Disconnecting clears the
 * handle.
 */
package service

import android.content.ComponentName
import android.content.Context
import android.content.ServiceConnection
import android.os.IBinder
import app.proxy.tasks.ServiceInterface

class ServiceConnector(@JvmField val context: Context, private val listener: ServiceListener) : ServiceConnection {
    @JvmField var service: ServiceInterface? = null

    // A null binder, as Robolectric may give, counts as not connected.
    override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
        service = (binder as? ServiceInterface)?.also { it.registerCallback(listener) }
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        service = null
    }
}
