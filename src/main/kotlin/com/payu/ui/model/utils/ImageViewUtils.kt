/*
 * Shows an ImageDetails in an ImageView, preferring its bitmap over its resource; null details
 * change nothing.
 */
package com.payu.ui.model.utils

import android.widget.ImageView
import com.payu.base.models.ImageDetails

object ImageViewUtils {
    fun setImage(imageView: ImageView, imageDetails: ImageDetails?) {
        imageDetails?.image?.let { return imageView.setImageBitmap(it) }
        imageDetails?.imageResource?.let { imageView.setImageResource(it) }
    }
}
