/* Stand-in for the Kuaishou ad SDK's com.kwad.sdk.api.KsCustomController, which no registry here serves:
 * the privacy switches an app overrides. */
package com.kwad.sdk.api;

import android.location.Location;

public abstract class KsCustomController {
    public boolean canReadLocation() {
        return true;
    }

    public Location getLocation() {
        return null;
    }
}
