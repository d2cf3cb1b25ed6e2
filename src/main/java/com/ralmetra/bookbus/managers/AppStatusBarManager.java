/*
 * Defines a class with no fields or behavior beyond an empty public constructor.
 */
package com.ralmetra.bookbus.managers;

public class AppStatusBarManager {

    public AppStatusBarManager() {
    }
}
