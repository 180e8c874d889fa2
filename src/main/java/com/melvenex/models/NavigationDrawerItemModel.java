package com.melvenex.models;

/**
 * One row of the terminal's drawer: its title and icon resource.
 */
public class NavigationDrawerItemModel {
    private String title;
    private int icon;

    public NavigationDrawerItemModel(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }
}
