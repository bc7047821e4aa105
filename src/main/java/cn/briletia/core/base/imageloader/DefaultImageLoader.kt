package cn.briletia.core.base.imageloader

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide

/**
 * Glide loader used when the app sets none.
 */
class DefaultImageLoader : AdImageLoader {

    override fun loadImage(context: Context, imageView: ImageView, imgUrl: String) {
        Glide.with(imageView).load(imgUrl).into(imageView)
    }

    override fun loadImage(context: Context, imageView: ImageView, imgUrl: String, dst_w: Int) {
        Glide.with(imageView).load(imgUrl).override(dst_w).into(imageView)
    }

    override fun loadImage(context: Context, imageView: ImageView, imgUrl: String, dst_w: Int, dst_h: Int) {
        Glide.with(imageView).load(imgUrl).override(dst_w, dst_h).into(imageView)
    }

    /**
     * Blurred background: the image is decoded very small and the view scales it up.
     */
    fun loadBlur(context: Context, imageView: ImageView, url: String) {
        Glide.with(imageView).load(url).override(BLUR_SIZE).centerCrop().into(imageView)
    }

    private companion object {
        const val BLUR_SIZE = 24
    }
}
