/*
 * Shows one VPN server's country, city and connection state, and lets the user connect or
 * disconnect it through the OpenVPN library. A tap on the connect button either stops the tunnel
 * or runs prepareVpn, which decodes the server's Base64 config into a VpnProfile, starts a
 * watchdog task and then calls startVpn, which asks for VPN permission before launching. Status
 * and traffic broadcasts from the service reach receiveStatus and receiveTraffic.
 * BaseActivity.connectedServer is shared state: startVpn sets it, prepareStopVPN clears it, and
 * checkStatus reads it. The OpenVPNService binding is made in onResume and released in onPause,
 * while the broadcast receivers live from onCreateView to onDestroy.
 */
package com.valtavo.free.unlimited.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.VpnService;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.valtavo.free.unlimited.R;
import com.valtavo.free.unlimited.activity.BaseActivity;
import com.valtavo.free.unlimited.database.Session;
import com.valtavo.free.unlimited.model.Server;
import com.valtavo.free.unlimited.navigation.NavdrawerRecyclerActivity;
import com.valtavo.free.unlimited.util.PropertiesService;
import com.valtavo.free.unlimited.util.Stopwatch;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.ConfigParser;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VPNLaunchHelper;
import de.blinkt.openvpn.core.VpnStatus;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.concurrent.TimeUnit;

public class Server_Fragment extends Fragment {
    TextView serverCountry;
    View view;
    LinearLayout LserverConnect;
    ImageView imagesignal;
    TextView txtserverconnect, txtstatus;
    NavdrawerRecyclerActivity navdrawerRecyclerActivity;
    /**
     * Static, so every instance of this fragment shares it. When true, loadVpnProfile overrides
     * the profile's DNS servers.
     */
    private static boolean filterAds = false, defaultFilterAds = true;
    private VpnProfile vpnProfile;
    private LinearLayout parentLayout, serverConnect;
    private ProgressBar connectingProgress;
    private CheckBox adbBlockCheck;
    private ImageButton bookmark;
    private boolean fastConnection, autoConnection, inBackground, firstData = true;
    private Server currentServer = null, autoServer;
    private boolean statusConnection = false;
    private TextView lastLog;
    private TextView trafficOut, trafficOutTotally, trafficIn, trafficInTotally;
    private Button unblockCheck;
    private PopupWindow popupWindow;
    private BroadcastReceiver br, trafficReceiver;
    /**
     * Filled by mConnection once the bind made in onResume completes, and set back to null on
     * disconnect. stopVpn uses it only when it is non-null.
     */
    private static OpenVPNService mVPNService;
    /**
     * Created anew by each startVpn call. prepareStopVPN reads its elapsed time for the connection
     * analytics event.
     */
    private static Stopwatch stopwatch;
    private WaitConnectionAsync waitConnection;
    /**
     * Request code for the VPN permission activity. onActivityResult tells it apart from the 10001
     * code used for in-app purchases.
     */
    private static final int START_VPN_PROFILE = 70;
    public static final String BROADCAST_ACTION = "de.blinkt.openvpn.VPN_STATUS";
    private AdView mAdView;
    InterstitialAd mInterstitialAd;
    private FirebaseAnalytics firebaseAnalytics;
    Session session;
    int int_click = 0;

