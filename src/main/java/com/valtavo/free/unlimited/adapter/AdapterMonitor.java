/*
 * Shows ProcessList entries as rows of name and process text from the adapter_monitor layout.
 * getCount, getItem, getItemId and getView all read the adapter's own processLists field. After
 * setFilter swaps in a new list, that list decides what the list view shows, not the list given to
 * the ArrayAdapter constructor. setFilter calls notifyDataSetChanged so the list view asks for the
 * new rows.
 */
package com.valtavo.free.unlimited.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valtavo.free.unlimited.R;
import com.valtavo.free.unlimited.monitor.ProcessList;

import java.util.ArrayList;
import java.util.List;

public class AdapterMonitor extends ArrayAdapter<ProcessList> {

    private List<ProcessList> processLists;
    private LayoutInflater inflater = null;
    private Activity activity;
    String string = "FromList", searchText = "";
    private int layoutId;

    public AdapterMonitor(Activity activity, List<ProcessList> processLists){
        super(activity, R.layout.adapter_monitor, processLists);
        this.activity = activity;
        this.processLists = processLists;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Works on a copy of filteredList, so later changes to the caller's list are not seen until
     * setFilter runs again.
     */
    public void setFilter(List<ProcessList> filteredList, String search) {
        processLists = new ArrayList<>();
        processLists.addAll(filteredList);
        searchText = search;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row view is reused when one is supplied. A new holder is still built on every
        // call, so both findViewById lookups run for every row.
        View vi = convertView;
        if (convertView == null) {
            vi = inflater.inflate(R.layout.adapter_monitor, null);
        }

        ViewHolder holder = new ViewHolder(vi);
        vi.setTag(holder);

        ProcessList list = processLists.get(position);
        holder.txtname.setText(list.getName());
        holder.txtprocess.setText(list.getProcess());

        return vi;
    }

    @Override
    public int getCount() {
        Log.e("list_monitor", "" + processLists.size());
        return processLists.size();
    }

    @Override
    public ProcessList getItem(int i) {
        return processLists.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id comes from the entry's hashCode rather than its position. setFilter copies
        // references, so an entry keeps its id when filtering moves it, and entries with equal
        // hash codes share an id.
        return processLists.get(i).hashCode();
    }

    static class ViewHolder {

        TextView txtname;
        TextView txtprocess;

        ViewHolder(View v) {
            txtname = (TextView) v.findViewById(R.id.txtname);
            txtprocess = (TextView) v.findViewById(R.id.txtprocess);
        }
    }
}
