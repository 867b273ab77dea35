package com.vellenor;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.vellenor.bg.ProxyService;

import engine.EngineHandle;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowVpnService;

/**
 * The start: run as `mvn -q test -Dtest=Launch -Dprofile=FILE`. Opens the app under Robolectric, does
 * Android's part for ProxyService and the Dart screen's part on the channels, and prints what arrives.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    private ServiceController<ProxyService> service;

    @Test
    public void run() throws Exception {
        Application app = (Application) RuntimeEnvironment.getApplication();
        // The user gave the VPN consent before.
        ShadowVpnService.setPrepareResult(null);
        service = Robolectric.buildService(ProxyService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ProxyService.class), service.get().onBind(new Intent()));
        EngineHandle engine = Robolectric.buildActivity(MainActivity.class).setup().get().engine;
        // Robolectric records the bind as a start too: that one is not run.
        shadowOf(app).getNextStartedService();
        for (String name : new String[]{"status", "logs", "alerts"}) {
            engine.channel("com.vellenor.app/" + name).streamHandler.onListen(null, event -> System.out.println(name + ": " + event));
        }
        settle();
        String profile = System.getProperty("profile");
        if (profile != null) {
            File file = new File(profile);
            call(engine, "restart", Map.of("config", Files.readString(file.toPath()), "name", file.getName()));
            call(engine, "start", null);
            call(engine, "stop", null);
        }
    }

    private void call(EngineHandle engine, String method, Object arguments) {
        engine.channel("com.vellenor.app/method").methodHandler.onMethodCall(new A.c_2(method, arguments), new Q0.k_2() {
            public void c(Object result) {
                System.out.println(method + " -> " + result);
            }

            public void a(String code, String message, Object details) {
                System.out.println(method + " -> error " + code + ": " + message);
            }

            public void b() {
                System.out.println(method + " -> not implemented");
            }
        });
        settle();
    }

    // Runs main-looper work and the services that were started, while background work comes in.
    private void settle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started;
            while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                service.withIntent(started).startCommand(0, 1);
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
