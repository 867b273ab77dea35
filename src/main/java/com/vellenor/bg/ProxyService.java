/*
 * Android service that hosts the Libbox core and answers its PlatformInterface callbacks. Clients
 * that bind get the ServiceController binder; onStartCommand starts the controller, and onDestroy
 * kills the box service held by that binder. Network queries from Libbox for interfaces, Wi-Fi
 * state, certificates and connection owners go to AppContext and the system managers.
 * Default-interface monitoring goes through the static listener in VpnController.
 */
package com.vellenor.bg;

import adapters.IteratorAdapter;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.Process;

import app.service.ServiceController;
import app.service.VpnController;

import io.nekohasekai.libbox.ConnectionOwner;
import io.nekohasekai.libbox.InterfaceUpdateListener;
import io.nekohasekai.libbox.LocalDNSTransport;
import io.nekohasekai.libbox.NetworkInterfaceIterator;
import io.nekohasekai.libbox.Notification;
import io.nekohasekai.libbox.PlatformInterface;
import io.nekohasekai.libbox.StringIterator;
import io.nekohasekai.libbox.TunOptions;
import io.nekohasekai.libbox.WIFIState;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.Iterator;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;

import platform.AppContext;

public final class ProxyService extends Service implements PlatformInterface {
    /**
     * Receives this service both as the context and as the platform interface.
     */
    public final ServiceController controller = new ServiceController(this, this);

    @Override
    public final void autoDetectInterfaceControl(int fd) {
    }

    @Override
    public final void clearDNSCache() {
    }

    @Override
    public final void closeDefaultInterfaceMonitor(InterfaceUpdateListener interfaceUpdateListener) {
        Intrinsics.checkNotNullParameter(interfaceUpdateListener, "listener");
        // Clears the shared listener and then passes the current default network to
        // notifyDefaultInterface, the same call startDefaultInterfaceMonitor makes after
        // installing a listener.
        VpnController.listener = null;
        VpnController.notifyDefaultInterface(VpnController.defaultNetwork);
    }

    @Override
    public final ConnectionOwner findConnectionOwner(int protocol, String sourceAddress, int sourcePort, String destinationAddress, int destinationPort) {
        Intrinsics.checkNotNullParameter(sourceAddress, "sourceAddress");
        Intrinsics.checkNotNullParameter(destinationAddress, "destinationAddress");
        try {
            // Asks the system which app owns the connection given by the protocol and both
            // endpoints; this call exists from Android 10 (API 29).
            int connectionOwnerUid = AppContext.connectivityManager().getConnectionOwnerUid(protocol, new InetSocketAddress(sourceAddress, sourcePort), new InetSocketAddress(destinationAddress, destinationPort));
            // getConnectionOwnerUid returns INVALID_UID when no owner is found, and that case
            // becomes an exception.
            if (connectionOwnerUid == Process.INVALID_UID) {
                throw new IllegalStateException("android: connection owner not found");
            }
            ConnectionOwner connectionOwner = new ConnectionOwner();
            connectionOwner.setUserId(connectionOwnerUid);
            String[] packagesForUid = AppContext.packageManager().getPackagesForUid(connectionOwnerUid);
            // Package names are attached only when the system returns a non-empty array; a shared
            // UID can yield several names.
            if (packagesForUid != null && packagesForUid.length != 0) {
                Iterator iterator = ArraysKt.asList(packagesForUid).iterator();
                connectionOwner.setAndroidPackageNames(new IteratorAdapter(iterator, 0));
            }
            return connectionOwner;
        } catch (Exception e) {
            // Any failure, including the not-found case, is printed to stderr and the same
            // exception is thrown on to the Libbox caller.
            e.printStackTrace(System.err);
            throw e;
        }
    }

    @Override
    public final NetworkInterfaceIterator getInterfaces() throws SocketException, UnknownHostException {
        return AppContext.networkInterfaces();
    }

    @Override
    public final boolean includeAllNetworks() {
        return false;
    }

    @Override
    public final LocalDNSTransport localDNSTransport() {
        // Hands Libbox the DNS transport object shared through VpnController.
        return VpnController.localDnsTransport;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        Intrinsics.checkNotNullParameter(intent, "intent");
        // Every bind returns the same binder, owned by the controller.
        return this.controller.binder;
    }

    @Override
    public final void onDestroy() {
        this.controller.binder.boxService.kill();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        this.controller.start();
        // The system does not recreate the service after killing it unless it is started again.
        return START_NOT_STICKY;
    }

    @Override
    public final int openTun(TunOptions tunOptions) {
        Intrinsics.checkNotNullParameter(tunOptions, "options");
        // Any tun request from Libbox fails with IllegalStateException, so this service never
        // hands out a tun descriptor.
        throw new IllegalStateException("invalid argument");
    }

    @Override
    public final WIFIState readWIFIState() {
        return AppContext.readWifiState();
    }

    @Override
    public final void sendNotification(Notification notification) {
        // Notifications from Libbox are accepted and dropped.
        Intrinsics.checkNotNullParameter(notification, "notification");
    }

    @Override
    public final void startDefaultInterfaceMonitor(InterfaceUpdateListener interfaceUpdateListener) {
        Intrinsics.checkNotNullParameter(interfaceUpdateListener, "listener");
        VpnController.listener = interfaceUpdateListener;
        VpnController.notifyDefaultInterface(VpnController.defaultNetwork);
    }

    @Override
    public final StringIterator systemCertificates() throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        return AppContext.systemCertificates();
    }

    @Override
    public final boolean underNetworkExtension() {
        return false;
    }

    @Override
    public final boolean useProcFS() {
        // True only below Android 10 (API 29), the level at which the getConnectionOwnerUid lookup
        // used by findConnectionOwner becomes available.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
    }

    @Override
    public final boolean usePlatformAutoDetectInterfaceControl() {
        return true;
    }
}
