/*
 * Returns a drawable name, not a resource id; qualities such as 0, 1 or 4 all take the default
 * branch to the bad icon.
 */
package com.valtavo.free.unlimited.util;

/**
 * Names the map marker drawable of a server's quality: 3 good, 2 medium, anything else bad.
 */
public class ConnectionQuality {

    public static String getSimplePointIcon(int quality) {
        switch (quality) {
            case 3:
                return "ic_point_good";
            case 2:
                return "ic_point_medium";
            default:
                return "ic_point_bad";
        }
    }
}
