/*
 * Builds the home screen: it inflates the layout, embeds a mapsforge MapView in homeContextRL and
 * puts one marker on it for each server that has GPS coordinates. onCreateView must run before
 * onResume, because initMap sets the layers field that initDetailsServerOnMap adds markers to. The
 * markers are rebuilt on every resume, and the previous ones are removed first so that markers
 * don't pile up. Tapping a marker opens ServersListActivity for that server's country. A button
 * replaces the content with Server_Fragment when the host activity supplies a random server.
 */
package com.valtavo.free.unlimited.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.valtavo.free.unlimited.R;
import com.valtavo.free.unlimited.activity.BaseActivity;
import com.valtavo.free.unlimited.activity.ServersListActivity;
import com.valtavo.free.unlimited.database.Session;
import com.valtavo.free.unlimited.model.Country;
import com.valtavo.free.unlimited.model.Server;
import com.valtavo.free.unlimited.navigation.NavdrawerRecyclerActivity;
import com.valtavo.free.unlimited.util.ConnectionQuality;
import com.valtavo.free.unlimited.util.PropertiesService;
import com.valtavo.free.unlimited.util.map.MapCreator;

import java.util.ArrayList;
import java.util.List;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.layer.Layers;
import org.mapsforge.map.layer.overlay.Marker;

public class Home_Fragment extends Fragment {


    private final String COUNTRY_FILE_NAME = "countries.json";
    /**
     * Intent extra key under which onSelectCountry passes the tapped server's short country code
     * to ServersListActivity.
     */
    public static final String EXTRA_COUNTRY = "country";
    /**
     * Filled in onCreateView from the host activity's database helper with its unique-country
     * server list.
     */
    private List<Server> countryList;

    private MapView mapView;
    /**
     * Layer list of mapView, captured by initMap; initDetailsServerOnMap adds and removes markers
     * through it, so it is required before onResume runs.
     */
    private Layers layers;

    private List<Country> countryLatLonList = null;
    /**
     * Markers currently on the map, kept so the next initDetailsServerOnMap call can remove them;
     * null until the first resume.
     */
    private List<Marker> markerList;


    private PopupWindow popupWindow;
    private RelativeLayout homeContextRL;

    private FirebaseAnalytics firebaseAnalytics;


    /**
     * Host activity, cast in onCreateView; the cast throws ClassCastException if the fragment is
     * attached to any other activity type.
     */
    NavdrawerRecyclerActivity navdrawerRecyclerActivity;


    LinearLayout homeBtnRandomConnection;

    BaseActivity baseActivity;

    TextView txtserverconnect;

    Session session;

    private AdView mAdView;

    public static Home_Fragment newInstance() {
        return new Home_Fragment();
    }

