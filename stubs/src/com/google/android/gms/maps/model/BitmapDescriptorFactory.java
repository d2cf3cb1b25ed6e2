// Stand-in for Google Maps' BitmapDescriptorFactory.
package com.google.android.gms.maps.model;

public class BitmapDescriptorFactory {

    public static final float HUE_ORANGE = 30.0f;
    public static final float HUE_AZURE = 210.0f;

    /**
     * Unlike Google Maps, which throws here until Maps is initialized, this stub needs no
     * initialization first.
     */
    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(hue);
    }
}
