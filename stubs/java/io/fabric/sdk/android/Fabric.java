// Stand-in for Fabric (a crash-report service that is not served here): it keeps the kits it is given.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static Kit[] sKits = new Kit[0];

    public static void with(Context context, Kit... kits) {
        // Unlike Fabric, the kits are not started and no Fabric instance is returned.
        sKits = kits;
    }
}
