package com.ralmetra.bookbus.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A plain view; BusListing and CitiesList only declare a field of this type.
 */
public class StatusBar extends View {

    public StatusBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
