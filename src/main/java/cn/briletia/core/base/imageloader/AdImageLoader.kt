package cn.briletia.core.base.imageloader

import android.content.Context
import android.widget.ImageView

/**
 * Loads ad images; the app may set its own through NebulaeAdConfig.customImageLoader.
 */
interface AdImageLoader {

    fun loadImage(context: Context, imageView: ImageView, imgUrl: String)

    /** dst_w: wanted width in px */
    fun loadImage(context: Context, imageView: ImageView, imgUrl: String, dst_w: Int)

    fun loadImage(context: Context, imageView: ImageView, imgUrl: String, dst_w: Int, dst_h: Int)
}
