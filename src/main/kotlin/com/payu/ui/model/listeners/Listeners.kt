/*
 * Callbacks for bottom sheets that take a result listener and answer through it, as a Boolean for
 * validate or a VerificationResult for a click; removeOffer gets whether the offer was
 * auto-applied.
 */
package com.payu.ui.model.listeners

import android.view.View
import com.payu.base.models.PaymentOption
import com.payu.ui.model.models.VerificationResult

interface BottomSheetValidateApiListener {
    fun validate(paymentOption: PaymentOption?, resultListener: BottomSheetValidateResultListener)
}

interface BottomSheetValidateResultListener {
    fun onValidateResultListener(verifyResult: Boolean)
}

interface BottomSheetVerificationListener {
    fun onClick(view: View, resultListener: VerificationResultListener)
}

interface OfferApplyListener {
    fun removeOffer(isAutoApplied: Boolean)
}

interface VerificationResultListener {
    fun onResult(verificationResult: VerificationResult)
}
