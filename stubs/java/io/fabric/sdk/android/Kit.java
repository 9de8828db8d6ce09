// Stand-in for Fabric's Kit (a crash-report service that is not served here).
package io.fabric.sdk.android;

public abstract class Kit {
}
