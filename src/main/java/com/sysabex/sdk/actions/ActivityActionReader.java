package com.sysabex.sdk.actions;

/**
 * Records an action of the activity itself (activation, a key), which has no point.
 */
public class ActivityActionReader extends TapActionReader
{
    public ActivityActionReader(String orientation)
    {
        super(orientation, null);
    }
}
