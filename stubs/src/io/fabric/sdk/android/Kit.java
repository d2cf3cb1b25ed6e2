// Stand-in for Fabric's Kit base type.
package io.fabric.sdk.android;

public abstract class Kit<Result> {
}
