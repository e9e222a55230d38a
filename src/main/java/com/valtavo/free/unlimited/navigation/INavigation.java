package com.valtavo.free.unlimited.navigation;

/**
 * INavigation
 * This interface is implemented by NavigationFragment class.
 */

public interface INavigation {
    /**
     * Called with the adapter position of a tapped row.
     */
    void onViewClick(int position);

    /**
     * Called with the position whose icon was tapped; NavigationFragment handles it like a row
     * tap.
     */
    void onIconClick(int position);
}
