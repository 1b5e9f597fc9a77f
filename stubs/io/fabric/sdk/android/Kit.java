package io.fabric.sdk.android;

/**
 * Stand-in for the Fabric SDK (not served here): a kit that Fabric starts.
 */
public abstract class Kit {
}
