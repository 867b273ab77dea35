/*
 * End-to-end checks of MainActivity, ProxyService and the channels. Each test opens the app and
 * drives it through channel calls or activity callbacks. It reads the outcome from the streams,
 * the saved preferences, the controller's status or the running core. Waits go through await, so a
 * failed wait shows up as the next assertion failing.
 */
package com.vellenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.proxy.tasks.PreferencesStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import model.ServiceCommand;
import model.ServiceStatus;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVpnService;

public class MainActivityTest extends AppTestBase {
    private ServiceStatus status() {
        // Reads the controller inside the ProxyService that open built, the same one the app binds
        // to.
        return service.get().controller.getStatus();
    }

    private boolean started() {
        // True once the controller reports Started within await's limit, false on timeout.
        return await(() -> status() == ServiceStatus.Started);
    }

    @Test
    public void openingTheAppAddsThePluginsAndRegistersTheLauncher() {
        open();
        for (String name : new String[]{"method", "apps", "platform", "settings"}) {
            assertNotNull(name, engine.channel("com.vellenor.app/" + name).methodHandler);
        }
        for (String name : new String[]{"status", "logs", "alerts"}) {
            assertNotNull(name, engine.channel("com.vellenor.app/" + name).streamHandler);
        }
        assertEquals("not implemented", call("platform", "anything", null));
        assertEquals("not implemented", call("method", "anything", null));
        // A launcher under the first request key shows the activity registered one during setup.
        assertTrue(activity.resultRegistry.containers.containsKey("activity_rq#0"));
    }

    @Test
    public void streamsSendStatusLogAndAlerts() {
        open();
        List<Object> status = listen("status");
        List<Object> logs = listen("logs");
        List<Object> alerts = listen("alerts");
        // The status stream sends the current Stopped as soon as it is listened to; the wait lets
        // that first event arrive.
        await(() -> status.size() == 1);
        activity.onStatus(ServiceStatus.Started);
        activity.onMessages(new ArrayList<>(List.of("a", "b")));
        activity.onLog("c");
        activity.reportError(ServiceCommand.StartService, "bad");
        await(() -> alerts.size() == 1 && logs.size() == 2);
        assertEquals(List.of("Stopped", "Started"), status);
        // onMessages replaces the log, so the list arrives whole; onLog appends, so only "c"
        // arrives.
        assertEquals(List.of(List.of("a", "b"), "c"), logs);
        assertEquals(Map.of("type", "StartService", "message", "bad"), alerts.get(0));
        engine.channel("com.vellenor.app/status").streamHandler.onCancel(null);
        // After cancel, the Stopped change reaches nobody, so the status list keeps its two
        // entries.
        activity.onStatus(ServiceStatus.Stopped);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(2, status.size());
    }

    @Test
    public void theLogKeepsAtMost301Lines() {
        open();
        for (int i = 0; i < 305; i++) {
            activity.onLog("line " + i);
        }
        assertEquals(301, activity.messages.size());
        assertEquals("line 4", activity.messages.getFirst());
    }

    @Test
    public void startRunsTheServiceWithTheSavedProfile() {
        open();
        saveProfile(PROFILE);
        // start answers true before the service runs, so the state is read only after waiting.
        assertEquals(true, call("method", "start", null));
        assertTrue(started());
        // The controller reaches Started first; the activity's state follows through its listener
        // and needs its own wait.
        await(() -> activity.statusState.getValue() == ServiceStatus.Started);
        assertEquals(ServiceStatus.Started, activity.statusState.getValue());
        call("method", "stop", null);
        assertTrue(await(() -> activity.statusState.getValue() == ServiceStatus.Stopped));
    }

    @Test
    public void vpnConsentGrantedStartsAndRefusedAlerts() {
        open();
        saveProfile(PROFILE);
        List<Object> alerts = listen("alerts");
        ShadowActivity shadow = shadowOf(activity);
        // The first round is refused and the second granted; each time prepare returns a consent
        // intent, which the activity launches for a result.
        for (int result : new int[]{Activity.RESULT_CANCELED, Activity.RESULT_OK}) {
            ShadowVpnService.setPrepareResult(new Intent("consent"));
            call("method", "start", null);
            assertTrue(await(() -> shadow.peekNextStartedActivityForResult() != null));
            Intent consent = shadow.getNextStartedActivityForResult().intent;
            // Cleared before answering, so the granted round's renewed checks pass VPN consent and
            // the service starts.
            ShadowVpnService.setPrepareResult(null);
            shadow.receiveResult(consent, result, null);
        }
        assertTrue(started());
        // The refused round is the one that raised the first alert.
        assertEquals("RequestVPNPermission", ((Map<?, ?>) alerts.get(0)).get("type"));
    }

