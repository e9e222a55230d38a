/*
 * Hosts the home screen and the side drawer. onCreate installs both fragments and the toggle.
 * replaceFragment takes a row position, closes the drawer and starts the matching purchase flow or
 * outside screen. Subclasses reuse the base setup but skip this layout, so drawerLayout and
 * drawerToggle stay null in them.
 */
package com.valtavo.free.unlimited.navigation;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.MenuItem;
import android.widget.Toast;

import com.android.vending.billing.IabHelper;
import com.valtavo.free.unlimited.R;
import com.valtavo.free.unlimited.activity.BaseActivity;
import com.valtavo.free.unlimited.fragment.Home_Fragment;

/**
 * The launcher: Home_Fragment with the drawer of NavigationFragment beside it.
 */
public class NavdrawerRecyclerActivity extends BaseActivity {
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A subclass such as LoadActivity sets its own content.
        if (getClass() != NavdrawerRecyclerActivity.class)
            return;
        setContentView(R.layout.activity_navdrawer);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Calling syncState after the home button is enabled shows the drawer icon in the state
        // that matches the drawer.
        drawerToggle.syncState();
        // On recreation the fragment manager restores both fragments itself, so adding them again
        // would stack duplicates.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, Home_Fragment.newInstance())
                    .replace(R.id.navigationContainer, NavigationFragment.newInstance(-1), Constants.TAG_FRG_NAVIGATION)
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // drawerToggle is null in subclasses, so they go straight to the default handling.
        return (drawerToggle != null && drawerToggle.onOptionsItemSelected(item)) || super.onOptionsItemSelected(item);
    }

    /**
     * Closes the drawer and carries out the entry at position of array_navigation.
     */
    public void replaceFragment(int position) {
        drawerLayout.closeDrawer(GravityCompat.START);
        String storePage = "market://details?id=" + getPackageName();
        Intent intent = null;
        switch (position) {
            case 0:
                // 10001 is the request code of the purchase; the toast reports the outcome either
                // way.
                iapHelper.launchPurchaseFlow(this, "remove_ads", 10001, new IabHelper.OnIabPurchaseFinishedListener() {
                    @Override
                    public void onIabPurchaseFinished(boolean paid, String sku) {
                        // Only a paid result sets the static flag, so every screen sees ads
                        // removed for the rest of the process.
                        if (paid)
                            availableFilterAds = true;
                        Toast.makeText(NavdrawerRecyclerActivity.this, paid ? R.string.purchase_paid : R.string.purchase_unpaid,
                                Toast.LENGTH_LONG).show();
                    }
                });
                break;
            case 1:
                intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.feedback_email)));
                break;
            case 2:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(storePage));
                break;
            case 3:
                intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                        .putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text, storePage));
                break;
            case 4:
                intent = new Intent(Settings.ACTION_VPN_SETTINGS);
                break;
            case 5:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.faq_url)));
                break;
        }
        // A position outside 0 to 5 leaves intent null and only closes the drawer; row 0 starts no
        // activity here.
        if (intent != null)
            startActivity(intent);
    }
}
