/*
 * Flutter activity that binds to the background service through a ServiceConnector and exposes its
 * state to Dart through the platform handlers added in configureFlutterEngine. As a
 * ServiceListener it receives service callbacks: log lines go into the messages buffer and notify
 * resultCallback, while status and error events go into the statusState and eventState flows. The
 * constructor registers permissionLauncher by hand, which has to happen before the activity
 * reaches STARTED. The service is bound in configureFlutterEngine and unbound in onDestroy.
 */
package com.vellenor;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.ActivityResultRegistry;
import androidx.activity.result.LifecycleContainer;
import androidx.activity.result.RegistrationObserver;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.lifecycle.LifecycleRegistry;

import app.proxy.tasks.AppRepository;
import app.proxy.tasks.VpnServiceStarter;
import app.service.CollectScopeAction;

import channels.AlertHandler;
import channels.LogHandler;
import channels.MessageCallback;
import channels.MethodHandler;
import channels.PlatformHandler;
import channels.ServiceEvent;
import channels.SettingsHandler;
import channels.StatusHandler;

import concurrent.CoroutineBuilders;

import embedding.PermissionResultCallback;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.android.FlutterActivityAndFragmentDelegate;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.embedding.engine.plugins.util.GeneratedPluginRegister;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

import model.ServiceCommand;
import model.ServiceStatus;

import service.PermissionRequests;
import service.ServiceConnector;
import service.ServiceListener;

import util.CoroutineUtils;

public final class MainActivity extends FlutterActivity implements ServiceListener {
    public static MainActivity instance;
    public final ServiceConnector serviceConnection = new ServiceConnector(this, this);
    /**
     * Log lines for Dart; onMessages replaces the whole list and onLog appends one line at a time.
     */
    public final LinkedList messages = new LinkedList();
    /**
     * Starts as Stopped and changes only through onStatus; as a StateFlow, setting the value it
     * already holds emits nothing.
     */
    public final MutableStateFlow statusState = StateFlowKt.MutableStateFlow(ServiceStatus.Stopped);
    /**
     * Null until the first reportError call.
     */
    public final MutableStateFlow eventState = StateFlowKt.MutableStateFlow(null);
    public final ActivityResultLauncher permissionLauncher;
    /**
     * Optional; while it is null, log updates are stored without notifying anyone.
     */
    public MessageCallback resultCallback;

    /**
     * Does by hand what registerForActivityResult does: it reserves a numbered key, attaches a
     * RegistrationObserver to the activity lifecycle and builds the launcher for that key. Running
     * in the constructor keeps the lifecycle below STARTED, which the check below requires.
     */
    public MainActivity() {
        ActivityResultContracts.StartActivityForResult contract = new ActivityResultContracts.StartActivityForResult();
        PermissionResultCallback callback = new PermissionResultCallback(this);
        ActivityResultRegistry registry = this.resultRegistry;
        Intrinsics.checkNotNullParameter(registry, "registry");
        // Keys look like activity_rq#0 or activity_rq#1, taking the next value from the shared
        // counter so that each registration gets its own key.
        String key = "activity_rq#".concat(String.valueOf(this.nextRequestCode.getAndIncrement()));
        Intrinsics.checkNotNullParameter(key, "key");
        LifecycleRegistry lifecycle = this.lifecycleRegistry;
        Lifecycle.State state = lifecycle.getCurrentState();
        if (state.compareTo(Lifecycle.State.STARTED) >= 0) {
            throw new IllegalStateException("LifecycleOwner " + this + " is attempting to register while current state is " + state + ". LifecycleOwners must call register before they are STARTED.");
        }
        registry.reserveKey(key);
        LinkedHashMap containers = registry.containers;
        LifecycleContainer container = (LifecycleContainer) containers.get(key);
        // Reuses the container already stored for this key, otherwise creates one bound to this
        // lifecycle.
        if (container == null) {
            container = new LifecycleContainer(lifecycle);
        }
        RegistrationObserver observer = new RegistrationObserver(registry, key, callback, contract);
        container.lifecycle.addObserver(observer);
        container.observers.add(observer);
        containers.put(key, container);
        this.permissionLauncher = new ActivityResultLauncher(registry, key, contract);
    }

    @Override
    public final void onMessages(ArrayList messages) {
        Intrinsics.checkNotNullParameter(messages, "messages");
        LinkedList linkedList = this.messages;
        // The old list is dropped entirely, so the buffer mirrors the batch that was sent.
        linkedList.clear();
        linkedList.addAll(messages);
        MessageCallback callback = this.resultCallback;
        if (callback != null) {
            // TRUE tells the callback the whole list changed; onLog passes FALSE for a single
            // appended line.
            callback.onUpdate(Boolean.TRUE);
        }
    }

