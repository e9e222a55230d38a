/*
 * Lists the active servers of the country code passed in the intent, one row per server, and sends
 * a tapped one to the server screen as an automatic, not fast, connection.
 */
package com.valtavo.free.unlimited.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.valtavo.free.unlimited.fragment.Home_Fragment;
import com.valtavo.free.unlimited.model.Server;

import java.util.List;

/**
 * The active servers of the country in EXTRA_COUNTRY; a tap connects to one.
 */
public class ServersListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing country extra reads as null, which makes getServers return the active servers
        // of every country.
        final List<Server> servers = dbHelper.getServers(getIntent().getStringExtra(Home_Fragment.EXTRA_COUNTRY));
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, servers));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                newConnecting(servers.get(position), false, true);
            }
        });
        setContentView(listView);
    }
}
