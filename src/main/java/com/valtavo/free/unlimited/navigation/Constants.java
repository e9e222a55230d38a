/*
 * Static string constants used as fragment tags, kept in one class so that callers refer to them
 * by name rather than by literal.
 */
package com.valtavo.free.unlimited.navigation;

/**
 * Constants
 * This class contains constant fragment tag strings.
 */
public class Constants {
    public static final String TAG_FRG_NAVIGATION = "Navigation";

    public static final String TAG_REMOVEADS = "";
    public static final String TAG_HELPUS = "";
    public static final String TAG_RATEUS = "";
    public static final String TAG_TELLFRIEND = "";
    public static final String TAG_SETTING = "";
    public static final String TAG_FAQ = "";

}
