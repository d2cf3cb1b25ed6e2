package com.sysabex.sdk.automation;

/**
 * One recorded action to replay: a touch (EVENT_TYPE 1) at X, Y in dp, lifted again if UseUp, or
 * a key press (EVENT_TYPE 2) of KeyKode.
 */
public class TestAction
{
    public int EVENT_TYPE;
    public float X;
    public float Y;
    public boolean UseUp;
    public int KeyKode;
}
