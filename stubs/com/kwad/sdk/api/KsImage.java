/* Stand-in for the Kuaishou ad SDK's com.kwad.sdk.api.KsImage (an image of a native ad), which no registry here serves.
 * The stand-in SDK never fills a request, so nothing implements it. */
package com.kwad.sdk.api;

public interface KsImage {
    String getImageUrl();
}
