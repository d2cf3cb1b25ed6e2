// Stand-in for Play services' Status result type.
package com.google.android.gms.common.api;

public class Status {
}
