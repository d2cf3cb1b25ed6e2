/*
 * A script run one step at a time, with a check for whether a step remains.
 */
package com.sysabex.sdk.automation;

public interface IScript
{
    boolean hasNextStep();

    void doStep();
}