    public Home_Fragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.activity_home, container, false);
        navdrawerRecyclerActivity = (NavdrawerRecyclerActivity) getActivity();
        firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());


        // 1. Initialize the Google Mobile Ads SDK.
        session=new Session(getActivity());
        // The ads SDK is initialized here so it is ready before onResume loads the banner.
        MobileAds.initialize(getActivity(), getString(R.string.app_id_homebanner));

        // 2. Set up banner ad.
        mAdView = (AdView) rootView.findViewById(R.id.adView);

        homeBtnRandomConnection = (LinearLayout) rootView.findViewById(R.id.homeBtnRandomConnection);
        homeContextRL = (RelativeLayout) rootView.findViewById(R.id.homeContextRL);
        txtserverconnect = (TextView) rootView.findViewById(R.id.txtserverconnect);

        Typeface display_bold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/FiraSans-Bold.otf");
        txtserverconnect.setTypeface(display_bold);

        countryList = navdrawerRecyclerActivity.dbHelper.getUniqueCountries();


         long totalServ = baseActivity.dbHelper.getCount();

        Answers.getInstance().logCustom(new CustomEvent("Total servers")
                .putCustomAttribute("Total servers", totalServ));

        // Must follow the lookup of homeContextRL, because initMap adds the MapView to that
        // layout.
        initMap();

        homeBtnRandomConnection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseActivity.sendTouchButton("homeBtnRandomConnection");

                // A non-null server swaps in Server_Fragment and logs a SELECT_CONTENT event whose
                // item id is the server's string form. A null server shows a toast that fills
                // error_random_country with the selected country.
                Server randomServer = navdrawerRecyclerActivity.getRandomServer();
                if (randomServer != null) {

                    fragmentTransaction(new Server_Fragment());
                    Bundle params = new Bundle();
                    params.putString(FirebaseAnalytics.Param.ITEM_NAME, "Connection Random Server");
                    params.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(randomServer));
                    firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
                } else {
                    String randomError = String.format(getResources().getString(R.string.error_random_country), PropertiesService.getSelectedCountry());
                    Toast.makeText(getActivity(), randomError, Toast.LENGTH_LONG).show();
                }
            }
        });

        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Markers are rebuilt on each resume, so servers added or changed in the database show up
        // when the screen returns.
        initDetailsServerOnMap();

        if (PropertiesService.getShowNote()) {
            homeContextRL.post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }


        // The banner is made visible and loaded only when session.isSoundOn() is false; otherwise
        // it is set to GONE, so it takes no layout space.
        if (!session.isSoundOn()) {
            mAdView.setVisibility(View.VISIBLE);
            // 4. Load ads into the banner ad views.
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);


            // Every ad event is only logged; none of them changes the screen.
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
                public void onAdFailedToLoad(int errorCode) {
                    Log.e("onAdFailedToLoad", "" + errorCode);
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
    }


    @Override
    public void onDestroy() {
        // The map and its layers are released first, then the cached bitmaps of the graphic
        // factory are cleared.
        mapView.destroyAll();
        AndroidGraphicFactory.clearResourceMemoryCache();
        super.onDestroy();
    }

    private void initMap() {
        // The graphic factory must exist before any mapsforge graphics are made, including this
        // MapView and the marker bitmaps built later.
        AndroidGraphicFactory.createInstance(getActivity().getApplication());

        mapView = new MapView(getActivity());

        mapView.setClickable(true);
        mapView.getMapScaleBar().setVisible(false);
        mapView.setBuiltInZoomControls(false);
        // Zoom is limited to levels 0 to 10 and starts at 0, the widest view.
        mapView.setZoomLevelMin((byte) 0);
        mapView.setZoomLevelMax((byte) 10);
        mapView.setZoomLevel((byte) 0);
        mapView.getModel().displayModel.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.mapBackground));

        homeContextRL.addView(mapView);
        layers = mapView.getLayerManager().getLayers();
        // Only the constructor is called, with the layer list, and the instance is not kept.
        new MapCreator(getActivity(), layers);
    }


    /**
     * Replaces whatever fragment sits in homeContextRL, with a fade. commit() is asynchronous, and
     * it throws IllegalStateException if it is called after the activity has saved its state.
     */
    public void fragmentTransaction(Fragment fragment) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.homeContextRL, fragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
    }


    private void onSelectCountry(Server server) {
        Intent serversIntent = new Intent(getActivity().getApplicationContext(), ServersListActivity.class);
        serversIntent.putExtra(EXTRA_COUNTRY, server.getCountryShort());
        startActivity(serversIntent);
    }


    private void initDetailsServerOnMap() {
        // Old markers come off the layer list before the list is replaced; otherwise each resume
        // would stack a second copy of every marker.
        if (markerList != null && markerList.size() > 0) {
            for (Marker marker : markerList) {
                layers.remove(marker);
            }
        }
        List<Server> serverList = baseActivity.dbHelper.getServersWithGPS();

        markerList = new ArrayList<>();
        for (final Server server : serverList) {

            LatLong cord = new LatLong(server.getLat(), server.getLon());
            // The icon is looked up by name: ConnectionQuality maps the server quality to a
            // drawable name, which must exist in the app package for getIdentifier to find it.
            Bitmap bitmap = AndroidGraphicFactory.convertToBitmap(ContextCompat.getDrawable(getActivity(), getResources().getIdentifier(ConnectionQuality.getSimplePointIcon(server.getQuality()), "drawable", getActivity().getPackageName())));
            // Zero horizontal and vertical offsets, so the bitmap is placed relative to the
            // coordinate with no shift.
            Marker marker = new Marker(cord, bitmap, 0, 0) {
                @Override
                public boolean onTap(LatLong tapLatLong, Point layerXY, Point tapXY) {
                    // Returning false when the tap falls outside this marker's bitmap lets other
                    // layers handle the tap; a hit consumes it.
                    if (!contains(layerXY, tapXY))
                        return false;
                    onSelectCountry(server);
                    return true;
                }
            };
            markerList.add(marker);

            layers.add(marker);
        }
    }


}
