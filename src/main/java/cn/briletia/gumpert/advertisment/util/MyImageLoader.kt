/*
 * Implements AdImageLoader by passing each request to the ImageView extension functions load and
 * loadScale. The target width, or width and height, is passed through unchanged, so scaling
 * follows whatever those extensions do.
 */
package cn.briletia.gumpert.advertisment.util

import android.content.Context
import android.widget.ImageView

import cn.briletia.core.base.imageloader.AdImageLoader
import cn.briletia.gumpert.common.utils.ext.glide.load
import cn.briletia.gumpert.common.utils.ext.glide.loadScale

class MyImageLoader : AdImageLoader {
    override fun loadImage(context: Context, imageView: ImageView, imgUrl: String) {
        imageView.load(imgUrl)
    }

    override fun loadImage(context: Context, imageView: ImageView, imgUrl: String, dst_w: Int) {
        imageView.loadScale(imgUrl, dst_w)
    }

    override fun loadImage(context: Context, imageView: ImageView, imgUrl: String, dst_w: Int, dst_h: Int) {
        imageView.loadScale(imgUrl, dst_w, dst_h)
    }
}
