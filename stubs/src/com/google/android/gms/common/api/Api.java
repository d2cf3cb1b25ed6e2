// Stand-in for Play services' Api key type.
package com.google.android.gms.common.api;

public class Api<O> {
}
