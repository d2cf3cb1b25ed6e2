// Stand-in for Google Maps' Polyline: the type only.
package com.google.android.gms.maps.model;

public class Polyline {
}
