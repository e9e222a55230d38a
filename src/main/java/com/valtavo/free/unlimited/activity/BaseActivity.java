/*
 * Shared base of the app's screens. onCreate prepares the settings, the process-wide server
 * database and the country-name map. Subclasses then pick a server with getRandomServer, fill in
 * its location with getIpInfo and hand it to LoadActivity with newConnecting. The database handle
 * and the connected server are static, so every screen in the process sees the same ones, and
 * super.onCreate must run before any of these calls.
 */
package com.valtavo.free.unlimited.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.android.vending.billing.IabHelper;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.valtavo.free.unlimited.activityfragment.LoadActivity;
import com.valtavo.free.unlimited.database.DBHelper;
import com.valtavo.free.unlimited.fragment.Server_Fragment;
import com.valtavo.free.unlimited.model.Server;
import com.valtavo.free.unlimited.util.PropertiesService;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Scanner;

/**
 * What every screen shares: the server database, the connected server, the country names in the
 * device's language and the ways to pick and start a server.
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * Created by the first activity and reused by every later one, because the null check in
     * onCreate skips creation after that.
     */
    public static DBHelper dbHelper;
    public static Server connectedServer;
    /**
     * Set to true by a paid purchase in NavdrawerRecyclerActivity; nothing here sets it back to
     * false.
     */
    public static boolean availableFilterAds = false;
    /**
     * Maps an ISO country code to its name in the device's language, e.g. FR to France on an
     * English device; each activity builds its own.
     */
    public Map<String, String> localeCountries = new HashMap<>();
    public boolean hideCurrentConnection = false;
    public IabHelper iapHelper;
    private static final Random random = new Random();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PropertiesService.init(this);
        if (dbHelper == null)
            dbHelper = new DBHelper(this);
        iapHelper = new IabHelper();
        for (String countryShort : Locale.getISOCountries()) {
            localeCountries.put(countryShort, new Locale("", countryShort).getDisplayCountry());
        }
    }

    /**
     * Analytics event for a tapped button.
     */
    public static void sendTouchButton(String button) {
        Answers.getInstance().logCustom(new CustomEvent("Touch button").putCustomAttribute("Button", button));
    }

    /**
     * A random active server of the selected country, or of all when none is selected; null when
     * there is none.
     */
    public Server getRandomServer() {
        List<Server> servers = dbHelper.getServers(PropertiesService.getSelectedCountry());
        // The empty check is needed because nextInt(0) throws; with three servers, nextInt(3)
        // gives an index of 0, 1 or 2.
        return servers.isEmpty() ? null : servers.get(random.nextInt(servers.size()));
    }

    /**
     * Asks the IP-information service for the server's city and position off the main thread,
     * beside a waiting connection watchdog, stores them and calls ipInfoResult on the Server_Fragment on screen. An address the service
     * doesn't know leaves the server as it is.
     */
    public void getIpInfo(final Server server) {
        // The network work runs in doInBackground and the fragment update in onPostExecute on the
        // main thread; the thread-pool executor lets several lookups run at once instead of
        // queuing behind other tasks.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try (InputStream in = new URL(PropertiesService.getIpInfoUrl() + server.getIp()).openStream()) {
                    // The \A delimiter makes the whole response one token, so next() returns the
                    // full body.
                    JSONObject info = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
                    if (!info.has("city"))
                        return false;
                    server.setCity(info.getString("city"));
                    server.setLat(info.getDouble("lat"));
                    server.setLon(info.getDouble("lon"));
                    // The row is written only after all three values parse, so getServersWithGPS
                    // includes this server from then on.
                    dbHelper.setIpInfo(server);
                    return true;
                } catch (IOException | JSONException e) {
                    Log.e("getIpInfo", e + "");
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean found) {
                if (!found)
                    return;
                // Every attached Server_Fragment is told, so a screen showing a server can redraw
                // with the new city.
                for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                    if (fragment instanceof Server_Fragment)
                        ((Server_Fragment) fragment).ipInfoResult();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Opens the server screen for the server; Server_Fragment.initView reads the flags.
     */
    public void newConnecting(Server server, boolean fastConnection, boolean autoConnection) {
        Intent intent = new Intent(this, LoadActivity.class);
        // The key is the Server class's canonical name, and the receiving screen must read it with
        // the same key.
        intent.putExtra(Server.class.getCanonicalName(), server);
        intent.putExtra("fastConnection", fastConnection);
        intent.putExtra("autoConnection", autoConnection);
        startActivity(intent);
    }
}
