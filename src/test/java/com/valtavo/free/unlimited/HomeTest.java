/*
 * Robolectric tests of the launcher screen: the drawer rows and badge, the map markers and the
 * servers list they open, the random connection with and without servers, each drawer action, and
 * the purchase of ad removal. Each test starts from StartApp.reset and StartApp.device and builds
 * the activity through launch, which calls StartApp.settle before any check. Static state in
 * BaseActivity and IabHelper lives on across tests, so a test that changes it restores it.
 */
package com.valtavo.free.unlimited;

import android.content.Intent;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.vending.billing.IabHelper;
import com.valtavo.free.unlimited.activity.BaseActivity;
import com.valtavo.free.unlimited.activity.ServersListActivity;
import com.valtavo.free.unlimited.activityfragment.LoadActivity;
import com.valtavo.free.unlimited.fragment.Home_Fragment;
import com.valtavo.free.unlimited.fragment.Server_Fragment;
import com.valtavo.free.unlimited.model.Server;
import com.valtavo.free.unlimited.navigation.Constants;
import com.valtavo.free.unlimited.navigation.NavdrawerRecyclerActivity;
import com.valtavo.free.unlimited.navigation.NavigationAdapter;
import com.valtavo.free.unlimited.navigation.NavigationFragment;
import com.valtavo.free.unlimited.util.PropertiesService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.layer.Layer;
import org.mapsforge.map.layer.overlay.Marker;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private NavdrawerRecyclerActivity activity;

    @Before
    public void start() throws Exception {
        StartApp.reset();
        StartApp.device();
    }

    private void launch() throws Exception {
        // setup runs the full create, start and resume cycle before settle is called.
        activity = Robolectric.buildActivity(NavdrawerRecyclerActivity.class).setup().get();
        StartApp.settle();
    }

    private List<Marker> markers() {
        RelativeLayout context = (RelativeLayout) activity.findViewById(R.id.homeContextRL);
        List<Marker> markers = new ArrayList<>();
        // The MapView is the first child of the home layout; only Marker layers are kept, so the
        // land polygons are left out.
        for (Layer layer : ((MapView) context.getChildAt(0)).getLayerManager().getLayers()) {
            if (layer instanceof Marker)
                markers.add((Marker) layer);
        }
        return markers;
    }

    private RecyclerView drawer() {
        // The tag is the one the launcher used when it added the drawer fragment.
        NavigationFragment navigation = (NavigationFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(Constants.TAG_FRG_NAVIGATION);
        return (RecyclerView) navigation.getView().findViewById(R.id.rvNavigation);
    }

    @Test
    public void launcherOpensOnHomeWithTheDrawersSixEntries() throws Exception {
        launch();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof Home_Fragment);
        RecyclerView drawer = drawer();
        // The six rows match the six cases of replaceFragment: position 0 is the purchase and
        // position 5 the FAQ.
        assertEquals(6, drawer.getAdapter().getItemCount());
        assertEquals("Remove ads", ((TextView) drawer.getChildAt(0).findViewById(R.id.tvNavigationName)).getText());
        assertEquals("FAQ", ((TextView) drawer.getChildAt(5).findViewById(R.id.tvNavigationName)).getText());

        ((NavigationAdapter) drawer.getAdapter()).Updatebadge(3);
        StartApp.settle();
        // The child is looked up again after settle, since the row views may have been rebound.
        TextView badge = (TextView) drawer().getChildAt(1).findViewById(R.id.badge_notification_adapter);
        // A count of 3 shows on row 1 only; row 2 keeps its badge hidden.
        assertEquals("3", badge.getText());
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals(View.GONE, drawer().getChildAt(2).findViewById(R.id.badge_notification_adapter).getVisibility());
        ((NavigationAdapter) drawer.getAdapter()).Updatebadge(0);
        StartApp.settle();
        assertEquals(View.GONE, drawer().getChildAt(1).findViewById(R.id.badge_notification_adapter).getVisibility());
    }

    @Test
    public void mapHasAMarkerPerServerWithGpsAndATapListsItsCountry() throws Exception {
        launch();
        // The data is expected to hold four servers that have a position.
        assertEquals(4, markers().size());
        Marker marker = markers().get(0);
        // A tap at (0,0) while the marker sits at (500,500) misses; equal points at (100,100) hit
        // and open the servers list.
        assertFalse(marker.onTap(marker.getLatLong(), new Point(0, 0), new Point(500, 500)));
        assertTrue(marker.onTap(marker.getLatLong(), new Point(100, 100), new Point(100, 100)));

        Intent list = shadowOf(activity).getNextStartedActivity();
        assertEquals(ServersListActivity.class.getName(), list.getComponent().getClassName());
        String country = list.getStringExtra(Home_Fragment.EXTRA_COUNTRY);
        ServersListActivity servers = Robolectric.buildActivity(ServersListActivity.class, list).setup().get();
        ListView listView = (ListView) ((ViewGroup) servers.findViewById(android.R.id.content)).getChildAt(0);
        // The list must match getServers for the country passed in the intent, so every row
        // carries that country code.
        assertEquals(BaseActivity.dbHelper.getServers(country).size(), listView.getCount());
        for (int i = 0; i < listView.getCount(); i++)
            assertEquals(country, ((Server) listView.getItemAtPosition(i)).getCountryShort());

        listView.performItemClick(null, 0, 0);
        Intent load = shadowOf(servers).getNextStartedActivity();
        assertEquals(LoadActivity.class.getName(), load.getComponent().getClassName());
        assertEquals(country, ((Server) load.getParcelableExtra(Server.class.getCanonicalName())).getCountryShort());
        // ServersListActivity passes fastConnection false and autoConnection true; the defaults
        // given here are the opposite values, so a missing extra fails.
        assertFalse(load.getBooleanExtra("fastConnection", true));
        assertTrue(load.getBooleanExtra("autoConnection", false));
    }

    @Test
    public void randomConnectionOpensTheServerScreenOrToastsWithoutServers() throws Exception {
        launch();
        activity.findViewById(R.id.homeBtnRandomConnection).performClick();
        StartApp.settle();
        // With the default all-country selection a server is found, and the server screen replaces
        // the home content.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.homeContextRL) instanceof Server_Fragment);

        // commit is used rather than apply, so the value is stored before the second launch reads
        // it.
        RuntimeEnvironment.getApplication().getSharedPreferences(PropertiesService.PREF_NAME, 0).edit()
                .putString(PropertiesService.SELECTED_COUNTRY, "FR").commit();
        launch();
        activity.findViewById(R.id.homeBtnRandomConnection).performClick();
        StartApp.settle();
        // No FR server exists in the data, so getRandomServer returns null and only the toast
        // appears.
        assertEquals("No server available for FR", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.getSupportFragmentManager().findFragmentById(R.id.homeContextRL) instanceof Server_Fragment);
    }

    @Test
    public void drawerEntriesDoTheirActions() throws Exception {
        launch();
        String store = "market://details?id=com.valtavo.free.unlimited";
        String[][] expected = {
                {Intent.ACTION_SENDTO, "mailto:feedback@valtavo.example"},
                {Intent.ACTION_VIEW, store},
                {Intent.ACTION_SEND, null},
                {Settings.ACTION_VPN_SETTINGS, null},
                {Intent.ACTION_VIEW, "https://valtavo.example/faq"}};
        // Rows 1 to 5 map to expected[row - 1]; row 0 starts a purchase, not an activity, and has
        // its own test.
        for (int row = 1; row <= 5; row++) {
            drawer().getChildAt(row).performClick();
            StartApp.settle();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(expected[row - 1][0], intent.getAction());
            assertEquals(expected[row - 1][1], intent.getDataString());
            // Row 3 shares text only, so its data string is null and the store link is in the
            // extra.
            if (row == 3)
                assertEquals("Try this free VPN: " + store, intent.getStringExtra(Intent.EXTRA_TEXT));
            TextView name = (TextView) drawer().getChildAt(row).findViewById(R.id.tvNavigationName);
            // The tapped row's name is expected in the connect_text colour, which marks it as
            // selected.
            assertEquals(activity.getResources().getColor(R.color.connect_text), name.getCurrentTextColor());
        }
    }

    @Test
    public void removeAdsAnswersUnpaidUnlessTheStoreSaysPaid() throws Exception {
        launch();
        drawer().getChildAt(0).performClick();
        // Without setPaid(true) the purchase reports unpaid and the flag stays false.
        assertEquals("Purchase not completed: ads stay", ShadowToast.getTextOfLatestToast());
        assertFalse(BaseActivity.availableFilterAds);

        IabHelper.setPaid(true);
        try {
            drawer().getChildAt(0).performClick();
            assertEquals("Ads removed", ShadowToast.getTextOfLatestToast());
            assertTrue(BaseActivity.availableFilterAds);
        } finally {
            IabHelper.setPaid(false);
            BaseActivity.availableFilterAds = false;
        }
    }
}
