/*
 * Stand-in for the Fabric SDK (io.fabric.sdk.android), which no registry serves any more. A Kit is
 * a reporting module that Fabric.with starts; this one only has a name for the log.
 */
package io.fabric.sdk.android;

public abstract class Kit {
    /**
     * In the Fabric SDK this is abstract; here it gives the class name.
     */
    public String getIdentifier() {
        return getClass().getName();
    }
}
