/*
 * Holds a display name and an int resource id together in public, mutable fields.
 */
package com.ralmetra.bookbus.utils;

public class DialogMenuItems {

    public String operName;
    public int resId;

    public DialogMenuItems(String operName, int resId) {
        this.operName = operName;
        this.resId = resId;
    }
}
