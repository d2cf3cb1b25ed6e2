/*
 * Reports whether the device has a network that is currently connected, using the Context given at
 * construction to reach the system ConnectivityManager.
 */
package com.ralmetra.bookbus.managers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectDetector  {

	Context mcContext;

	public ConnectDetector(Context mcContext) {
		this.mcContext = mcContext;
	}

	public boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) mcContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		// A null active network gives false without isConnected being called.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

}
