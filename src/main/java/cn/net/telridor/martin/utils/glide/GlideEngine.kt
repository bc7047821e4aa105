/*
 * Image loader for PictureSelector, backed by Glide and shared as one lazy instance. Plain loads
 * go straight into the ImageView. Folder and grid thumbnails are resized and center-cropped with
 * the picker's placeholder. The preview load decodes a Bitmap into a custom target so it can go to
 * either the long-image view or the normal one.
 */
package cn.net.telridor.martin.utils.glide

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.luck.picture.lib.R
import com.luck.picture.lib.engine.ImageEngine
import com.luck.picture.lib.listener.OnImageCompleteCallback
import com.luck.picture.lib.widget.longimage.ImageSource
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView

/**
 * PictureSelector 使用 Glide 加载图片
 */
class GlideEngine private constructor() : ImageEngine {

    /**
     * Glide sizes and caches the image for the target view.
     */
    override fun loadImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).load(url).into(imageView)
    }

    /**
     * 预览大图，长图显示在 longImageView 中
     */
    override fun loadImage(
        context: Context,
        url: String,
        imageView: ImageView,
        longImageView: SubsamplingScaleImageView?,
        callback: OnImageCompleteCallback?
    ) {
        // Loading is shown before the request and hidden on both success and failure.
        callback?.onShowLoading()
        // A CustomTarget is not bound to either view, so the bitmap can be sent to whichever one
        // is showing.
        Glide.with(context).asBitmap().load(url).into(object : CustomTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                callback?.onHideLoading()
                // Uses the subsampling view only when it exists and is visible; otherwise the
                // plain ImageView gets the bitmap.
                if (longImageView != null && longImageView.visibility == View.VISIBLE) {
                    longImageView.setImage(ImageSource.cachedBitmap(resource))
                } else {
                    imageView.setImageBitmap(resource)
                }
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
                callback?.onHideLoading()
            }

            // Nothing is released here; the views keep the last bitmap set.
            override fun onLoadCleared(placeholder: Drawable?) {
            }
        })
    }

    override fun loadFolderImage(context: Context, url: String, imageView: ImageView) {
        // Forces 180 by 180 px and center-crops, showing the picker's placeholder until loaded.
        Glide.with(context).load(url).override(180, 180).centerCrop()
            .placeholder(R.drawable.picture_image_placeholder).into(imageView)
    }

    override fun loadGridImage(context: Context, url: String, imageView: ImageView) {
        // Grid cells use a 200 by 200 px target instead of 180.
        Glide.with(context).load(url).override(200, 200).centerCrop()
            .placeholder(R.drawable.picture_image_placeholder).into(imageView)
    }

    companion object {
        /**
         * The private constructor plus lazy keeps one shared engine, created on first
         * createGlideEngine call.
         */
        private val instance: GlideEngine by lazy { GlideEngine() }

        fun createGlideEngine(): GlideEngine = instance
    }
}
