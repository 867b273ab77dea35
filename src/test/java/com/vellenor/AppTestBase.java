/*
 * Test harness that plays both ends around a real MainActivity. open builds ProxyService and makes
 * it the bind target before the activity is set up; tests then act as the Dart end by calling
 * handlers on the engine's channels. await stands in for the event loop by running main-looper
 * tasks and delivering started-service intents while it polls. Tests call open first, and the
 * service is destroyed after each test.
 */
package com.vellenor;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import app.proxy.tasks.PreferencesStore;

import com.vellenor.bg.ProxyService;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowVpnService;

// Android's part (the bound ProxyService, the started intents) and the Dart side's part (channel calls).
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * A selector tagged proxy that holds direct, plus the direct outbound; tests select and
     * URL-test through it.
     */
    public static final String PROFILE = "{\"outbounds\":[{\"type\":\"selector\",\"tag\":\"proxy\",\"outbounds\":[\"direct\"]},{\"type\":\"direct\",\"tag\":\"direct\"}]}";
    protected Application app = (Application) RuntimeEnvironment.getApplication();
    protected ServiceController<ProxyService> service;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected FlutterEngine engine;

    protected void open() {
        // A null prepare result means VPN consent is already given, so starts skip the consent
        // screen unless a test sets one.
        ShadowVpnService.setPrepareResult(null);
        service = Robolectric.buildService(ProxyService.class).create();
        // Any bind to ProxyService gets this instance's binder, so tests and the bound client read
        // one controller.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ProxyService.class), service.get().onBind(new Intent()));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        engine = activity.engine;
        // Drops one started-service intent queued during setup, if any, so await does not deliver
        // it.
        shadowOf(app).getNextStartedService();
    }

    @After
    public void stopService() {
        if (service != null) {
            service.destroy();
        }
    }

    protected void saveProfile(String config) {
        // commit writes synchronously, so a start right after it reads this profile.
        PreferencesStore.INSTANCE.getPreferences().edit().putString("flutter.active_config", config).putString("flutter.active_profile_name", "Home").commit();
    }

    protected List<Object> listen(String channel) {
        List<Object> events = new ArrayList<>();
        engine.channel("com.vellenor.app/" + channel).streamHandler.onListen(null, events::add);
        return events;
    }

    // The answer: a value, "error CODE: message", or "not implemented".
    protected Object call(String channel, String method, Object arguments) {
        // Slot 0 holds the answer and slot 1 whether any came; an array is used because the
        // callback can only capture effectively final locals.
        Object[] answer = {null, false};
        engine.channel("com.vellenor.app/" + channel).methodHandler.onMethodCall(new MethodCall(method, arguments), new MethodChannel.Result() {
            public void success(Object result) {
                answer[0] = result;
                answer[1] = true;
            }

            public void error(String code, String message, Object details) {
                answer[0] = "error " + code + ": " + message;
                answer[1] = true;
            }

            public void notImplemented() {
                answer[0] = "not implemented";
                answer[1] = true;
            }
        });
        // If no answer comes within await's rounds, the result is null.
        await(() -> (Boolean) answer[1]);
        return answer[0];
    }

    // Runs main-looper work and the started ProxyService intents until the condition holds, a few seconds at most.
    protected boolean await(BooleanSupplier condition) {
        // Up to 100 rounds with a 30 ms sleep each, so about three seconds plus the work; the
        // condition is checked before each round and once more at the end.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started;
            // Robolectric only records started services, so each one is run through onStartCommand
            // here.
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                service.withIntent(started).startCommand(0, 1);
            }
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return condition.getAsBoolean();
    }
}
