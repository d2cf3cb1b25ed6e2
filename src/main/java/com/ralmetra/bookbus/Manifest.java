/*
 * Holds the app's two custom permission names as string constants that code can refer to by field.
 */
package com.ralmetra.bookbus;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.ralmetra.bookbus.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="com.example.googlemaps.permission.MAPS_RECEIVE";
    }
}
