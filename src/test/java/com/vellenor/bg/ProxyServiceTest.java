package com.vellenor.bg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.service.quicksettings.Tile;

import com.vellenor.AppTestBase;
import com.vellenor.Application;

import io.nekohasekai.libbox.ConnectionOwner;
import io.nekohasekai.libbox.Libbox;
import io.nekohasekai.libbox.StringIterator;

import java.net.InetSocketAddress;

import java.util.ArrayList;
import java.util.List;

import model.ServiceCommand;
import model.ServiceStatus;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowWifiInfo;

import service.ServiceConnector;
import service.ServiceListener;

public class ProxyServiceTest extends AppTestBase {
    /**
     * Keeps status names, message batches and error reports as strings in arrival order; log lines
     * are dropped, so the asserted lists hold only those three kinds.
     */
    static class Recorder implements ServiceListener {
        final List<String> events = new ArrayList<>();

        /**
         * A whole batch becomes one entry, rendered by the list's toString, e.g. "messages
         * [Status: Starting, Status: Started]" when a late listener joins a started service.
         */
        public void onMessages(ArrayList<?> messages) {
            events.add("messages " + messages);
        }

        public void onLog(String message) {
        }

        public void onStatus(ServiceStatus status) {
            events.add(status.name());
        }

        public void reportError(ServiceCommand type, String message) {
            // String concatenation turns a null message into the text null, which is why an empty
            // profile records "EmptyConfiguration null".
            events.add(type + " " + message);
        }
    }

    private final Recorder recorder = new Recorder();

    /**
     * The recorder is registered before startCommand so it sees the whole start: registration
     * itself gives the current status and the message batch ("Stopped", "messages []"), and the
     * start command then adds "Starting" and either "Started" or an error.
     */
    private ProxyService start(String config) {
        saveProfile(config);
        service = Robolectric.buildService(ProxyService.class).create();
        service.get().controller.binder.registerCallback(recorder);
        service.startCommand(0, 1);
        return service.get();
    }

    /**
     * The intent is limited to this app's package, and the main looper is drained so the receiver
     * has acted before the next assertion.
     */
    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theProfileRunsUntilClosed() {
        ProxyService proxy = start(PROFILE);
        assertEquals(List.of("Stopped", "messages []", "Starting", "Started"), recorder.events);
        assertEquals("Home", shadowOf(proxy).getLastForegroundNotification().extras.getString("android.title"));
        // A non-null running box means the core was started.
        assertTrue(Libbox.getRunning() != null);
        Recorder late = new Recorder();
        proxy.controller.binder.registerCallback(late);
        // A listener added later gets only the current status and then the buffered status
        // messages in one batch, not the earlier events one by one.
        assertEquals(List.of("Started", "messages [Status: Starting, Status: Started]"), late.events);
        // Closing must stop the service by itself, leave the foreground, close the box and drop
        // its network callbacks.
        broadcast("com.vellenor.app.SERVICE_CLOSE");
        assertEquals(ServiceStatus.Stopped, proxy.controller.getStatus());
        assertTrue(shadowOf(proxy).isStoppedBySelf());
        assertTrue(shadowOf(proxy).isForegroundStopped());
        assertNull(Libbox.getRunning());
        // No network callback may remain, so closing must also have ended the default interface
        // monitor.
        assertTrue(shadowOf((ConnectivityManager) Application.connectivityManagerProvider.getValue()).getNetworkCallbacks().isEmpty());
    }

    @Test
    public void destroyingKillsTheCoreWithoutStopSelf() {
        ProxyService proxy = start(PROFILE);
        // Destroying without a close broadcast still ends the core, but through destroy, so
        // stopSelf is never called.
        service.destroy();
        assertEquals(ServiceStatus.Stopped, proxy.controller.getStatus());
        assertNull(Libbox.getRunning());
        assertTrue(!shadowOf(proxy).isStoppedBySelf());
        // A close broadcast after destroy adds nothing: the list ends with the Stopping and
        // Stopped that destroy produced.
        broadcast("com.vellenor.app.SERVICE_CLOSE");
        assertEquals(List.of("Stopped", "messages []", "Starting", "Started", "Stopping", "Stopped"), recorder.events);
    }

