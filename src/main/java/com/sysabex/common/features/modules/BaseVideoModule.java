package com.sysabex.common.features.modules;

/**
 * One step of a video tick: takes a P and gives an R.
 */
public abstract class BaseVideoModule<R, P>
{
    public abstract R doAction(P param);
}
