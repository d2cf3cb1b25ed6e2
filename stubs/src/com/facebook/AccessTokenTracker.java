// Stand-in for the Facebook SDK's AccessTokenTracker: never fires here.
package com.facebook;

public abstract class AccessTokenTracker {

    private boolean tracking;

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    public void startTracking() {
        tracking = true;
    }
}
