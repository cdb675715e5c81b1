package com.payu.ui.model.models

/** status true: verified, result is the UPI holder's name, or empty for a phone number; false: errorMessage says why. */
class VerificationResult(val status: Boolean, val result: String, val errorMessage: String?)
