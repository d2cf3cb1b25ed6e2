// Stand-in for the Facebook SDK's ProfileTracker: never fires here.
package com.facebook;

public abstract class ProfileTracker {

    private boolean tracking = true;

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    public void stopTracking() {
        tracking = false;
    }
}
