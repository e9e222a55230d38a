/*
 * Holds the text, icon resource and highlight flag of one drawer row; each field stays empty, zero
 * or false until its setter runs.
 */
package com.valtavo.free.unlimited.navigation;

/**
 * One row of the drawer.
 */
public class NavigationData {
    private String name;
    private int drawableId;
    private boolean selected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDrawableId() {
        return drawableId;
    }

    public void setDrawableId(int drawableId) {
        this.drawableId = drawableId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