    @Test
    public void notificationPermissionGrantedStartsAndDeniedAlerts() {
        open();
        saveProfile(PROFILE);
        NotificationManager notifications = (NotificationManager) Application.notificationManagerProvider.getValue();
        // With notifications off, start must ask for the permission, under request code 1010.
        shadowOf(notifications).setNotificationsEnabled(false);
        List<Object> alerts = listen("alerts");
        call("method", "start", null);
        assertEquals(1010, shadowOf(activity).getLastRequestedPermission().requestCode);
        String[] asked = {"android.permission.POST_NOTIFICATIONS"};
        // An empty result array, as Android sends for an interrupted request, comes before the
        // denial.
        activity.onRequestPermissionsResult(1010, asked, new int[0]);
        activity.onRequestPermissionsResult(1010, asked, new int[]{PackageManager.PERMISSION_DENIED});
        await(() -> alerts.size() == 1);
        assertEquals("RequestNotificationPermission", ((Map<?, ?>) alerts.get(0)).get("type"));
        // A denial leaves the service stopped.
        assertEquals(ServiceStatus.Stopped, status());
        shadowOf(notifications).setNotificationsEnabled(true);
        // Once notifications are on, a grant carries the start through VPN consent, which open set
        // as already given, to Started.
        activity.onRequestPermissionsResult(1010, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(started());
    }

    @Test
    public void restartSavesTheProfileAndReloadsOnlyARunningService() {
        open();
        String other = "{\"outbounds\":[{\"type\":\"urltest\",\"tag\":\"auto\"}]}";
        assertEquals(true, call("method", "restart", Map.of("config", PROFILE, "name", "Home")));
        assertEquals(PROFILE, PreferencesStore.INSTANCE.getPreferences().getString("flutter.active_config", null));
        // Restart saves the profile, but a stopped service stays stopped.
        assertEquals(ServiceStatus.Stopped, status());
        call("method", "start", null);
        assertTrue(started());
        await(() -> activity.statusState.getValue() == ServiceStatus.Started);
        assertEquals(true, call("method", "restart", Map.of("config", other, "name", "Other")));
        // Only the new profile has a group tagged auto, so a passing URL test there shows the
        // running core reloaded; the call repeats until it passes.
        assertTrue(await(() -> call("method", "url_test", Map.of("groupTag", "auto")).equals(true)));
        assertEquals("Other", PreferencesStore.INSTANCE.getPreferences().getString("flutter.active_profile_name", null));
    }

    @Test
    public void selectOutboundAndUrlTestReachTheCore() {
        open();
        // Before any start the core is not running, so the URL test fails.
        assertEquals("error URL_TEST_ERROR: service not running", call("method", "url_test", Map.of("groupTag", "proxy")));
        saveProfile(PROFILE);
        call("method", "start", null);
        assertTrue(started());
        assertEquals(true, call("method", "select_outbound", Map.of("groupTag", "proxy", "outboundTag", "direct")));
        // The running core now has direct selected in the proxy group.
        assertEquals("direct", io.nekohasekai.libbox.Libbox.getRunning().selected.get("proxy"));
        // direct is a plain outbound, not a selector, so nothing can be selected in it.
        assertEquals("error SELECT_OUTBOUND_ERROR: outbound is not a selector: direct", call("method", "select_outbound", Map.of("groupTag", "direct", "outboundTag", "proxy")));
        assertEquals(true, call("method", "url_test", Map.of("groupTag", "proxy")));
        assertEquals("error URL_TEST_ERROR: outbound not found: none", call("method", "url_test", Map.of("groupTag", "none")));
    }

    @Test
    public void installedPackagesAreListedAsJson() {
        open();
        PackageManager packages = (PackageManager) Application.packageManagerProvider.getValue();
        install(packages, "com.b", "Beta", true, 0);
        install(packages, "com.a", "Alpha", true, ApplicationInfo.FLAG_SYSTEM);
        install(packages, "com.z", "Zulu", true, 0);
        install(packages, "com.offline", "Offline", false, 0);
        install(packages, app.getPackageName(), "Self", true, 0);
        // com.offline, which lacks INTERNET, and the app's own package are left out; the
        // non-system apps come before the system one.
        assertEquals("[{\"packageName\":\"com.b\",\"name\":\"Beta\",\"system\":false},{\"packageName\":\"com.z\",\"name\":\"Zulu\",\"system\":false},"
                + "{\"packageName\":\"com.a\",\"name\":\"Alpha\",\"system\":true}]", call("apps", "get_installed_packages", null));
    }

    private void install(PackageManager packages, String name, String label, boolean internet, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        // A GET_PERMISSIONS query returns these requested permissions; null means the app asks for
        // none.
        info.requestedPermissions = internet ? new String[]{"android.permission.INTERNET"} : null;
        shadowOf(packages).installPackage(info);
    }
}
