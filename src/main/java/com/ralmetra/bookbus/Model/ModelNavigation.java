package com.ralmetra.bookbus.Model;

/**
 * One drawer entry: its label and icon resource.
 */
public class ModelNavigation {

    String title;
    int icon;

    public ModelNavigation(String title, int icon) {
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