    @Test
    public void anEmptyProfileOrAFailingCoreAlertsAndStops() {
        // An empty profile is reported as EmptyConfiguration with no message, after which the
        // service stops itself.
        ProxyService proxy = start("");
        assertEquals(List.of("Stopped", "messages []", "Starting", "EmptyConfiguration null", "Stopping", "Stopped"), recorder.events);
        assertTrue(shadowOf(proxy).isStoppedBySelf());
        // The events are cleared so that the second start's entries can be indexed from 0.
        recorder.events.clear();
        // A JSON array is not an empty profile, so it passes the EmptyConfiguration check and
        // fails as StartService instead.
        start("[]");
        // Index 3 is the entry after the registration pair and Starting; the split keeps only the
        // error type, since the message text follows it.
        assertEquals("StartService", recorder.events.get(3).split(" ")[0]);
        assertEquals(ServiceStatus.Stopped, service.get().controller.getStatus());
    }

    @Test
    public void reloadAndANewPackageRestartTheCoreWithTheSavedProfile() {
        start(PROFILE);
        Object first = Libbox.getRunning();
        // The newly saved profile has a urltest group tagged auto, which the reload must pick up.
        saveProfile("{\"outbounds\":[{\"type\":\"urltest\",\"tag\":\"auto\"}]}");
        broadcast("com.vellenor.app.SERVICE_RELOAD");
        Object second = Libbox.getRunning();
        assertTrue(first != second && second != null);
        // urlTest throws unless the running box has an outbound tagged auto, so passing shows the
        // reloaded box parsed the newly saved profile.
        Libbox.newStandaloneCommandClient().urlTest("auto");
        // The package-added broadcast carries a package URI and no package restriction; it must
        // also restart the core, giving a third box.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example")));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Libbox.getRunning() != second && Libbox.getRunning() != null);
    }

    @Test
    public void aConnectorRegistersOnBind() {
        ProxyService proxy = start(PROFILE);
        ServiceConnector connector = new ServiceConnector(app, recorder);
        // The binder from onBind is handed to the connector as if Android had connected it.
        connector.onServiceConnected(null, proxy.onBind(new Intent()));
        assertEquals(2, connector.service.getStatus());
        // Connecting registers the recorder again, which replays the current status and then the
        // message batch, so Started is the second-to-last entry.
        assertEquals("Started", recorder.events.get(recorder.events.size() - 2));
        connector.onServiceDisconnected(null);
        assertNull(connector.service);
        // A null binder leaves the connector without a service.
        connector.onServiceConnected(null, null);
        assertNull(connector.service);
    }

