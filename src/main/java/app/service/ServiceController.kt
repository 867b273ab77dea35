/*
 * Owns the core's lifecycle inside ProxyService. start posts the foreground notification,
 * registers the close/reload receiver and the default-network callback, then builds the core from
 * the saved config; stop undoes each of these. Status moves Stopped, Starting, Started, Stopping
 * and back to Stopped. Every change and alert also becomes a log line, and all of it goes to every
 * listener that ServiceBinder lets a bound client add.
 */
package app.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Binder
import android.os.Build
import app.proxy.tasks.PreferencesStore
import app.proxy.tasks.ServiceInterface
import com.vellenor.Application
import io.nekohasekai.libbox.BoxService
import io.nekohasekai.libbox.Libbox
import io.nekohasekai.libbox.PlatformInterface
import model.ServiceCommand
import model.ServiceStatus
import platform.AppContext
import service.ServiceListener

// Runs the core for ProxyService and tells every registered listener its status, log and alerts.
class ServiceController(private val service: Service, private val platform: PlatformInterface) {
    /**
     * Handed out on bind; it keeps a reference back to this controller.
     */
    @JvmField val binder = ServiceBinder(this)
    /**
     * Readable from outside but changed only through setStatus, so each change is logged and sent
     * to listeners.
     */
    var status = ServiceStatus.Stopped
        private set
    private val listeners = ArrayList<ServiceListener>()
    /**
     * Every line since this controller was created; register hands each new listener a copy.
     */
    private val log = ArrayList<String>()
    private var box: BoxService? = null

    /**
     * A close request always stops and ends the service. The only other action in the filter is
     * reload, and it rebuilds the core from the current saved config only while Started, so a
     * reload during Starting or Stopping is ignored.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == ACTION_CLOSE) {
                stop(true)
            } else if (status == ServiceStatus.Started) {
                // The old core is closed before startCore builds a new one; if the new config is
                // empty or fails to start, startCore stops the whole service.
                box?.close()
                startCore()
            }
        }
    }

    /**
     * The current status and a log snapshot go out at once, so a listener added mid-run starts in
     * step; later lines arrive one by one through onLog.
     */
    fun register(listener: ServiceListener) {
        listeners.add(listener)
        listener.onStatus(status)
        listener.onMessages(ArrayList(log))
    }

    fun start() {
        // A second start while starting, running or stopping does nothing.
        if (status != ServiceStatus.Stopped) return
        val manager = Application.notificationManagerProvider.value as NotificationManager
        // Android keeps an existing channel with the same id, so repeating this on every start
        // adds none.
        manager.createNotificationChannel(NotificationChannel("service", "Service", NotificationManager.IMPORTANCE_LOW))
        val name = PreferencesStore.getPreferences().getString("flutter.active_profile_name", "")
        // The notification is titled with the saved profile name, or is empty when none is saved.
        service.startForeground(1, Notification.Builder(service, "service").setContentTitle(name).setSmallIcon(android.R.drawable.stat_sys_download).build())
        setStatus(ServiceStatus.Starting)
        val filter = IntentFilter(ACTION_CLOSE).apply { addAction(ACTION_RELOAD) }
        // On TIRAMISU and later, a runtime receiver must state whether it is exported. Here it is
        // not exported, so only broadcasts from this app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) service.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED) else service.registerReceiver(receiver, filter)
        // The callback feeds VpnController, which passes the current default interface on to the
        // core's listener.
        AppContext.connectivityManager().registerDefaultNetworkCallback(VpnController.networkCallback)
        startCore()
    }

    private fun startCore() {
        // The config is read fresh each time, so a reload picks up whatever was saved last; a
        // missing key becomes empty.
        val config = PreferencesStore.getPreferences().getString("flutter.active_config", null).orEmpty()
        // With an empty config the status goes Starting, then Stopping, then Stopped, after an
        // EmptyConfiguration alert.
        if (config.isEmpty()) {
            alert(ServiceCommand.EmptyConfiguration, null)
            stop(true)
            return
        }
        try {
            // The core is kept only if start returns. Any exception clears it, reports
            // StartService with the exception's message, and stops the service.
            box = Libbox.newService(config, platform).also { it.start() }
        } catch (e: Exception) {
            box = null
            alert(ServiceCommand.StartService, e.message)
            stop(true)
            return
        }
        // Reached on the first start and on every reload. A reload logs and sends Started again,
        // although the status does not change.
        setStatus(ServiceStatus.Started)
    }

    /**
     * Tears down like a close but does not call stopSelf.
     */
    fun kill() = stop(false)

    private fun stop(stopSelf: Boolean) {
        // A second stop is a no-op, so a close after a failed start, or kill after a close, does
        // nothing.
        if (status == ServiceStatus.Stopped) return
        // Stopping is announced before teardown, and the core closes before the receiver and
        // network callback are removed. Stopped is announced last, after the foreground
        // notification is gone.
        setStatus(ServiceStatus.Stopping)
        box?.close()
        box = null
        service.unregisterReceiver(receiver)
        AppContext.connectivityManager().unregisterNetworkCallback(VpnController.networkCallback)
        service.stopForeground(Service.STOP_FOREGROUND_REMOVE)
        if (stopSelf) service.stopSelf()
        setStatus(ServiceStatus.Stopped)
    }

    private fun setStatus(status: ServiceStatus) {
        // The log line goes out before onStatus, so listeners see "Status: Started" in the log
        // before the change itself.
        this.status = status
        addLog("Status: $status")
        listeners.forEach { it.onStatus(status) }
    }

    private fun alert(type: ServiceCommand, message: String?) {
        // With no message the trailing space is trimmed, giving "Alert: EmptyConfiguration"; the
        // message "bad" gives "Alert: StartService bad".
        addLog("Alert: $type ${message.orEmpty()}".trim())
        listeners.forEach { it.reportError(type, message) }
    }

    private fun addLog(line: String) {
        log.add(line)
        listeners.forEach { it.onLog(line) }
    }

    companion object {
        /**
         * Both actions match the receiver that start registers; MethodHandler and
         * ProfileRestartBlock send them with the package set to this app.
         */
        const val ACTION_CLOSE = "com.vellenor.app.SERVICE_CLOSE"
        const val ACTION_RELOAD = "com.vellenor.app.SERVICE_RELOAD"
    }
}

/**
 * getStatus returns the enum ordinal, so Stopped is 0, Starting 1, Started 2 and Stopping 3;
 * reordering ServiceStatus changes these numbers.
 */
class ServiceBinder(@JvmField val boxService: ServiceController) : Binder(), ServiceInterface {
    override fun getStatus() = boxService.status.ordinal

    override fun registerCallback(listener: ServiceListener) = boxService.register(listener)
}
