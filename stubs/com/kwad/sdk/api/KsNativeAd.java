/* Stand-in for the Kuaishou ad SDK's com.kwad.sdk.api.KsNativeAd (a loaded native ad), which no registry here serves.
 * The stand-in SDK never fills a request, so nothing implements it. */
package com.kwad.sdk.api;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public interface KsNativeAd {
    List<KsImage> getImageList();

    void registerViewForInteraction(ViewGroup container, List<View> clickViews, AdInteractionListener listener);

    interface AdInteractionListener {
        void onAdClicked(View view, KsNativeAd ad);

        void onAdShow(KsNativeAd ad);
    }
}
