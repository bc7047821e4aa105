/*
 * Supplies the banner with image views and loads each banner item into them. createImageView makes
 * a view that fills its parent, stretches the image to fit, and pads left and right by offset.
 * displayImage loads the path through the Glide extensions, using the avatar loader when circle is
 * true.
 */
package cn.net.telridor.martin.utils

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import cn.briletia.gumpert.common.utils.ext.glide.load
import cn.briletia.gumpert.common.utils.ext.glide.loadAvatar
import com.blankj.utilcode.util.SizeUtils
import com.youth.banner.loader.ImageLoaderInterface

class MyImageCreator(offset: Int, var circle: Boolean = false) : ImageLoaderInterface<ImageView> {

    /**
     * Converted once, from dp to pixels. For example, 8 dp on a density-2 screen gives 16 px of
     * padding on each side.
     */
    private val offset: Int = SizeUtils.dp2px(offset.toFloat())

    override fun displayImage(context: Context, path: Any, imageView: ImageView) {
        // path must be a String. Any other type throws ClassCastException.
        if (circle) imageView.loadAvatar(path as String)
        else imageView.load(path as String)
    }

    override fun createImageView(context: Context): ImageView? {
        val image = ImageView(context)
        image.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        image.scaleType = ImageView.ScaleType.FIT_XY
        image.setPadding(offset, 0, offset, 0)
        return image
    }
}