    @Override
    public final void onLog(String message) {
        LinkedList linkedList = this.messages;
        // Once the size exceeds 300, one oldest line is dropped before appending, so appends alone
        // hold it at 301 lines: at 300 the new line makes 301, and at 301 one is removed first.
        if (linkedList.size() > 300) {
            linkedList.removeFirst();
        }
        // A null message is stored as an empty string, so the list holds no nulls.
        linkedList.addLast(message == null ? "" : message);
        MessageCallback callback = this.resultCallback;
        if (callback != null) {
            callback.onUpdate(Boolean.FALSE);
        }
    }

    @Override
    public final void onStatus(ServiceStatus serviceStatus) {
        Intrinsics.checkNotNullParameter(serviceStatus, "status");
        this.statusState.setValue(serviceStatus);
    }

    @Override
    public final void configureFlutterEngine(FlutterEngine flutterEngine) {
        Intrinsics.checkNotNullParameter(flutterEngine, "flutterEngine");
        FlutterActivityAndFragmentDelegate activityDelegate = this.delegate;
        // Generated plugins are registered only when there is no delegate or the engine was not
        // provided by the host.
        if (activityDelegate == null || !activityDelegate.host.engineProvidedByHost) {
            GeneratedPluginRegister.registerGeneratedPlugins(flutterEngine);
        }
        instance = this;
        ServiceConnector serviceConnector = this.serviceConnection;
        Context context = serviceConnector.context;
        // Drops any earlier binding first; unbindService throws IllegalArgumentException when this
        // connection is not bound, and that is ignored.
        try {
            context.unbindService(serviceConnector);
        } catch (IllegalArgumentException ignored) {
        }
        // The bind intent is built synchronously on this thread.
        Object bindIntent = CoroutineBuilders.runBlocking(new CollectScopeAction(serviceConnector)::run);
        Intrinsics.checkNotNull(bindIntent);
        // BIND_AUTO_CREATE creates the service if it is not already running.
        context.bindService((Intent) bindIntent, serviceConnector, Context.BIND_AUTO_CREATE);
        // Four of the handlers receive the activity's lifecycle scope, which is cancelled when the
        // activity is destroyed.
        MethodHandler methodHandler = new MethodHandler(LifecycleOwnerKt.getLifecycleScope(this));
        PluginRegistry plugins = flutterEngine.getPlugins();
        plugins.add(methodHandler);
        plugins.add(new AppRepository());
        plugins.add(new PlatformHandler());
        plugins.add(new SettingsHandler());
        plugins.add(new StatusHandler(LifecycleOwnerKt.getLifecycleScope(this)));
        plugins.add(new LogHandler(LifecycleOwnerKt.getLifecycleScope(this)));
        plugins.add(new AlertHandler(LifecycleOwnerKt.getLifecycleScope(this)));
    }

    @Override
    public final void reportError(ServiceCommand serviceCommand, String message) {
        Intrinsics.checkNotNullParameter(serviceCommand, "type");
        ServiceEvent event = new ServiceEvent(serviceCommand, message);
        this.eventState.setValue(event);
    }

    @Override
    public final void onDestroy() {
        ServiceConnector serviceConnector = this.serviceConnection;
        // Unbinding when no binding exists throws IllegalArgumentException, which is ignored so
        // destruction goes on.
        try {
            serviceConnector.context.unbindService(serviceConnector);
        } catch (IllegalArgumentException ignored) {
        }
        super.onDestroy();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Intrinsics.checkNotNullParameter(permissions, "permissions");
        Intrinsics.checkNotNullParameter(grantResults, "grantResults");
        // The code is the one used in requestNotificationPermission. An empty result array
        // counts as denied.
        if (requestCode == PermissionRequests.NOTIFICATION_CODE) {
            if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestNotificationPermission();
            } else {
                reportError(ServiceCommand.RequestNotificationPermission, null);
            }
        }
        // Every request code, this one included, is still passed to the base class.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    // Starts the service once notifications are allowed; on Android 13+ asks for the permission first.
    public final void requestNotificationPermission() {
        int sdkInt = Build.VERSION.SDK_INT;
        // True below Android 13 (API 33), where POST_NOTIFICATIONS is not a runtime permission, or
        // on 13 and later when notifications are already enabled; for example SDK 34 with
        // notifications off takes the request branch.
        if ((sdkInt >= Build.VERSION_CODES.TIRAMISU ? ((NotificationManager) Application.notificationManagerProvider.getValue()).areNotificationsEnabled() : false) || sdkInt < Build.VERSION_CODES.TIRAMISU) {
            // Runs on the IO dispatcher in the lifecycle scope, so the start work stays off the
            // main thread and is cancelled with the activity.
            CoroutineBuilders.launch(LifecycleOwnerKt.getLifecycleScope(this), Dispatchers.getIO(), new VpnServiceStarter(this)::run);
        } else {
            // The same code routes the answer back through onRequestPermissionsResult, which
            // calls this method again after a grant.
            CoroutineUtils.requestPermissions(this, new String[]{"android.permission.POST_NOTIFICATIONS"}, PermissionRequests.NOTIFICATION_CODE);
        }
    }
}
