/*
 * Callback that receives a fetched image's details, which may be null.
 */
package com.payu.base.listeners

import com.payu.base.models.ImageDetails

interface OnFetchImageListener {
    fun onImageGenerated(imageDetails: ImageDetails?)
}
