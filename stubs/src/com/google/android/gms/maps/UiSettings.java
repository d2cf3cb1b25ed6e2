// Stand-in for Google Maps' UiSettings: keeps the flag it is given.
package com.google.android.gms.maps;

public class UiSettings {

    private boolean zoomGesturesEnabled;

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGesturesEnabled = enabled;
    }
}
