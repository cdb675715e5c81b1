package com.payu.base.models

import android.graphics.Bitmap

enum class BottomSheetType { L1_BOTTOM_SHEET, L2_TOP_BANKS }

enum class PaymentType { UPI }

/** An image for a view: a bitmap, or else a drawable resource. */
class ImageDetails(val image: Bitmap? = null, val imageResource: Int? = null)

/** What to fetch the image of. */
class ImageParam(val paymentOption: PaymentOption?)

open class PaymentOption(var paymentType: PaymentType? = null, var shouldSaveCard: Boolean = false)

class SelectedOfferInfo(val isAutoApply: Boolean)

/** The checkout's state that its screens share; the library's caller sets it. */
object InternalConfig {
    var selectedOfferInfo: SelectedOfferInfo? = null
    /** Whether leaving a sheet drops an auto-applied offer; reset to true after each sheet closes. */
    var removeOfferIfNeeded: Boolean = true
    var paymentOptionSelected: Boolean = false
    var isQuickPayEnabled: Boolean = false
    var isQuickPayBottomSheetEnabled: Boolean = false
}
