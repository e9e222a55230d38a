/*
 * Extends NavdrawerRecyclerActivity. On creation it puts a Server_Fragment into the flContainer
 * frame, and fragmentTransaction swaps whatever fragment fills that frame using a fade.
 */
package com.valtavo.free.unlimited.activityfragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;

import com.valtavo.free.unlimited.R;
import com.valtavo.free.unlimited.fragment.Server_Fragment;
import com.valtavo.free.unlimited.navigation.NavdrawerRecyclerActivity;

public class LoadActivity extends NavdrawerRecyclerActivity {

    FrameLayout flContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load);

        flContainer = (FrameLayout) findViewById(R.id.flContainer);

        fragmentTransaction(new Server_Fragment());
    }

    /**
     * replace removes any fragment already in flContainer, so repeated calls leave one fragment
     * there. commit schedules the change instead of running it at once.
     */
    public void fragmentTransaction(Fragment fragmentObj) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.flContainer, fragmentObj)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .commit();

    }
}
