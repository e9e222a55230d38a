/*
 * Drives LoadActivity under Robolectric through connecting, disconnecting, resuming, a bad
 * profile, a permission timeout and a city lookup, and reads the screen and BaseActivity's static
 * state afterwards. Each test first resets static state and sets up the device through StartApp,
 * then opens the activity with load and settles before reading anything. Tunnel states come from
 * VPNLaunchHelper and VpnStatus with no network involved. A shown interstitial is detected by the
 * log line that InterstitialAd.show writes.
 */
package com.valtavo.free.unlimited;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.valtavo.free.unlimited.activity.BaseActivity;
import com.valtavo.free.unlimited.activityfragment.LoadActivity;
import com.valtavo.free.unlimited.database.Session;
import com.valtavo.free.unlimited.model.Server;
import com.valtavo.free.unlimited.util.PropertiesService;

import ipinfo.IpInfoServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServerTest {
    private static final String CONFIG = "client\ndev tun\n<ca>\nremote in a block\n</ca>\nremote 192.0.2.10 1194\n";
    private static final Server US1 = server("us1.valtavo.example", "192.0.2.10", CONFIG, null);
    private ActivityController<LoadActivity> controller;
    private LoadActivity activity;
    private IpInfoServer ipInfo;

    /**
     * Only host, address, config and city vary between servers built here; NO_WRAP keeps the
     * Base64 config on one line.
     */
    private static Server server(String host, String ip, String config, String city) {
        return new Server(host, ip, "25", "52428800", "United States", "US",
                Base64.encodeToString(config.getBytes(), Base64.NO_WRAP), city, null, null, 3);
    }

    @Before
    public void start() {
        // reset must run before device: it closes the old database and sets the tunnel to
        // NOPROCESS, and only then does device grant the permission and bind OpenVPNService.
        StartApp.reset();
        StartApp.device();
        // Keeps InterstitialAd lines from earlier tests out of this test's ad checks.
        ShadowLog.clear();
    }

    @After
    public void stop() {
        // Only the city test sets ipInfo; stopping the server frees its port.
        if (ipInfo != null)
            ipInfo.stop();
    }

    private void setting(String key, Object value) {
        android.content.SharedPreferences.Editor editor = RuntimeEnvironment.getApplication()
                .getSharedPreferences(PropertiesService.PREF_NAME, 0).edit();
        // Integers are stored as int, and anything else is cast to String, so any other type
        // throws ClassCastException.
        if (value instanceof Integer)
            editor.putInt(key, (Integer) value);
        else
            editor.putString(key, (String) value);
        // commit writes before it returns, so the activity started next already reads the value.
        editor.commit();
    }

    /**
     * The server goes in as a parcelable keyed by Server's canonical name. Calling load again
     * replaces controller and activity without destroying the old activity.
     */
    private void load(Server server, boolean fast, boolean auto) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoadActivity.class)
                .putExtra(Server.class.getCanonicalName(), server)
                .putExtra("fastConnection", fast)
                .putExtra("autoConnection", auto);
        controller = Robolectric.buildActivity(LoadActivity.class, intent).setup();
        activity = controller.get();
        StartApp.settle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void clickConnect() throws Exception {
        activity.findViewById(R.id.serverConnect).performClick();
        // Lets the VpnStatus broadcasts reach the activity before the screen is read.
        StartApp.settle();
    }

    /**
     * Opens US1 with the VPN permission never answered and lets the watchdog time out at once.
     */
    private void timeOutWaitingForPermission(boolean fast) throws Exception {
        setting(PropertiesService.AUTOMATIC_SWITCHING_SECONDS, 0);
        // A non-null prepare intent means the permission still has to be asked for, and no answer
        // is ever delivered.
        ShadowVpnService.setPrepareResult(new Intent());
        load(US1, fast, true);
        // A second round after the one inside load, which gives the zero-second watchdog time to
        // act.
        StartApp.settle();
    }

    private Intent nextLoadActivity() {
        Intent intent;
        // Skips started intents that have no component, and returns null once the queue is empty.
        do {
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent;
    }

    @Test
    public void connectsAndDisconnects() throws Exception {
        load(US1, false, false);
        assertEquals("United States", text(R.id.serverCountry));
        assertEquals("Connect", text(R.id.txtserverconnect));

        clickConnect();
        assertEquals("Disconnect", text(R.id.txtserverconnect));
        assertEquals("CONNECTED: United States", text(R.id.serverStatus));
        assertEquals(US1.getIp(), BaseActivity.connectedServer.getIp());

        clickConnect();
        assertEquals("Connect", text(R.id.txtserverconnect));
        assertEquals("Not connected", text(R.id.serverStatus));
        assertEquals(null, BaseActivity.connectedServer);
    }

    @Test
    public void returningToTheAppKeepsTheConnectedServer() throws Exception {
        // The selected country differs from US1's, so the checks below show that resuming keeps
        // the connected server.
        setting(PropertiesService.SELECTED_COUNTRY, "JP");
        load(US1, false, true);
        controller.pause().resume();
        StartApp.settle();
        assertEquals("Disconnect", text(R.id.txtserverconnect));
        assertEquals("United States", text(R.id.serverCountry));
        assertEquals(US1.getIp(), BaseActivity.connectedServer.getIp());
    }

    @Test
    public void aConfigWithoutRemoteToasts() throws Exception {
        // A config with no remote line makes ConfigParser.convertProfile throw ConfigParseError.
        load(server("broken.valtavo.example", "192.0.2.99", "client\ndev tun\n", null), false, true);
        assertEquals("Could not load the server's VPN profile", ShadowToast.getTextOfLatestToast());
        assertEquals("Connect", text(R.id.txtserverconnect));
        assertEquals(View.GONE, activity.findViewById(R.id.serverConnectingProgress).getVisibility());
    }

    @Test
    public void disconnectClicksCountAndShowTheInterstitialOnTwoOfThree() throws Exception {
        load(US1, false, true);
        Session session = new Session(activity);
        // stored count, count after the click, sound on, interstitial shown
        Object[][] steps = {{"0", "1", false, false}, {"1", "2", false, true}, {"2", "0", false, true},
                {"7", "0", false, false}, {"1", "2", true, false}};
        for (Object[] step : steps) {
            assertEquals("Disconnect", text(R.id.txtserverconnect));
            session.setClick((String) step[0]);
            session.setSound((Boolean) step[2]);
            // Cleared so that only this click's InterstitialAd line is seen.
            ShadowLog.clear();
            clickConnect();
            assertEquals(step[1], session.getClick());
            assertEquals(step[3], !ShadowLog.getLogsForTag("InterstitialAd").isEmpty());
            assertEquals("Connect", text(R.id.txtserverconnect));
            // Reconnects for the next row; that row's setClick overwrites whatever count this
            // click stored.
            clickConnect();
        }
    }

    @Test
    public void anUnansweredPermissionMarksTheServerInactiveAndSwitches() throws Exception {
        timeOutWaitingForPermission(true);
        for (Server server : BaseActivity.dbHelper.getServers(null))
            assertNotEquals(US1.getIp(), server.getIp());
        Intent next = nextLoadActivity();
        assertEquals(LoadActivity.class.getName(), next.getComponent().getClassName());
        assertNotEquals(US1.getIp(), ((Server) next.getParcelableExtra(Server.class.getCanonicalName())).getIp());
        assertTrue(next.getBooleanExtra("fastConnection", false));
    }

    @Test
    public void withoutFastConnectionTheTimeoutAsksAndOffersASimilarServer() throws Exception {
        timeOutWaitingForPermission(false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.settle();
        Intent next = nextLoadActivity();
        assertEquals("192.0.2.11", ((Server) next.getParcelableExtra(Server.class.getCanonicalName())).getIp());
        // This passes only if the flag was put as false, since the default passed here is true.
        assertFalse(next.getBooleanExtra("fastConnection", true));
    }

    @Test
    public void theCityComesFromTheIpInformationServiceAndPutsTheServerOnTheMap() throws Exception {
        // Port 0 lets the system choose a free port, which getPort reads back.
        ipInfo = new IpInfoServer(new File("stubs/ipinfo/ranges.txt"), 0);
        // The server looks only at the last path segment of a request, so the address after /json/
        // is what gets looked up.
        setting(PropertiesService.IP_INFO_URL, "http://127.0.0.1:" + ipInfo.getPort() + "/json/");
        // Its address must lie in a range of stubs/ipinfo/ranges.txt that gives London and
        // latitude 51.51.
        Server gb1 = new Server("gb1.valtavo.example", "198.51.100.50", "40", "36700160", "United Kingdom", "GB",
                US1.getConfigData(), null, null, null, 1);
        load(gb1, false, false);
        StartApp.settle();
        assertEquals("London", text(R.id.serverCity));
        boolean onMap = false;
        for (Server server : BaseActivity.dbHelper.getServersWithGPS())
            onMap |= server.getIp().equals(gb1.getIp()) && server.getLat() == 51.51;
        assertTrue(onMap);

        // An address outside every range gets a fail answer. The city then stays empty, while the
        // country still comes from the Server itself.
        load(server("unknown.valtavo.example", "198.51.100.200", CONFIG, null), false, false);
        StartApp.settle();
        assertEquals("", text(R.id.serverCity));
        assertEquals("United States", text(R.id.serverCountry));
    }
}
