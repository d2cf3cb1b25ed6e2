// Stand-in for Fabric's entry point: starting kits does nothing here.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Kit... kits) {
    }
}
