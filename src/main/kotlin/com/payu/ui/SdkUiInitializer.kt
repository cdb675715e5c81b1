package com.payu.ui

import com.payu.base.listeners.OnFetchImageListener
import com.payu.base.models.ImageParam

/** Holds what the library's caller hands in for the UI. */
object SdkUiInitializer {
    var apiLayer: ApiLayer? = null
}

/** The caller's checkout: its colours, and where images come from. */
interface ApiLayer {
    val config: UiConfig?

    fun getBitmapImageFormURL(url: String, listener: OnFetchImageListener)

    fun getImageForPaymentOption(imageParam: ImageParam, listener: OnFetchImageListener)
}

/** Colours as "#RRGGBB" or "#AARRGGBB"; null keeps the library's own. */
class UiConfig(var primaryColor: String? = null, var baseTextColor: String? = null)
