package io.fabric.sdk.android;

/**
 * Stand-in for Fabric's Kit (not served; an outside crash reporting service): a part started by
 * Fabric.with.
 */
public abstract class Kit {
}
