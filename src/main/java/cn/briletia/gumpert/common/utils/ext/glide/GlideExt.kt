/*
 * Extension functions on ImageView and View that build a Glide request for a URL string, file,
 * resource id, bitmap or any model, and start it with into(). Each one binds the request to the
 * view (avatars bind to its context), adds the shared options (placeholder, error image,
 * fit-center, cross-fade), then may add rounded corners or a circle crop. The optional transform
 * is applied to the builder already in hand rather than to a returned copy, which is why the
 * CheckResult lint is suppressed. The loadScale variants and loadBack use a CustomTarget, so they
 * resize the view or set its background themselves.
 */
package cn.briletia.gumpert.common.utils.ext.glide

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory
import com.bumptech.glide.request.transition.Transition
import java.io.File

@SuppressLint("CheckResult")
fun ImageView.load(
        url: String?,
        placeHolder: Int = 0,
        error: Int = 0, needRound: Boolean = false): ImageView {

    // A null or empty URL starts no request, so the view keeps whatever it was already showing.
    if (url.isNullOrEmpty()){
        return this
    }

    val isGif = url.endsWith(".gif")
    val request = Glide.with(this)
    val builder = request
            .asDrawable()
            .load(url)
            .placeholder(placeHolder)
            .error(error)
            .fitCenter()

    if (isGif) {
        request.asGif()
    }

    if (needRound) {
        // The corner radius is fixed at 10 pixels here and in the other load overloads; loadScale
        // uses 30.
        builder.transform(RoundedCorners(10))
    }

    builder.into(this)

    // Returning the receiver allows further calls to be chained on the same ImageView.
    return this
}

@SuppressLint("CheckResult")
fun ImageView.load(
        file: File,
        placeHolder: Int = 0,
        error: Int = 0, needRound: Boolean = false) {
    val name = file.name
    val isGif = name.endsWith(".gif")
    // With cross-fade enabled, the placeholder fades out as the loaded image fades in.
    val factory = DrawableCrossFadeFactory.Builder()
            .setCrossFadeEnabled(true).build()

    val request = Glide.with(this)
    val build = request
            .asDrawable()
            .load(file)
            .transition(DrawableTransitionOptions.withCrossFade(factory))
            .placeholder(placeHolder)
            .error(error)
            .fitCenter()

    if (isGif) {
        request.asGif()
    }

    if (needRound) {
        build.transform(RoundedCorners(10))
    }

    build.into(this)
}


@SuppressLint("CheckResult")
fun ImageView.load(
        resId: Int,
        placeHolder: Int = 0,
        error: Int = 0, needRound: Boolean = false) {
    val build = Glide.with(this)
            .load(resId)
            .placeholder(placeHolder)
            .error(error)
            .fitCenter()
            .transition(DrawableTransitionOptions.withCrossFade())

    if (needRound) {
        build.transform(RoundedCorners(10))
    }

    build.into(this)
}


@SuppressLint("CheckResult")
fun ImageView.loadGif(resId: Int, placeHolder: Int = 0,
                      error: Int = 0, needRound: Boolean = false) {
    val builder = Glide.with(this)
            .asGif()
            .load(resId)
            .placeholder(placeHolder)
            .error(error)
            .fitCenter()
            .transition(DrawableTransitionOptions.withCrossFade())

    if (needRound) {
        builder.transform(RoundedCorners(10))
    }

    builder.into(this)
}


fun ImageView.load(bitmap: Bitmap,
                   placeHolder: Int = 0,
                   error: Int = 0, needRound: Boolean = false) {
    val factory = DrawableCrossFadeFactory.Builder()
            .setCrossFadeEnabled(true).build()

    val builder = Glide
            .with(this)
            .asDrawable()
            .load(bitmap)
            .placeholder(placeHolder)
            .error(error)
            .fitCenter()
            .transition(DrawableTransitionOptions.withCrossFade(factory))

    if (needRound) {
        builder.transform(RoundedCorners(10))
    }

    builder.into(this)
}


fun ImageView.loadAvatar(path: String,
                         errorIcon: Int = -1,
                         circle: Boolean = true) {
    // Unlike the load overloads, this binds the request to the view's context instead of to the
    // view itself.
    val build = Glide.with(context)
            .asDrawable()
            .load(path)
            .diskCacheStrategy(DiskCacheStrategy.DATA)
            .dontAnimate()
            .error(errorIcon)

    if (circle) {
        build.transform(CircleCrop())
    }

    build.into(this)
}

fun ImageView.loadAvatar(path: Int,
                         errorIcon: Int = -1,
                         circle: Boolean = true) {
    // Resource avatars skip the disk cache setting used for paths.
    val build = Glide.with(context)
            .asDrawable()
            .load(path)
            .dontAnimate()
            .error(errorIcon)

    if (circle) {
        build.transform(CircleCrop())
    }

    build.into(this)
}


@SuppressLint("CheckResult")
fun ImageView.loadScale(path: Any, width:Int, needRound:Boolean = false) {
    val factory = DrawableCrossFadeFactory.Builder()
            .setCrossFadeEnabled(true).build()

    val request = Glide.with(this)
    val build = request
            .asDrawable()
            .load(path)
            .transition(DrawableTransitionOptions.withCrossFade(factory))
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .dontAnimate()
            .error(-1)

    if (needRound) {
        build.transform(RoundedCorners(30))
    }

    // The no-argument CustomTarget asks for the original size, so intrinsicWidth and
    // intrinsicHeight below are the decoded image's own dimensions.
    build.into(object : CustomTarget<Drawable>(){
        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
            // Keep the image's aspect ratio for the given width
            val scale = resource.intrinsicWidth.toFloat() / resource.intrinsicHeight
            val params = layoutParams
            // Height follows the aspect ratio: a 400×200 image has scale 2.0, so a width of 300
            // gives a height of 150.
            val height = width / scale

            params.height = height.toInt()
            params.width = width
            // Layout params must be reassigned, not just changed, so the view requests a new
            // layout with the new size.
            layoutParams = params
            setImageDrawable(resource)
        }

        // Nothing is done on clear, so the last drawable stays on the view after the request is
        // released.
        override fun onLoadCleared(placeholder: Drawable?) {}
    })
}

@SuppressLint("CheckResult")
fun ImageView.loadScale(path: Any, width: Int, height:Int, needRound: Boolean = false) {
    val builder = Glide.with(this)
            .asDrawable()
            .load(path)
            .fitCenter()
            .dontAnimate()
            .error(-1)

    if (needRound) {
        builder.transform(RoundedCorners(30))
    }

    builder.into(object : CustomTarget<Drawable>(){
        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
            val params = layoutParams
            // The view gets exactly the width and height passed in, whatever the image's
            // proportions.
            params.height = height
            params.width = width
            layoutParams = params
            setImageDrawable(resource)
        }

        override fun onLoadCleared(placeholder: Drawable?) {}
    })
}

fun View.loadBack(path: Any) {
    Glide.with(this)
            .asDrawable()
            .load(path)
            .fitCenter()
            .dontAnimate()
            .into(object : CustomTarget<Drawable>() {
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    // The drawable becomes the view's background, so this works on any View, not
                    // only an ImageView.
                    this@loadBack.background = resource
                }

                override fun onLoadCleared(placeholder: Drawable?) {}
            })
}
