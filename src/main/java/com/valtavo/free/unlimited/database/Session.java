package com.valtavo.free.unlimited.database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

@SuppressLint("CommitPrefEdits")
public class Session {

    // Shared Preferences reference
    SharedPreferences pref;

    // Editor reference for Shared preferences
    SharedPreferences.Editor editor;

    // Context
    Context _context;

    // Shared pref mode
    int PRIVATE_MODE = Context.MODE_PRIVATE;

    // Sharedpref file name
    private static final String PREF_NAME = "CLICK_";

    private static final String KEY_IS_SOUNDON = "isSoundOn";

    private static final String CLICK = "0";

    private static final String INT_BASE = "base";

    // Constructor
    @SuppressLint("CommitPrefEdits")
    public Session(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        // One editor is kept and reused. Each setter commits synchronously on the calling thread.
        editor = pref.edit();
    }

    /**
     * Storing click
     * */
    public void setClick(String click) {
        // Storing click in pref
        editor.putString(CLICK, click);

        // commit changes
        editor.commit();
    }

    /**
     * Returns "" when nothing was stored.
     */
    public String getClick(){
        return pref.getString(CLICK, "");
    }

    public void setBase(String base){
        // Storing base in pref
        editor.putString(INT_BASE, base);

        // commit changes
        editor.commit();
    }

    public String getBase(){
        return pref.getString(INT_BASE, "");
    }

    public void setSound(boolean isSoundOn) {
        // Storing sound setting
        editor.putBoolean(KEY_IS_SOUNDON, isSoundOn);

        // commit changes
        editor.commit();
    }

    /**
     * Sound counts as off until setSound stores a value.
     */
    public boolean isSoundOn() {
        return pref.getBoolean(KEY_IS_SOUNDON, false);
    }

}
