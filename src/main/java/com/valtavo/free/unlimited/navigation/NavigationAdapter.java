/*
 * RecyclerView adapter for the navigation drawer list. refreshAdapter replaces the adapter's own
 * copy of the items. setSelected marks at most one item and records the position, and Updatebadge
 * stores a count that appears only on the item at position 1. Each of these calls
 * notifyDataSetChanged, so onBindViewHolder reapplies the name, icon, badge and selection colour
 * to every visible row. A row click is forwarded to the INavigation listener with the bound
 * position.
 */
package com.valtavo.free.unlimited.navigation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtavo.free.unlimited.R;
import com.valtavo.free.unlimited.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * NavigationAdapter
 * This is an adapter class for RecyclerView in Navigation screen.
 */

public class NavigationAdapter extends RecyclerView.Adapter<NavigationAdapter.ViewHolder> {
    private Context context;
    private INavigation listener;
    /**
     * Last position passed to setSelected; -1 makes every row gray. As an int field it starts at
     * 0.
     */
    private int currentPosition;
    /**
     * The adapter's own list; refreshAdapter copies the caller's items into it instead of keeping
     * the caller's list.
     */
    private List<NavigationData> navigationDatas = new ArrayList<>();
    /**
     * Badge count shown on the position-1 row; 0 hides the badge.
     */
    private int int_size;

    private BaseActivity baseActivity;





    public NavigationAdapter(Context context, INavigation listener, int int_size, BaseActivity baseActivity) {


        this.context = context;
        this.listener = listener;
        this.int_size=int_size;


        this.baseActivity=baseActivity;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_navigation, parent, false);

        return new ViewHolder(v);
    }

    @SuppressLint("LongLogTag")
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        Log.e("int_size_adapter",""+int_size);


        NavigationData navigationData = navigationDatas.get(position);
        if (holder.tvNavigationName != null) {
            holder.tvNavigationName.setText(navigationData.getName());
        }

        if (holder.ivNavigation != null) {
            holder.ivNavigation.setImageResource(navigationData.getDrawableId());
            // The icon is tagged with its adapter position so that click handling can tell the
            // rows apart.
            holder.ivNavigation.setTag(position);

        }

        // Only the second item shows the badge counter
        if (position==1){

            // For example, int_size 3 makes both badge views visible and sets the text to "3";
            // int_size 0 hides both.
            if (int_size==0){

                Log.e("if int_size == 0","jalan");
                holder.badge_notification_adapter.setVisibility(View.GONE);
                holder.lLinearbadge.setVisibility(View.GONE);

            }else {

                Log.e("else int_size == 0","jalan");

                holder.badge_notification_adapter.setVisibility(View.VISIBLE);
                holder.lLinearbadge.setVisibility(View.VISIBLE);
                holder.badge_notification_adapter.setText(String.valueOf(int_size));

            }


        }else {
            Log.e("else int_size == 0","jalan");

            // The other rows hide the badge explicitly, because a recycled view may still show the
            // badge left from position 1.
            holder.badge_notification_adapter.setVisibility(View.GONE);
            holder.lLinearbadge.setVisibility(View.GONE);

        }

        // With currentPosition -1 every row is gray and tagged 0. Otherwise the item whose flag is
        // set turns connect_text, and the rest stay gray, each tagged with its position.
        if (currentPosition != -1) {

            if (navigationData.isSelected()) {
                holder.tvNavigationName.setTextColor(context.getResources().getColor(R.color.connect_text));
            } else {
                holder.itemView.setTag(position);
                holder.tvNavigationName.setTextColor(context.getResources().getColor(R.color.gray));
            }
        } else {
            holder.itemView.setTag(0);
            holder.tvNavigationName.setTextColor(context.getResources().getColor(R.color.gray));
        }

        // This replaces the holder's own empty click listener, because a View keeps only one
        // OnClickListener. The captured position stays correct because each change rebinds every
        // row.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onViewClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return navigationDatas.size();
    }

    public void refreshAdapter(ArrayList<NavigationData> navigationDatas) {
        this.navigationDatas.clear();
        this.navigationDatas.addAll(navigationDatas);
        notifyDataSetChanged();
    }

    public void setSelected(int position) {
        // Sets the flag only where the index equals position, so an out-of-range value such as -1
        // clears every flag.
        for (int i = 0; i < navigationDatas.size(); i++) {
            navigationDatas.get(i).setSelected(i == position);
        }

        currentPosition = position;
        notifyDataSetChanged();
    }


     /**
      * Stores the new count and rebinds all rows; only the position-1 row shows it.
      */
     public void Updatebadge(int int_badge)
     {

         int_size=int_badge;

         Log.e("int_size update",""+int_size);
         Log.e("int_badge_adapter",""+int_badge);
         Log.e("Updatebadge adapter","jalan");

         notifyDataSetChanged();


     }

    /**
     * Holds the row's icon, name, badge text and badge container.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView ivNavigation;
        TextView tvNavigationName;
        LinearLayout lLinearbadge;
        TextView badge_notification_adapter;



        private ViewHolder(View itemView) {
            super(itemView);
            ivNavigation = (ImageView) itemView.findViewById(R.id.ivNavigation);
            badge_notification_adapter = (TextView) itemView.findViewById(R.id.badge_notification_adapter);
            tvNavigationName = (TextView) itemView.findViewById(R.id.tvNavigationName);
            lLinearbadge = (LinearLayout) itemView.findViewById(R.id.lLinearbadge);



            // The bind step replaces this listener, so the empty onClick below never handles a
            // click after a row is bound.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

        }


    }

}
