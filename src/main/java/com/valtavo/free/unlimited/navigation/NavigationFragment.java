/*
 * Navigation drawer menu. It pairs the entries of a string array with an icon array, gives the
 * rows to NavigationAdapter and forwards clicks to the host NavdrawerRecyclerActivity. newInstance
 * stores the initial position in the arguments, onCreate reads it, and onCreateView highlights
 * that row unless it is -1. A click goes through replaceFragment, which asks the host to swap the
 * content, then highlights the row and records lastPosition. changeadapter rebuilds the adapter
 * and clears the highlight.
 */
package com.valtavo.free.unlimited.navigation;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valtavo.free.unlimited.R;
import com.valtavo.free.unlimited.activity.BaseActivity;

import java.util.ArrayList;

/**
 * NavigationFragment
 * This Fragment class contains navigation menu which class creates using
 * RecyclerView.
 */

public class NavigationFragment extends Fragment implements INavigation {
    public static final String TAG = NavigationFragment.class.getSimpleName();


    RecyclerView rvNavigation;
    public NavigationAdapter adapter;
    String[] array_navigation;
    /**
     * fillData reads this by the index of each string, so it needs at least as many icons as
     * array_navigation has entries. There are six here, so a seventh string would throw
     * ArrayIndexOutOfBoundsException.
     */
    private int array_icons[] = {
            R.drawable.ic_premium,
            R.drawable.ic_help_us,
            R.drawable.ic_rate,
            R.drawable.ic_tell_your_friend,
            R.drawable.ic_settings,
            R.drawable.ic_faq,
     };
    int positionSelected;
    int int_size=0;
    int badge_item;
    BaseActivity baseActivity;

    int lastPosition=0;


    View view;



    @SuppressLint("LongLogTag")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must have been set by newInstance; with the empty constructor alone,
        // getArguments() returns null and this line throws.
        positionSelected = getArguments().getInt("position");
        // The host must be a BaseActivity, or this cast throws ClassCastException.
        baseActivity=(BaseActivity) getActivity();

        Log.e("positionSelected get Arg",""+positionSelected);

    }

    /**
     * Stores the row to highlight under "position"; pass -1 for no highlighted row.
     */
    public static NavigationFragment newInstance(int position) {
        NavigationFragment navigationFragment = new NavigationFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        navigationFragment.setArguments(bundle);
        return navigationFragment;
    }

    public NavigationFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        rvNavigation = (RecyclerView) view.findViewById(R.id.rvNavigation);


        fillData();
        setAdapter();


        // -1 is the value for "no row selected", so setSelected is skipped.
        if (positionSelected!=-1){

            Log.e("positionSelected",""+positionSelected);
            Log.e("positon","!= -1");

            adapter.setSelected(positionSelected);
        }


        return view;
    }

    /**
     * fillData
     * This method is used to fill data of array_navigation string.
     *
     * @return - array list of NavigationData object
     */
    private ArrayList<NavigationData> fillData() {
        ArrayList<NavigationData> navigationDataArrayList = new ArrayList<>();
        array_navigation = getResources().getStringArray(R.array.array_navigation);


        for (int i = 0; i <array_navigation.length; i++) {
            NavigationData navigationData = new NavigationData();
            navigationData.setName(array_navigation[i]);
            navigationData.setDrawableId(array_icons[i]);
            navigationDataArrayList.add(navigationData);
        }
        return navigationDataArrayList;
    }

    /**
     * setAdapter
     * This method is used to set NavigationAdapter class to RecyclerView of this screen.
     */
    private void setAdapter() {
        // The adapter starts with a badge count of 0, so no badge shows until Updatebadge is
        // called.
        adapter = new NavigationAdapter(getActivity(), NavigationFragment.this,0,baseActivity);
        rvNavigation.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvNavigation.setAdapter(adapter);
        // Loads the rows only after the adapter is attached, so that notifyDataSetChanged reaches
        // the RecyclerView.
        adapter.refreshAdapter(fillData());
    }

    @Override
    public void onViewClick(int position) {
        Log.e(TAG, "View" + position);
        replaceFragment(position);

    }

    public void updatebadgenumber() {

    }

    @Override
    public void onIconClick(int position) {
        Log.e(TAG, "Icon" + position);
        replaceFragment(position);

    }

    /**
     * replaceFragment
     * This method is used to replace Fragment based on NavigationAdapter's
     * item click position.
     *
     * @param position - selected item position
     */
    @SuppressLint("LongLogTag")
    private void replaceFragment(int position) {

            Log.e("replace fragment position",""+position);

            ((NavdrawerRecyclerActivity) getActivity()).replaceFragment(position);
            // The host swaps the content first, then the clicked row is highlighted and
            // remembered.
            adapter.setSelected(position);
            lastPosition=position;
    }


   /**
    * Needs the view from onCreateView, since it looks up the RecyclerView again. The new adapter
    * drops any earlier badge count and selection.
    */
   public void changeadapter(){

       rvNavigation = (RecyclerView) view.findViewById(R.id.rvNavigation);

        setAdapter();

        Log.e("h","jlan");
            // -1 matches no index, so every selection flag is cleared and every row is drawn gray.
            adapter.setSelected(-1);


    }


    public void checkposition()
    {

    }

}
