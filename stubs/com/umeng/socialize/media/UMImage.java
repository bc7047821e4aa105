/* Stand-in for the Umeng share SDK's com.umeng.socialize.media.UMImage (share-core, not served here): an image to share,
 * given as a URL, a local file path or a drawable resource. */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class UMImage {
    public static final int URL_IMAGE = 1;
    public static final int FILE_IMAGE = 2;
    public static final int RES_IMAGE = 3;

    private final Context context;
    private final int imageStyle;
    private final String url;
    private final File file;
    private final int resId;

    public UMImage(Context context, String url) {
        this.context = context;
        // A string that names an existing local file becomes a file image here, while the real
        // UMImage keeps a string as a URL image and takes local files through a separate File
        // constructor.
        File local = url == null || url.startsWith("http") ? null : new File(url);
        if (local != null && local.isFile()) {
            this.imageStyle = FILE_IMAGE;
            this.file = local;
            this.url = null;
        } else {
            this.imageStyle = URL_IMAGE;
            this.file = null;
            this.url = url;
        }
        this.resId = 0;
    }

    public UMImage(Context context, int resId) {
        this.context = context;
        this.imageStyle = RES_IMAGE;
        this.url = null;
        this.file = null;
        this.resId = resId;
    }

    public int getImageStyle() {
        return imageStyle;
    }

    public String asUrlImage() {
        return url;
    }

    public File asFileImage() {
        return file;
    }

    public Bitmap asBitmap() {
        if (imageStyle == RES_IMAGE) return BitmapFactory.decodeResource(context.getResources(), resId);
        if (imageStyle == FILE_IMAGE) return BitmapFactory.decodeFile(file.getPath());
        return null;
    }

    @Override
    public String toString() {
        return "UMImage{" + (url != null ? url : file != null ? file.getPath() : "res " + resId) + "}";
    }
}
