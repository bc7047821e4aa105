/* Stand-in for Banner 1.4's com.youth.banner.loader.ImageLoaderInterface (com.youth.banner:banner 1.4.x, not served
 * here): makes the view for one banner image and loads the image into it. */
package com.youth.banner.loader;

import android.content.Context;
import android.view.View;

import java.io.Serializable;

public interface ImageLoaderInterface<T extends View> extends Serializable {
    void displayImage(Context context, Object path, T view);

    T createImageView(Context context);
}
