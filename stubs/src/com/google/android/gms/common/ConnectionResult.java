// Stand-in for Play services' ConnectionResult: the type only.
package com.google.android.gms.common;

public class ConnectionResult {
}