    @Test
    public void theDefaultInterfaceMonitorFollowsTheDefaultNetwork() throws Exception {
        ProxyService proxy = start(PROFILE);
        ConnectivityManager connectivity = (ConnectivityManager) Application.connectivityManagerProvider.getValue();
        // Network id 7 is given link properties naming lo, whose real index the assertion looks up
        // through java.net.
        Network network = ShadowNetwork.newInstance(7);
        LinkProperties properties = new LinkProperties();
        properties.setInterfaceName("lo");
        shadowOf(connectivity).setLinkProperties(network, properties);
        List<String> updates = new ArrayList<>();
        // The monitor is started directly with a listener that records each update as "name
        // index".
        proxy.startDefaultInterfaceMonitor((name, index) -> updates.add(name + " " + index));
        // Every registered callback is driven, including the one the running box's own monitor
        // added.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onAvailable(network);
            callback.onLost(network);
        }
        int lo = java.net.NetworkInterface.getByName("lo").getIndex();
        // Only the last three updates are checked: an empty name with index -1 from starting, "lo"
        // with its index on available (e.g. "lo 1" if lo's index is 1), then the empty name and -1
        // again on lost.
        assertEquals(List.of(" -1", "lo " + lo, " -1"), updates.subList(updates.size() - 3, updates.size()));
    }

    @Test
    public void platformCallsAnswerTheCore() throws Exception {
        // A service built with new and never started is enough here, since these platform calls
        // use the shared providers, not the running box.
        ProxyService proxy = new ProxyService();
        io.nekohasekai.libbox.NetworkInterfaceIterator interfaces = proxy.getInterfaces();
        List<String> found = new ArrayList<>();
        // Each interface's addresses are flattened into "name index address" strings so the
        // loopback entry can be searched for.
        while (interfaces.hasNext()) {
            io.nekohasekai.libbox.NetworkInterface item = interfaces.next();
            while (item.addresses.hasNext()) {
                found.add(item.name + " " + item.index + " " + item.addresses.next());
            }
        }
        // The address carries its prefix length; the whole list is the failure message so a miss
        // shows what was found.
        assertTrue(found.toString(), found.contains("lo " + java.net.NetworkInterface.getByName("lo").getIndex() + " 127.0.0.1/8"));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Home");
        shadowOf(info).setBSSID("00:11:22:33:44:55");
        shadowOf((WifiManager) Application.wifiManagerProvider.getValue()).setConnectionInfo(info);
        assertEquals("Home", proxy.readWIFIState().ssid);
        assertEquals("00:11:22:33:44:55", proxy.readWIFIState().bssid);
    }

    // Named in robolectric.properties, so that every test's ConnectivityManager has it.
    @Implements(ConnectivityManager.class)
    public static class OwnerShadow extends ShadowConnectivityManager {
        /**
         * Static because Robolectric creates the shadow; a test sets it directly and must reset it
         * to 0 afterwards, as theConnectionOwnerIsTheUidAndItsPackages does.
         */
        static int uid;

        /**
         * Protocol and both addresses are ignored, so every lookup in every test returns uid.
         */
        @Implementation
        protected int getConnectionOwnerUid(int protocol, InetSocketAddress local, InetSocketAddress remote) {
            return uid;
        }
    }

    @Test
    public void theConnectionOwnerIsTheUidAndItsPackages() {
        ProxyService proxy = new ProxyService();
        OwnerShadow.uid = 10042;
        // Two packages are given to the uid to show that all of them come back, in order.
        shadowOf((PackageManager) Application.packageManagerProvider.getValue()).setPackagesForUid(10042, "com.a", "com.b");
        ConnectionOwner owner = proxy.findConnectionOwner(6, "127.0.0.1", 1000, "127.0.0.1", 443);
        assertEquals(10042, owner.getUserId());
        StringIterator names = owner.getAndroidPackageNames();
        assertEquals(List.of("com.a", "com.b"), List.of(names.next(), names.next()));
        // A uid of -1 means no owner, which findConnectionOwner must turn into an
        // IllegalStateException with this message.
        OwnerShadow.uid = -1;
        assertEquals("android: connection owner not found", assertThrows(IllegalStateException.class,
                () -> proxy.findConnectionOwner(6, "127.0.0.1", 1000, "127.0.0.1", 443)).getMessage());
        // Put back so other tests' lookups do not see -1.
        OwnerShadow.uid = 0;
    }

    @Test
    public void theTileShowsTheStatusAndStartsOrStops() {
        ProxyService proxy = start(PROFILE);
        // Binding to ProxyService is answered with the started proxy's binder, so the tile reads
        // the real status.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ProxyService.class), proxy.onBind(new Intent()));
        TileService tile = Robolectric.buildService(TileService.class).create().get();
        // Listening binds to the service; after the looper runs, the tile shows active because the
        // core is Started.
        tile.onStartListening();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Tile.STATE_ACTIVE, tile.getQsTile().getState());
        // A click on an active tile stops the core, and the tile turns inactive.
        tile.onClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Tile.STATE_INACTIVE, tile.getQsTile().getState());
        // Cleared so that the next started service can only come from the following click.
        shadowOf(app).clearStartedServices();
        // A click on an inactive tile starts ProxyService again.
        tile.onClick();
        assertEquals(ProxyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Stopping listening must unbind the one connection made when listening started.
        tile.onStopListening();
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }
}
