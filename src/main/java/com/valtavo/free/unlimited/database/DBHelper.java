/*
 * Keeps the server list in a SQLite table that is filled from a CSV asset when the database file
 * is first created, and answers the screens' pick queries from it. Every read goes through query,
 * which sorts by ping as a number and turns each row into a Server in COLUMNS order. Writes only
 * change the active flag, or the city and position of a row found by its IP.
 */
package com.valtavo.free.unlimited.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valtavo.free.unlimited.model.Server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The servers. They come from assets/servers.csv, loaded when the database is created; a server
 * marked inactive is left out of every pick.
 */
public class DBHelper extends SQLiteOpenHelper {
    private static final String TABLE = "servers";
    /**
     * This order is the CSV's column order and also the index order that query reads back, so both
     * must change together.
     */
    private static final String[] COLUMNS = {"hostName", "ip", "ping", "speed", "countryLong", "countryShort",
            "configData", "city", "lat", "lon", "quality"};
    private final Context context;

    public DBHelper(Context context) {
        super(context, "servers.db", null, 1);
        this.context = context.getApplicationContext();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The ip column is the key every update uses; active has no CSV column and defaults to 1.
        db.execSQL("CREATE TABLE " + TABLE + " (hostName TEXT, ip TEXT PRIMARY KEY, ping TEXT, speed TEXT, "
                + "countryLong TEXT, countryShort TEXT, configData TEXT, city TEXT, lat REAL, lon REAL, "
                + "quality INTEGER, active INTEGER DEFAULT 1)");
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("servers.csv")))) {
            reader.readLine(); // the column names
            String line;
            while ((line = reader.readLine()) != null) {
                // The -1 limit keeps trailing empty fields, so a,b, gives three fields; every row
                // needs at least as many fields as COLUMNS, and no field may contain a comma.
                String[] fields = line.split(",", -1);
                ContentValues values = new ContentValues();
                for (int i = 0; i < COLUMNS.length; i++) {
                    // An empty field stores nothing and leaves the column NULL, which query turns
                    // into a null lat or lon.
                    if (!fields[i].isEmpty())
                        values.put(COLUMNS[i], fields[i]);
                }
                // A row that repeats an existing ip breaks the key; insert then returns -1 and the
                // row is skipped.
                db.insert(TABLE, null, values);
            }
        } catch (IOException e) {
            throw new IllegalStateException("servers.csv can't be read", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public long getCount() {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE);
    }

    /**
     * One server of each country.
     */
    public List<Server> getUniqueCountries() {
        // Grouping by countryShort yields one row per country code.
        return query(null, null, "countryShort", null);
    }

    public List<Server> getServersWithGPS() {
        return query("lat IS NOT NULL AND lon IS NOT NULL", null, null, null);
    }

    /**
     * The active servers of a country (its short code), or of all countries when it is null.
     */
    public List<Server> getServers(String countryShort) {
        if (countryShort == null)
            return query("active = 1", null, null, null);
        return query("active = 1 AND countryShort = ?", new String[]{countryShort}, null, null);
    }

    /**
     * Another active server of the same country, or null.
     */
    public Server getSimilarServer(String countryLong, String ip) {
        // Sorted by ping with a limit of 1, this returns the fastest other server: if the others
        // have pings of 40 and 25, the one with 25 is returned.
        List<Server> servers = query("active = 1 AND countryLong = ? AND ip <> ?", new String[]{countryLong, ip}, null, "1");
        return servers.isEmpty() ? null : servers.get(0);
    }

    public void setInactive(String ip) {
        ContentValues values = new ContentValues();
        values.put("active", 0);
        // The row stays in the table but drops out of getServers and getSimilarServer until the
        // database is recreated.
        getWritableDatabase().update(TABLE, values, "ip = ?", new String[]{ip});
    }

    /**
     * Stores the server's city and position.
     */
    public void setIpInfo(Server server) {
        ContentValues values = new ContentValues();
        values.put("city", server.getCity());
        values.put("lat", server.getLat());
        values.put("lon", server.getLon());
        getWritableDatabase().update(TABLE, values, "ip = ?", new String[]{server.getIp()});
    }

    private List<Server> query(String selection, String[] args, String groupBy, String limit) {
        List<Server> servers = new ArrayList<>();
        // Ordering by ping + 0 compares the text as numbers, so 9 comes before 12, which a plain
        // text sort would reverse.
        try (Cursor c = getReadableDatabase().query(TABLE, COLUMNS, selection, args, groupBy, null, "ping + 0", limit)) {
            while (c.moveToNext()) {
                servers.add(new Server(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4),
                        c.getString(5), c.getString(6), c.getString(7), c.isNull(8) ? null : c.getDouble(8),
                        c.isNull(9) ? null : c.getDouble(9), c.getInt(10)));
            }
        }
        return servers;
    }
}
