/*
 * Quick Settings tile that mirrors and toggles the background service. While the tile is listening
 * it stays bound through a ServiceConnector, and status callbacks from that connection set the
 * tile state. A click reads the status from the bound service, then starts the service when it is
 * stopped or sends a close broadcast when it is started. Log, message and error callbacks are
 * ignored.
 */
package com.vellenor.bg;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.service.quicksettings.Tile;

import androidx.core.content.ContextCompat;

import app.proxy.tasks.ServiceInterface;
import app.service.CollectScopeAction;

import com.vellenor.Application;

import concurrent.CoroutineBuilders;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

import model.ServiceCommand;
import model.ServiceStatus;

import platform.AppContext;

import service.ServiceConnector;
import service.ServiceListener;

public final class TileService extends android.service.quicksettings.TileService implements ServiceListener {
    /**
     * Passes this tile both as the context to bind from and as the listener for service callbacks.
     */
    public final ServiceConnector connection = new ServiceConnector(this, this);

    @Override
    public final void onMessages(ArrayList messages) {
        Intrinsics.checkNotNullParameter(messages, "messages");
    }

    @Override
    public final void onLog(String message) {
    }

    @Override
    public final void onStatus(ServiceStatus serviceStatus) {
        Intrinsics.checkNotNullParameter(serviceStatus, "status");
        Tile qsTile = getQsTile();
        // getQsTile returns null when no tile is attached, and the update is skipped then.
        if (qsTile != null) {
            // Inactive when stopped, active when started, unavailable otherwise.
            int state;
            if (serviceStatus != ServiceStatus.Stopped) {
                state = Tile.STATE_ACTIVE;
                if (serviceStatus != ServiceStatus.Started) {
                    state = Tile.STATE_UNAVAILABLE;
                }
            } else {
                state = Tile.STATE_INACTIVE;
            }
            qsTile.setState(state);
            qsTile.updateTile();
        }
    }

    @Override
    public final void reportError(ServiceCommand serviceCommand, String message) {
        Intrinsics.checkNotNullParameter(serviceCommand, "type");
    }

    @Override
    public final void onClick() {
        ServiceStatus serviceStatus;
        ServiceInterface serviceInterface = this.connection.service;
        // When nothing is bound the status counts as Stopped; otherwise the integer from getStatus
        // indexes ServiceStatus.values(), so 0 maps to the first constant.
        if (serviceInterface == null || (serviceStatus = ServiceStatus.values()[serviceInterface.getStatus()]) == null) {
            serviceStatus = ServiceStatus.Stopped;
        }
        // Stopped starts the service and Started closes it by broadcast. Other states are
        // ignored.
        if (serviceStatus == ServiceStatus.Stopped) {
            // The start intent comes from the same builder used for binding.
            Intent intent = (Intent) CoroutineBuilders.runBlocking(new CollectScopeAction(this.connection)::run);
            Application application = AppContext.application();
            // From Android 8 (API 26) a start from the background must go through
            // startForegroundService; the return skips the plain startService call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ContextCompat.startForegroundService(application, intent);
                return;
            }
            application.startService(intent);
        } else if (serviceStatus == ServiceStatus.Started) {
            // setPackage limits the close broadcast to receivers in this app.
            AppContext.application().sendBroadcast(new Intent("com.vellenor.app.SERVICE_CLOSE").setPackage(AppContext.application().getPackageName()));
        }
    }

    @Override
    public final void onStartListening() {
        super.onStartListening();
        ServiceConnector serviceConnector = this.connection;
        // Binds each time listening starts, and onStopListening undoes it.
        Object bindIntent = CoroutineBuilders.runBlocking(new CollectScopeAction(serviceConnector)::run);
        Intrinsics.checkNotNull(bindIntent);
        serviceConnector.context.bindService((Intent) bindIntent, serviceConnector, Context.BIND_AUTO_CREATE);
    }

    @Override
    public final void onStopListening() {
        super.onStopListening();
        ServiceConnector serviceConnector = this.connection;
        try {
            // Ignores the IllegalArgumentException raised when the connection is not bound.
            serviceConnector.context.unbindService(serviceConnector);
        } catch (IllegalArgumentException ignored) {
        }
    }
}
