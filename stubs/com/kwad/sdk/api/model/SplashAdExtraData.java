/* Stand-in for the Kuaishou ad SDK's com.kwad.sdk.api.model.SplashAdExtraData, which no registry here serves. */
package com.kwad.sdk.api.model;

public class SplashAdExtraData {
    public boolean disableShakeStatus;
    public boolean disableRotateStatus;
}