    public Server_Fragment() {
    } // required empty public constructor

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_server, container, false);
        this.view = rootView;
        // Fonts are loaded from the app's assets on every view creation and applied to the labels
        // below.
        final Typeface display_bold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/FiraSans-Bold.otf");
        final Typeface display_semibold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/FiraSans-SemiBold.otf");
        // The host activity must be a NavdrawerRecyclerActivity, otherwise this cast throws
        // ClassCastException. Server lookups, the locale country map, service binding and receiver
        // registration all go through it.
        navdrawerRecyclerActivity = (NavdrawerRecyclerActivity) getActivity();
        firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        session = new Session(getActivity());
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Server Activity");
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        Log.e("click", session.getClick() + "");
        MobileAds.initialize(getActivity(), getString(R.string.app_id_connectbanner));
        mAdView = (AdView) rootView.findViewById(R.id.adView);
        LserverConnect = (LinearLayout) rootView.findViewById(R.id.serverConnect);
        parentLayout = (LinearLayout) rootView.findViewById(R.id.serverParentLayout);
        connectingProgress = (ProgressBar) rootView.findViewById(R.id.serverConnectingProgress);
        lastLog = (TextView) rootView.findViewById(R.id.serverStatus);
        serverConnect = (LinearLayout) rootView.findViewById(R.id.serverConnect);
        imagesignal = (ImageView) rootView.findViewById(R.id.imagesignal);
        txtserverconnect = (TextView) rootView.findViewById(R.id.txtserverconnect);
        txtstatus = (TextView) rootView.findViewById(R.id.txtstatus);
        serverCountry = (TextView) rootView.findViewById(R.id.serverCountry);
        txtserverconnect.setTypeface(display_bold);
        txtstatus.setTypeface(display_semibold);
        lastLog.setTypeface(display_semibold);
        serverCountry.setTypeface(display_bold);
        LserverConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActivity.sendTouchButton("serverConnect");
                // The background is chosen from the button's current label text. The exact string
                // "Disconnect" also drives the ad click counter below, while "DISCONNECT" only
                // changes the background.
                if (txtserverconnect.getText().toString().equals("DISCONNECT")) {
                    serverConnect.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_bg));
                } else if (txtserverconnect.getText().toString().equals("Disconnect")) {
                    serverConnect.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_bg));
                    String str_int = session.getClick();
                    Log.e("else if click", "jalan");
                    Log.e("int_click", session.getClick() + "");
                    // The session click value cycles "0" to "1" to "2" and back to "0". Tracing
                    // taps from "0": the first tap sets "1" with no ad, the second sets "2" and
                    // loads an interstitial, and the third resets to "0" and loads one again. Any
                    // other stored value is reset to "0".
                    if (str_int.equals("0")) {
                        int_click = 1;
                        session.setClick("1");
                    } else if (str_int.equals("1")) {
                        int_click = 2;
                        session.setClick("2");
                        if (!session.isSoundOn()) {
                            mInterstitialAd = new InterstitialAd(getActivity());
                            mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
                            // Create ad request.
                            AdRequest adRequest = new AdRequest.Builder().build();
                            // Begin loading your interstitial.
                            mInterstitialAd.loadAd(adRequest);
                            // The listener shows the ad as soon as it finishes loading, instead of
                            // waiting for a later user action.
                            mInterstitialAd.setAdListener(new AdListener() {
                                @Override
                                public void onAdLoaded() {
                                    showInterstitial();
                                }
                            });
                        }
                    } else if (str_int.equals("2")) {
                        session.setClick("0");
                        if (!session.isSoundOn()) {
                            mInterstitialAd = new InterstitialAd(getActivity());
                            mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
                            // Create ad request.
                            AdRequest adRequest = new AdRequest.Builder().build();
                            // Begin loading your interstitial.
                            mInterstitialAd.loadAd(adRequest);
                            mInterstitialAd.setAdListener(new AdListener() {
                                @Override
                                public void onAdLoaded() {
                                    showInterstitial();
                                }
                            });
                        }
                    } else {
                        session.setClick("0");
                    }
                } else {
                    Log.e("else click", "jalan");
                    serverConnect.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_disconnect));
                }
                // This runs after the ad branch whatever the label said. If this fragment's server
                // is the connected one and the tunnel is active, the tap disconnects; otherwise it
                // starts a connection.
                if (checkStatus()) {
                    stopVpn();
                } else {
                    prepareVpn();
                }
            }
        });

        // Receives the OpenVPN status broadcasts. It is registered on the activity, not the
        // fragment, so onDestroy must unregister it on that same activity.
        br = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                receiveStatus(context, intent);
            }
        };
        navdrawerRecyclerActivity.registerReceiver(br, new IntentFilter(BROADCAST_ACTION));

        trafficReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                receiveTraffic(context, intent);
            }
        };
        // A second receiver for traffic counters, registered under the plain action name
        // "traffic_action".
        navdrawerRecyclerActivity.registerReceiver(trafficReceiver, new IntentFilter("traffic_action"));

        lastLog.setText(R.string.server_not_connected);
        initView(getActivity().getIntent(), rootView);
        return rootView;
    }

    private void initView(Intent intent, View rootView) {
        // Both flags default to true when the launching intent does not carry them.
        autoConnection = intent.getBooleanExtra("autoConnection", true);
        fastConnection = intent.getBooleanExtra("fastConnection", true);

        // The server arrives as a Parcelable extra keyed by Server's canonical class name. If it
        // is absent, the connected server is shown instead. If both are null, the method returns
        // early and onResume later picks a random server.
        currentServer = intent.getParcelableExtra(Server.class.getCanonicalName());

        if (currentServer == null) {
            if (BaseActivity.connectedServer == null) {
                return;
            } else {
                currentServer = BaseActivity.connectedServer;
            }
        }
        if (currentServer.getCountryShort().toLowerCase().equals("do")) {
        }
        String country;
        // The localised country name from the activity's map is preferred. The server's long
        // country name is the fallback when the short code has no entry.
        if (navdrawerRecyclerActivity.localeCountries.get(currentServer.getCountryShort()) != null) {
            country = navdrawerRecyclerActivity.localeCountries.get(currentServer.getCountryShort());
        } else {
            country = currentServer.getCountryLong();
        }

        ((TextView) rootView.findViewById(R.id.serverCountry)).setText(country);
        Log.e("server country", country + "");

        String score = currentServer.getPing() + " " + getString(R.string.ms);

        // The speed string is parsed as an integer and divided by 1048576, then rounded up to
        // three decimals. For example, 5000000 gives 4.76837…, which becomes 4.769. A non-numeric
        // speed throws NumberFormatException here.
        double speed = Integer.parseInt(currentServer.getSpeed()) / 1048576.;
        speed = new BigDecimal(speed).setScale(3, RoundingMode.UP).doubleValue();
        String speedJson = String.valueOf(speed) + " " + getString(R.string.mbps);
        // The button label, background, signal icon and status text are set to match whether this
        // server's tunnel is currently up.
        if (checkStatus()) {
            Log.e("if check status", "oke");
            txtserverconnect.setText(getString(R.string.server_btn_disconnect));
            serverConnect.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_bg));
            ((TextView) rootView.findViewById(R.id.serverStatus)).setText(VpnStatus.getLastCleanLogMessage(getActivity().getApplicationContext()));
            imagesignal.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_signal_off));
        } else {
            Log.e("else check status", "oke");
            txtserverconnect.setText(getString(R.string.server_btn_connect));
            lastLog.setTextColor(getResources().getColor(R.color.connect_text));
            serverConnect.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_disconnect));
            imagesignal.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_signal_on));
        }
    }

    private void receiveTraffic(Context context, Intent intent) {

        // Counters are handled only while this fragment's server is connected. The first broadcast
        // after creation only clears firstData, so the per-session values are first read on the
        // second broadcast.
        if (checkStatus()) {
            if (firstData) {
                firstData = false;
            } else {
                String.format(getResources().getString(R.string.traffic_in), intent.getStringExtra("download_session"));
                String.format(getResources().getString(R.string.traffic_out), intent.getStringExtra("upload_session"));
            }
            String.format(getResources().getString(R.string.traffic_in), intent.getStringExtra("download_all"));
            String.format(getResources().getString(R.string.traffic_out), intent.getStringExtra("upload_all"));
        }
    }

    private void receiveStatus(Context context, Intent intent) {
        if (checkStatus()) {
            // An absent or unknown status name yields null and is ignored. A known level updates
            // the button and progress, and also refreshes the last log line.
            VpnStatus.ConnectionStatus level = parseConnectionStatus(intent.getStringExtra("status"));
            if (level != null) {
                changeServerStatus(level);
                lastLog.setText(VpnStatus.getLastCleanLogMessage(getActivity().getApplicationContext()));
            }
        }

        String detailStatus = intent.getStringExtra("detailstatus");

        // "NOPROCESS" means the VPN process has gone. The code waits one second on the calling
        // thread and then rechecks the tunnel. It resets the UI through prepareStopVPN only if the
        // tunnel is still inactive.
        if ("NOPROCESS".equals(detailStatus))
            try {
                TimeUnit.SECONDS.sleep(1);
                if (VpnStatus.isVPNActive())
                    return;

                prepareStopVPN();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
    }

    /**
     * Maps the broadcast's status string to the enum by exact constant name. It returns null
     * rather than throwing, so callers can skip unrecognised states.
     */
    private static VpnStatus.ConnectionStatus parseConnectionStatus(String status) {
        if (status == null)
            return null;
        try {
            return VpnStatus.ConnectionStatus.valueOf(status);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Shows exactly one of the two controls: the filter checkbox when ad filtering is available,
     * otherwise the unblock button.
     */
    private void checkAvailableFilter() {
        if (NavdrawerRecyclerActivity.availableFilterAds) {
            adbBlockCheck.setVisibility(View.VISIBLE);
            unblockCheck.setVisibility(View.GONE);
        } else {
            adbBlockCheck.setVisibility(View.GONE);
            unblockCheck.setVisibility(View.VISIBLE);
        }
    }

    private boolean checkStatus() {
        // Returns true only when a server is connected, it has the same host name as
        // currentServer, and the VPN library reports an active tunnel. currentServer must be
        // non-null whenever connectedServer is set.
        if (BaseActivity.connectedServer == null || !BaseActivity.connectedServer.getHostName().equals(currentServer.getHostName())) {
            return false;
        } else {
            return VpnStatus.isVPNActive();
        }
    }

    private void changeServerStatus(VpnStatus.ConnectionStatus level) {
        switch (level) {
            case LEVEL_CONNECTED:
                statusConnection = true;
                connectingProgress.setVisibility(View.GONE);
                // The rating popup appears at most once. It needs the fragment in the foreground,
                // a downloaded total of at least 100 * 1024 * 1024 (104857600), and the rating
                // flag still set, which is then cleared.
                if (!inBackground && PropertiesService.getDownloaded() >= 100 * 1024 * 1024 && PropertiesService.getShowRating()) {
                    PropertiesService.setShowRating(false);
                    showRating();
                }

                txtserverconnect.setText(getString(R.string.server_btn_disconnect));
                break;
            // Only the label changes here. statusConnection and the progress bar are left as
            // prepareStopVPN or the other cases set them.
            case LEVEL_NOTCONNECTED:
                txtserverconnect.setText(getString(R.string.server_btn_connect));
                break;
            // Every intermediate level, such as waiting or authenticating, counts as not yet
            // connected. The label already offers disconnect so the user can abort, and the
            // spinner shows progress.
            default:
                txtserverconnect.setText(getString(R.string.server_btn_disconnect));
                statusConnection = false;
                connectingProgress.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void prepareVpn() {
        connectingProgress.setVisibility(View.VISIBLE);
        // The profile must be parsed before startVpn, because the launch in onActivityResult uses
        // the vpnProfile field. On a parse failure nothing is started and the spinner is hidden
        // again.
        if (loadVpnProfile()) {
            // A watchdog still waiting from an earlier attempt is replaced, not left to time out too.
            if (waitConnection != null)
                waitConnection.cancel(false);
            waitConnection = new WaitConnectionAsync();
            waitConnection.execute();
            txtserverconnect.setText(getString(R.string.server_btn_disconnect));
            startVpn();
        } else {
            connectingProgress.setVisibility(View.GONE);
            Toast.makeText(getActivity(), getString(R.string.server_error_loading_profile), Toast.LENGTH_SHORT).show();
        }
    }

    private boolean loadVpnProfile() {
        // The server's config is stored Base64-encoded. It is decoded to bytes and parsed as an
        // OpenVPN config file.
        byte[] data = Base64.decode(currentServer.getConfigData(), Base64.DEFAULT);
        ConfigParser cp = new ConfigParser();
        InputStreamReader isr = new InputStreamReader(new ByteArrayInputStream(data));
        try {
            cp.parseConfig(isr);
            vpnProfile = cp.convertProfile();
            // The profile is named after the server's long country name before it is added to the
            // ProfileManager.
            vpnProfile.mName = currentServer.getCountryLong();

            // With filtering on, DNS override is enabled and the two fixed resolver addresses
            // below replace the config's own.
            if (filterAds) {
                vpnProfile.mOverrideDNS = true;
                vpnProfile.mDNS1 = "198.101.242.72";
                vpnProfile.mDNS2 = "23.253.163.53";
            }

            ProfileManager vpl = ProfileManager.getInstance(getActivity());
            vpl.addProfile(vpnProfile);
        } catch (IOException | ConfigParser.ConfigParseError e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private void prepareStopVPN() {
        try {
            // Logs the country and connected duration. Any exception is swallowed, for example
            // when connectedServer or stopwatch is null because no connection was started.
            Answers.getInstance().logCustom(new CustomEvent("Connection info")
                    .putCustomAttribute("Country", BaseActivity.connectedServer.getCountryLong())
                    .putCustomAttribute("Time", stopwatch.getElapsedTime()));
        } catch (Exception e) {
        }
        statusConnection = false;
        // Cancelling the watchdog stops its onPostExecute from running, so a deliberate stop is
        // never treated as a failed connection that marks the server inactive.
        if (waitConnection != null)
            waitConnection.cancel(false);
        connectingProgress.setVisibility(View.GONE);
        lastLog.setText(R.string.server_not_connected);
        try {
            txtserverconnect.setText(getString(R.string.server_btn_connect));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Clearing the shared server makes checkStatus return false from now on, for this and any
        // other fragment.
        BaseActivity.connectedServer = null;
    }

    private void stopVpn() {
        prepareStopVPN();
        // The UI and shared state are reset first, then the profile is marked disconnected. The
        // running service is told to stop only if the binding is live.
        ProfileManager.setConntectedVpnProfileDisconnected(getActivity());
        if (mVPNService != null && mVPNService.getManagement() != null)
            mVPNService.getManagement().stopVPN(false);
    }

    private void startVpn() {

        stopwatch = new Stopwatch();
        // The server is recorded as connected before permission is granted, so status broadcasts
        // that arrive meanwhile pass checkStatus.
        BaseActivity.connectedServer = currentServer;
        navdrawerRecyclerActivity.hideCurrentConnection = true;

        // VpnService.prepare returns an intent only when the user has not yet granted VPN
        // permission. Otherwise it returns null and the VPN can be started directly.
        Intent intent = VpnService.prepare(getActivity());
        if (intent != null) {
            VpnStatus.updateStateString("USER_VPN_PERMISSION", "", R.string.state_user_vpn_permission,
                    VpnStatus.ConnectionStatus.LEVEL_WAITING_FOR_USER_INPUT);
            // Ask the user for VPN permission
            try {
                startActivityForResult(intent, START_VPN_PROFILE);
            } catch (ActivityNotFoundException ane) {
                VpnStatus.logError(R.string.no_vpn_support_image);
            }
        } else {
            // With permission already held, the activity-result handler is called directly with
            // RESULT_OK, so both paths launch through the same code.
            onActivityResult(START_VPN_PROFILE, Activity.RESULT_OK, null);
        }
    }

    /**
     * Fills the city label from currentServer. onResume asks the activity for IP info when the
     * city is still null.
     */
    public void ipInfoResult() {
        ((TextView) view.findViewById(R.id.serverCity)).setText(currentServer.getCity());
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            inBackground = false;
            // Without a server from the intent or a connected one, a random server is taken. The city
            // lookup starts only when the city is still unknown.
            if (currentServer == null)
                currentServer = navdrawerRecyclerActivity.getRandomServer();
            if (currentServer.getCity() == null) {
                navdrawerRecyclerActivity.getIpInfo(currentServer);
            }
            // Matching on IP tells the activity to hide its current-connection display while this
            // server is shown.
            if (BaseActivity.connectedServer != null && currentServer.getIp().equals(BaseActivity.connectedServer.getIp())) {
                navdrawerRecyclerActivity.hideCurrentConnection = true;
            }

            String country;
            if (navdrawerRecyclerActivity.localeCountries.get(currentServer.getCountryShort()) != null) {
                country = navdrawerRecyclerActivity.localeCountries.get(currentServer.getCountryShort());
            } else {
                country = currentServer.getCountryLong();
            }
            serverCountry.setText(country);
            Log.e("server country", country + "");
            // This binding is paired with the unbind in onPause. It lets stopVpn reach the
            // service's management interface.
            Intent intent = new Intent(getActivity(), OpenVPNService.class);
            intent.setAction("de.blinkt.openvpn.START_SERVICE");
            navdrawerRecyclerActivity.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

            // A connection that looked active is checked again after one second on the main
            // thread. If the tunnel has dropped by then, the shared server is cleared and the UI
            // is reset to connect.
            if (checkStatus()) {
                try {
                    TimeUnit.SECONDS.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (!checkStatus()) {
                    BaseActivity.connectedServer = null;
                    txtserverconnect.setText(getString(R.string.server_btn_connect));
                    lastLog.setText(R.string.server_not_connected);
                }
            } else {
                txtserverconnect.setText(getString(R.string.server_btn_connect));
                // A fragment opened without an explicit autoConnection=false starts connecting as
                // soon as it resumes.
                if (autoConnection)
                    prepareVpn();
            }
            // The banner is shown and loaded only when the session's sound flag is off, and is
            // hidden otherwise. The listener only logs ad events.
            if (!session.isSoundOn()) {
                mAdView.setVisibility(View.VISIBLE);
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
                mAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        Log.e("onAdLoaded", "");
                    }

                    @Override
                    public void onAdClosed() {
                        Log.e("onAdClosed", "");
                    }

                    @Override
                    public void onAdFailedToLoad(int error) {
                        Log.e("onAdFailedToLoad", error + "");
                    }

                    @Override
                    public void onAdLeftApplication() {
                        Log.e("onAdLeftApplication", "");
                    }

                    @Override
                    public void onAdOpened() {
                        Log.e("onAdOpened", "");
                    }

                });
            } else {
                mAdView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Something Wrong,Cannot Connect", Toast.LENGTH_SHORT).show();
            Log.e("Exception_server", e.getMessage() + "");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        inBackground = true;
        // Releases the binding made in onResume. inBackground stops the watchdog alert and the
        // rating popup from appearing while hidden.
        navdrawerRecyclerActivity.unbindService(mConnection);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both receivers were registered on the activity in onCreateView, so they are removed from
        // the same activity here.
        navdrawerRecyclerActivity.unregisterReceiver(br);
        navdrawerRecyclerActivity.unregisterReceiver(trafficReceiver);
        if (popupWindow != null && popupWindow.isShowing())
            popupWindow.dismiss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case START_VPN_PROFILE:
                    // Launches the tunnel with the profile loaded in prepareVpn. Results other
                    // than RESULT_OK, such as a denied permission, fall through with nothing
                    // started.
                    VPNLaunchHelper.startOpenVpn(vpnProfile, getActivity());
                    break;

                // The in-app purchase request code. Its result goes to the activity's billing
                // helper, and if the helper consumes it the filter controls are refreshed.
                case 10001:
                    Log.d("IAP", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
                    if (navdrawerRecyclerActivity.iapHelper == null) return;

                    // Pass on the activity result to the helper for handling
                    if (navdrawerRecyclerActivity.iapHelper.handleActivityResult(requestCode, resultCode, data)) {
                        Log.d("IAP", "onActivityResult handled by IABUtil.");
                        checkAvailableFilter();
                    }
                    break;
            }
        }
    }

    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            OpenVPNService.LocalBinder binder = (OpenVPNService.LocalBinder) service;
            // The binder is a local one, so the cast yields the service object directly.
            mVPNService = binder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            try {
                mVPNService = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    /**
     * Builds a focusable popup that cannot be dismissed by outside touches, centred on the parent
     * layout. popupWindow is kept so onDestroy can dismiss it.
     */
    private void showRating() {
        LayoutInflater layoutInflater
                = (LayoutInflater) getActivity().getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popupWindow = new PopupWindow(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAtLocation(parentLayout, Gravity.CENTER, 0, 0);
    }

    /**
     * Offered when the watchdog times out with fastConnection off.
     */
    private void showAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.try_another_server_text))
                .setPositiveButton(getString(R.string.try_another_server_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        stopVpn();
                        // After stopping, a replacement is looked up using the current server's
                        // country and IP. The activity connects to it only if one is found.
                        autoServer = BaseActivity.dbHelper.getSimilarServer(currentServer.getCountryLong(), currentServer.getIp());
                        if (autoServer != null)
                            navdrawerRecyclerActivity.newConnecting(autoServer, false, true);
                    }
                })
                .setNegativeButton(getString(R.string.try_another_server_no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Declining while still unconnected starts a fresh watchdog, so the same
                        // question returns after another timeout.
                        if (!statusConnection) {
                            waitConnection = new WaitConnectionAsync();
                            waitConnection.execute();
                        }
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    // Waits for the connection; if it is not up in time, the server is marked inactive and another one is tried
    private class WaitConnectionAsync extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The wait length comes from the switching setting. An interrupted sleep ends the
                // wait early and still proceeds to onPostExecute.
                TimeUnit.SECONDS.sleep(PropertiesService.getAutomaticSwitchingSeconds());
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            try {
                // Runs on the main thread after the wait. If no LEVEL_CONNECTED status arrived in
                // time, the server's IP is marked inactive in the database before any switch.
                if (!statusConnection) {
                    if (currentServer != null)
                        BaseActivity.dbHelper.setInactive(currentServer.getIp());
                    // In fast mode the app stops and connects to a random server without asking.
                    // Otherwise it asks the user, but only when automatic switching is enabled and
                    // the fragment is in the foreground.
                    if (fastConnection) {
                        stopVpn();
                        navdrawerRecyclerActivity.newConnecting(navdrawerRecyclerActivity.getRandomServer(), true, true);
                    } else {
                        if (PropertiesService.getAutomaticSwitching() && !inBackground) {
                            showAlert();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the interstitial only once it has finished loading. It is called from the ad
     * listener's onAdLoaded.
     */
    private void showInterstitial() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    public static Server_Fragment newInstance() {
        return new Server_Fragment();
    }
}
