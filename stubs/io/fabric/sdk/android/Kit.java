// Stand-in for Fabric's Kit: the common base of the SDK kits handed to Fabric.with.
package io.fabric.sdk.android;

/** A Fabric SDK kit, such as Crashlytics. */
public abstract class Kit {

    protected Kit() {
    }
}
