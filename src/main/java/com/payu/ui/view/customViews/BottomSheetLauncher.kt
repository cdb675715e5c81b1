/*
 * Builds and shows a bottom sheet where the user enters or confirms a phone number or UPI ID, gets
 * it verified, and then proceeds to pay. PhoneAndUpiBottomSheet is configured through its setters
 * and fields. Its build() creates a RoundedCornerBottomSheet and registers the builder as that
 * sheet's listener, and BottomSheetLauncher.show() attaches the sheet under the tag. When the
 * sheet inflates, getInflatedView finds the views, picks message, UPI or phone mode, and calls
 * bindListeners. Verification answers come back through onResult and validation answers through
 * onValidateResultListener, while detaching may clear offer state in InternalConfig.
 */
package com.payu.ui.view.customViews

import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Handler
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.MutableLiveData

import com.payu.base.listeners.OnFetchImageListener
import com.payu.base.models.BottomSheetType
import com.payu.base.models.ImageDetails
import com.payu.base.models.ImageParam
import com.payu.base.models.InternalConfig
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.listeners.BottomSheetValidateApiListener
import com.payu.ui.model.listeners.BottomSheetValidateResultListener
import com.payu.ui.model.listeners.BottomSheetVerificationListener
import com.payu.ui.model.listeners.OfferApplyListener
import com.payu.ui.model.listeners.VerificationResultListener
import com.payu.ui.model.models.VerificationResult
import com.payu.ui.model.utils.ImageViewUtils
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.utils.ViewUtils
import com.payu.ui.model.widgets.RoundedCornerBottomSheet

import java.util.regex.Pattern

/**
 * Pairs an already built sheet with the fragment manager and tag it is shown under.
 */
internal class BottomSheetLauncher(
    private val fragmentManager: FragmentManager,
    private val tag: String,
    private val bottomSheet: RoundedCornerBottomSheet
) {

    /**
     * The same tag is what PhoneAndUpiBottomSheet passes to findFragmentByTag to reach the shown
     * sheet's context, activity and view lifecycle owner, so both must use one tag.
     */
    fun show() {
        bottomSheet.show(fragmentManager, tag)
    }

    /**
     * Acts both as the builder and as every listener of the sheet it builds: sheet callbacks,
     * verification results, focus changes on the input field and validation results all land on
     * this one object. All lateinit views are assigned in getInflatedView, so the mode methods and
     * listeners throw UninitializedPropertyAccessException if they run before the sheet has
     * inflated.
     */
    class PhoneAndUpiBottomSheet(
        private val fragmentManager: FragmentManager,
        private val tag: String
    ) : RoundedCornerBottomSheet.OnBottomSheetListener, VerificationResultListener, View.OnFocusChangeListener,
        BottomSheetValidateResultListener {
        lateinit var phoneAndUpiLayout: ConstraintLayout
        lateinit var upiSuccessLayout: ConstraintLayout
        lateinit var phoneAndUpiEditLayout: ConstraintLayout
        lateinit var progressBar: ProgressBar
        lateinit var verifyButton: TextView
        lateinit var tooltipImage: ImageView
        lateinit var bnplImage: ImageView
        lateinit var proceedButton: Button
        lateinit var bnplTitleView: TextView
        lateinit var errorPhoneView: TextView
        lateinit var phoneTextView: TextView
        lateinit var upiNameView: TextView
        lateinit var offerView: TextView
        lateinit var messageView: TextView
        lateinit var numberLabelView: TextView
        lateinit var greenTickView: View
        lateinit var phoneEditText: EditText
        lateinit var editImage: ImageView
        lateinit var saveCardLayout: RelativeLayout
        lateinit var saveCardCheckBox: CheckBox
        /**
         * true enables the proceed button and false or null disables it, through the observer
         * added in bindListeners. showEditMode sets it to false, while message mode and a
         * successful onResult set it to true.
         */
        var verificationState = MutableLiveData<Boolean>()
        /**
         * Needs 2 to 256 letters, digits, dots, hyphens or underscores, then @, then 2 to 64
         * letters, and matches() tests the whole text. For example "ab@xy" passes, "a@xy" fails
         * because only one character comes before the @, and "ab@x1" fails because of the digit.
         */
        val upiPattern: Pattern = Pattern.compile("[a-zA-Z0-9.\\-_]{2,256}@[a-zA-Z]{2,64}")
        /**
         * Whichever of phoneNumber and upiId is non-null decides the starting mode in
         * getInflatedView, and the text watcher writes edited text back into one of them.
         */
        var phoneNumber: String? = null
        var upiId: String? = null
        /**
         * Set from a successful verification result and shown in upiNameView; while it is null,
         * showUpiMode falls back to edit mode.
         */
        var verifiedUpiId: String? = null
        var showEditIcon: Boolean = true
        var title: String? = null
        var hint: String? = null
        var imageUrl: String? = null
        var imageParam: ImageParam? = null
        var iconDrawable: Drawable? = null
        /**
         * When non-null, getInflatedView shows only this text and enables proceed without any
         * verification.
         */
        var message: String? = null
        var closeCallback: (() -> Unit)? = null
        var verifyClickListener: View.OnClickListener? = null
        var validateApiListener: BottomSheetValidateApiListener? = null
        var offerApplyListener: OfferApplyListener? = null
        var verificationListener: BottomSheetVerificationListener? = null
        var paymentOption: PaymentOption? = null
        var bottomSheetType: BottomSheetType? = null
        /**
         * Only the text watcher reads this, to choose whether edits go to phoneNumber or upiId;
         * with its default of false, edits go to upiId.
         */
        var isPhoneMode: Boolean = false

        /**
         * With a connection, this switches to the edit layout, hides verify and the tooltip, and
         * shows a progress bar tinted with primaryColor when one is configured. It then passes the
         * click to verificationListener with this object as the result listener, so the answer
         * returns through onResult. Without a connection it only shows a snackbar, using the
         * context and activity of the fragment found by tag, and the sheet stays as it is.
         */
        private fun onVerifyClicked(sheet: RoundedCornerBottomSheet, view: View) {
            if (ViewUtils.isInternetAvailable(proceedButton.context)) {
                this.showEditMode()
                verifyButton.visibility = GONE
                tooltipImage.visibility = GONE
                if (!SdkUiInitializer.apiLayer?.config?.primaryColor.isNullOrEmpty()) {
                    ViewUtils.changeProgressBarColor(
                        progressBar,
                        SdkUiInitializer.apiLayer?.config?.primaryColor
                    )
                }
                progressBar.visibility = VISIBLE
                verificationListener?.onClick(view, this)
            } else {
                ViewUtils.showSnackBar(
                    fragmentManager.findFragmentByTag(tag)?.context?.resources?.getString(R.string.payu_no_internet_connection),
                    R.drawable.payu_no_internet,
                    fragmentManager.findFragmentByTag(tag)?.activity
                )
            }
        }

        /**
         * The sheet is dismissed before the connectivity check, so with no connection the user
         * sees only the snackbar and the sheet is already closed. With a connection, the save-card
         * checkbox state is copied into paymentOption before verifyClickListener runs.
         */
        private fun onProceedClicked(sheet: RoundedCornerBottomSheet, view: View) {
            sheet.dismissAllowingStateLoss()
            if (ViewUtils.isInternetAvailable(proceedButton.context)) {
                paymentOption?.shouldSaveCard = saveCardCheckBox.isChecked
                verifyClickListener?.onClick(view)
            } else ViewUtils.showSnackBar(
                fragmentManager.findFragmentByTag(tag)?.context?.resources?.getString(R.string.payu_no_internet_connection),
                R.drawable.payu_no_internet,
                fragmentManager.findFragmentByTag(tag)?.activity
            )
        }

        /**
         * Both branches use SRC_ATOP, so the colour replaces the drawable's pixels and keeps its
         * alpha. BlendModeColorFilter is used from Android Q on, and the deprecated PorterDuff
         * call below that.
         */
        fun tintDrawable(drawable: Drawable, color: Int) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                drawable.colorFilter = BlendModeColorFilter(color, BlendMode.SRC_ATOP)
            } else {
                @Suppress("DEPRECATION")
                drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
            }
        }

        /**
         * Reopens the editable field, prefilled with the current phone number or UPI ID.
         */
        private fun onEditClicked(view: View) = showEditMode()

        /**
         * Runs at the end of getInflatedView, after the views are found and a mode is chosen.
         * LiveData delivers its latest value to a new active observer, so the state set during
         * mode selection reaches the proceed button once observation starts. If no fragment is
         * found by tag, no observer is added and the proceed button never follows
         * verificationState.
         */
        fun bindListeners(view: View, sheet: RoundedCornerBottomSheet) {
            verifyButton.setOnClickListener {
                onVerifyClicked(sheet, view)
            }
            phoneEditText.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                }

                // The exact inputType set by showEditMode picks the rule. With number input, fewer
                // than 10 characters disables verify, so "98765" is disabled while 10 digits
                // enables it, and the length filter stops input at 10. With the UPI (email
                // variation) type, verify is enabled only on a full pattern match. Any other type
                // enables verify.
                override fun afterTextChanged(s: Editable?) {
                    if (phoneEditText.inputType == InputType.TYPE_CLASS_NUMBER && "$s".length < 10) ViewUtils.disableView(
                        verifyButton
                    ) else if (phoneEditText.inputType == (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)) {
                        if (!upiPattern.matcher(phoneEditText.text.toString())
                                .matches()
                        ) ViewUtils.disableView(verifyButton) else ViewUtils.enableView(
                            verifyButton
                        )
                    } else {
                        ViewUtils.enableView(verifyButton)
                    }
                    if (isPhoneMode) {
                        phoneNumber = phoneEditText.text.toString()
                    } else {
                        upiId = phoneEditText.text.toString()
                    }
                }

            })
            proceedButton.setOnClickListener {
                this.onProceedClicked(sheet, it)
            }
            editImage.setOnClickListener {
                this.onEditClicked(it)
            }

            // Bound to the view lifecycle owner so the observer stops when the sheet's view is
            // destroyed.
            fragmentManager.findFragmentByTag(tag)?.viewLifecycleOwner?.let {
                verificationState.observe(it) { validateEnabled ->
                    onEnabledChanged(validateEnabled)
                }
            }


        }

        /**
         * null counts as not verified and disables proceed.
         */
        private fun onEnabledChanged(isEnabled: Boolean?) {
            if (isEnabled == true) {
                ViewUtils.enableView(proceedButton)
            } else {
                ViewUtils.disableView(proceedButton)
            }
        }

        /**
         * Each call creates a new sheet instance from the bnpl layout, and registering this object
         * as its listener is what makes getInflatedView and the other callbacks reach this class.
         */
        fun build(): BottomSheetLauncher {
            val bottomSheet = RoundedCornerBottomSheet.newInstance(
                R.layout.bnpl_bottom_sheet_layout
            )
            bottomSheet.setListener(this)
            return BottomSheetLauncher(fragmentManager, tag, bottomSheet)
        }

        override fun handleBottomSheetClose() {
            closeCallback?.invoke()
        }

        override fun bottomSheetAttach() {
        }

        /**
         * Acts only for L2_TOP_BANKS and L1_BOTTOM_SHEET. An auto-applied offer is removed, and
         * the selected offer cleared, only when removeOfferIfNeeded is true; the flag is then
         * reset to true for the next sheet. For example, with isAutoApply true and the flag false,
         * the offer and selectedOfferInfo are kept and the flag becomes true. Other sheet types
         * leave all offer state untouched.
         */
        override fun bottomSheetDetach() {
            when (bottomSheetType) {
                BottomSheetType.L2_TOP_BANKS, BottomSheetType.L1_BOTTOM_SHEET -> {
                    if (InternalConfig.selectedOfferInfo != null) {
                        val removeOfferIfApplied =
                            InternalConfig.selectedOfferInfo?.isAutoApply == true
                        if (removeOfferIfApplied && InternalConfig.removeOfferIfNeeded) {
                            InternalConfig.paymentOptionSelected = false
                            offerApplyListener?.removeOffer(true)
                        }
                        if (InternalConfig.removeOfferIfNeeded) {
                            InternalConfig.selectedOfferInfo = null
                        }
                    }
                    InternalConfig.removeOfferIfNeeded = true
                }
                else -> {
                }
            }
        }

        /**
         * Called with the inflated layout, and it must assign every lateinit field before any mode
         * method or listener can use it.
         */
        override fun getInflatedView(view: View, sheet: RoundedCornerBottomSheet) {
            phoneAndUpiLayout = view.findViewById(R.id.clPhoneAndUPIView)
            numberLabelView = view.findViewById(R.id.tvNumberLabel)
            progressBar = view.findViewById(R.id.pbPhoneAndUPI)
            verifyButton = view.findViewById(R.id.tvVerifyBtn)
            tooltipImage = view.findViewById(R.id.ivToolTipPhoneAndUPI)
            phoneEditText = view.findViewById(R.id.etPhoneAndUPI)
            bnplImage = view.findViewById(R.id.ivBnpl)
            messageView = view.findViewById(R.id.tvMessage)
            editImage = view.findViewById(R.id.ivEditPhoneAndUPI)
            bnplTitleView = view.findViewById(R.id.tvBnplTitle)
            errorPhoneView = view.findViewById(R.id.tvErrorPhoneNumber)
            upiNameView = view.findViewById(R.id.tvUpiName)
            offerView = view.findViewById(R.id.tvOfferView)
            proceedButton = view.findViewById(R.id.btnProceedToPay)
            upiSuccessLayout = view.findViewById(R.id.clUPISuccessView)
            val editAndViewLayout: ConstraintLayout = view.findViewById(R.id.clEditAndView)
            phoneAndUpiEditLayout = view.findViewById(R.id.clPhoneAndUPIEditView)
            phoneTextView = view.findViewById(R.id.tvPhoneAndUPI)
            greenTickView = view.findViewById(R.id.viewGreenTickPhone)
            saveCardLayout = view.findViewById(R.id.rlSwitchSaveCard)
            saveCardCheckBox = view.findViewById(R.id.switchSaveCard)
            phoneEditText.onFocusChangeListener = this
            title?.let {
                bnplTitleView.text = it
            }
            hint?.let {
                phoneEditText.hint = it
            }

            // Up to three image sources are applied in order: URL, image param, then drawable. The
            // drawable is set immediately, and fetched images are set whenever their callbacks
            // run, so the last one to arrive decides what shows.
            imageUrl?.let {
                SdkUiInitializer.apiLayer?.getBitmapImageFormURL(it, object : OnFetchImageListener {
                    override fun onImageGenerated(imageDetails: ImageDetails?) {
                        ImageViewUtils.setImage(bnplImage, imageDetails)
                    }
                })
            }

            imageParam?.let {
                SdkUiInitializer.apiLayer?.getImageForPaymentOption(
                    it,
                    object : OnFetchImageListener {
                        override fun onImageGenerated(imageDetails: ImageDetails?) {
                            ImageViewUtils.setImage(bnplImage, imageDetails)
                        }
                    })
            }

            iconDrawable?.let {
                bnplImage.setImageDrawable(it)
            }
            ViewUtils.updateBackgroundColor(
                proceedButton.context,
                proceedButton,
                SdkUiInitializer.apiLayer?.config?.primaryColor,
                R.color.one_payu_colorPrimary,
            )
            // After a 300 ms delay on the current thread's looper, non-UPI options are validated;
            // a true result shows the offer view. UPI options are validated instead in
            // showUpiMode, once a verified ID is present.
            Handler().postDelayed({
                if (paymentOption?.paymentType != PaymentType.UPI) {
                    validateApiListener?.validate(paymentOption, this)
                }
            }, 300L)
            // A configured primaryColor string goes through Color.parseColor; without one, the
            // colour falls back to the primary colour resource.
            SdkUiInitializer.apiLayer?.config?.primaryColor?.let {
                tintDrawable(
                    progressBar.indeterminateDrawable,
                    Color.parseColor(it)
                )
            } ?: run {
                tintDrawable(
                    progressBar.indeterminateDrawable,
                    progressBar.context.resources.getColor(R.color.one_payu_colorPrimary)
                )
            }

            ViewUtils.updateButtonTextColor(
                proceedButton, SdkUiInitializer.apiLayer?.config?.baseTextColor
            )

            // Message mode hides every input, verification and offer view and enables proceed at
            // once. Otherwise a non-null upiId picks UPI mode and anything else picks phone mode,
            // and both of those fall back to edit mode when they are not yet verified.
            if (message != null) {
                phoneAndUpiEditLayout.visibility = GONE
                verifyButton.visibility = GONE
                phoneAndUpiLayout.visibility = GONE
                errorPhoneView.visibility = GONE
                upiSuccessLayout.visibility = GONE
                offerView.visibility = GONE
                progressBar.visibility = GONE
                numberLabelView.visibility = GONE
                messageView.visibility = VISIBLE
                verificationState.value = true
                this.message?.let {
                    messageView.text = it
                }
            } else if (upiId != null) {
                showUpiMode()
            } else showPhoneMode()

            // The save-card switch is shown and pre-checked only when both quick pay flags are on
            // and this is not an SI transaction. Otherwise it is hidden and unchecked, so
            // onProceedClicked writes false to shouldSaveCard.
            if (InternalConfig.isQuickPayEnabled && InternalConfig.isQuickPayBottomSheetEnabled && !Utils.isSiTxn()) {
                saveCardLayout.visibility = VISIBLE
                saveCardCheckBox.isChecked = true
            } else {
                saveCardLayout.visibility = GONE
                saveCardCheckBox.isChecked = false
            }

            bindListeners(view, sheet)
        }

        /**
         * Like the other setters, this returns the builder so calls can be chained before build().
         */
        fun setTitle(title: String?): PhoneAndUpiBottomSheet {
            this.title = title
            return this
        }


        fun setVerifyClickListener(onClickListener: View.OnClickListener?): PhoneAndUpiBottomSheet {
            this.verifyClickListener = onClickListener
            return this
        }

        fun setValidateApiListener(
            clickListener: BottomSheetValidateApiListener?
        ): PhoneAndUpiBottomSheet {
            this.validateApiListener = clickListener
            return this
        }

        fun setOfferApplyListener(
            onOfferApplyListener: OfferApplyListener?
        ): PhoneAndUpiBottomSheet {
            this.offerApplyListener = onOfferApplyListener
            return this
        }

        /**
         * Always sets verificationState to false, so proceed stays disabled until a new
         * verification succeeds. If both phoneNumber and upiId are set, the UPI block runs second
         * and its input type, label, filter and text win.
         */
        fun showEditMode() {
            phoneAndUpiEditLayout.visibility = VISIBLE
            verifyButton.visibility = VISIBLE
            numberLabelView.visibility = VISIBLE
            phoneAndUpiLayout.visibility = GONE
            errorPhoneView.visibility = GONE
            upiSuccessLayout.visibility = GONE
            offerView.visibility = GONE
            progressBar.visibility = GONE
            messageView.visibility = GONE
            verificationState.value = false
            phoneNumber?.let {
                numberLabelView.text =
                    numberLabelView.context?.getString(R.string.payu_registered_mobile_number)
                // The filter is set before setText, so a stored number longer than 10 characters
                // shows only its first 10, although phoneNumber itself keeps the full value.
                phoneEditText.filters = arrayOf(InputFilter.LengthFilter(10))
                phoneEditText.inputType = InputType.TYPE_CLASS_NUMBER
                phoneEditText.setText(it)
                if (it.isEmpty()) ViewUtils.disableView(verifyButton) else ViewUtils.enableView(
                    verifyButton
                )
            }
            upiId?.let {
                phoneEditText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                numberLabelView.text = numberLabelView.context?.getString(R.string.payu_upi_id)
                phoneEditText.filters = arrayOf(InputFilter.LengthFilter(50))
                // The field shows the stored UPI ID, and upiId keeps what the field holds after the
                // length filter. The emptiness check below tests the stored value, while the
                // pattern check tests the field text.
                phoneEditText.setText(it)
                upiId = phoneEditText.text.toString()
                if (it.isNotEmpty() && upiPattern.matcher(phoneEditText.text.toString()).matches()) {
                    ViewUtils.enableView(verifyButton)
                } else {
                    ViewUtils.disableView(verifyButton)
                }
                ViewUtils.showSoftKeyboard(phoneEditText)
            }
        }

        /**
         * Gaining focus applies the primary stroke colour and brings back the verify button that a
         * failed onResult hid, along with hiding the error, tooltip and progress bar. Losing focus
         * restores the neutral stroke.
         */
        override fun onFocusChange(v: View?, hasFocus: Boolean) {
            if (v?.id == R.id.etPhoneAndUPI) {
                if (hasFocus) {
                    ViewUtils.updateStrokeColor(
                        v.context,
                        phoneAndUpiEditLayout,
                        SdkUiInitializer.apiLayer?.config?.primaryColor,
                        R.color.one_payu_colorPrimary,
                    )
                    errorPhoneView.visibility = GONE
                    tooltipImage.visibility = GONE
                    progressBar.visibility = GONE
                    verifyButton.visibility = VISIBLE
                } else {
                    ViewUtils.updateStrokeColor(
                        v.context,
                        phoneAndUpiEditLayout,
                        R.color.payu_color_338f9dbd
                    )
                }
            }
        }

        /**
         * Only a true result shows the offer view; false leaves the view's visibility as it is.
         */
        override fun onValidateResultListener(verifyResult: Boolean) {
            if (verifyResult) offerView.visibility = VISIBLE
        }

        /**
         * On success the state becomes true; an empty result shows phone mode, and any other
         * result is stored as verifiedUpiId and UPI mode is shown. On failure the edit layout
         * shows the error text and tooltip with a red stroke, and the verify button stays hidden
         * until the field is focused again. verificationState is not changed on failure.
         */
        override fun onResult(verificationResult: VerificationResult) {
            if (verificationResult.status) {
                verificationState.value = true
                if (verificationResult.result.isEmpty()) {
                    showPhoneMode()
                } else {
                    verifiedUpiId = verificationResult.result
                    showUpiMode()
                }
            } else {
                val errorMessage = verificationResult.errorMessage
                phoneAndUpiLayout.visibility = GONE
                upiSuccessLayout.visibility = GONE
                progressBar.visibility = GONE
                verifyButton.visibility = GONE
                errorPhoneView.text = errorMessage
                tooltipImage.contentDescription = errorMessage
                numberLabelView.visibility = VISIBLE
                phoneAndUpiEditLayout.visibility = VISIBLE
                tooltipImage.visibility = VISIBLE
                errorPhoneView.visibility = VISIBLE
                // Focus goes first: losing it resets the stroke to neutral in onFocusChange.
                phoneEditText.clearFocus()
                ViewUtils.hideSoftKeyboard(phoneEditText)
                ViewUtils.updateStrokeColor(
                    phoneAndUpiEditLayout.context,
                    phoneAndUpiEditLayout,
                    R.color.payu_color_de350b
                )
            }
        }

        fun setMessage(message: String?): PhoneAndUpiBottomSheet {
            this.message = message
            return this
        }

        /**
         * Shows the read-only row with the green tick, and falls back to edit mode when the state
         * is false or there is no number. A null state, which means it was never set, is not
         * false, so it still shows the number. Numbers longer than 6 characters get a hyphen after
         * the fifth, so "9876543210" shows as "98765-43210".
         */
        fun showPhoneMode() {
            phoneAndUpiEditLayout.visibility = GONE
            numberLabelView.visibility = GONE
            phoneAndUpiLayout.visibility = VISIBLE
            greenTickView.visibility = VISIBLE
            upiSuccessLayout.visibility = GONE
            messageView.visibility = GONE
            if (verificationState.value == false || phoneNumber == null) this.showEditMode()
            else {
                phoneNumber?.let {
                    phoneTextView.text =
                        if (it.length > 6) it.substring(0, 5) + "-" + it.substring(
                            5,
                            it.length
                        ) else it
                }
            }
        }

        /**
         * Needs a state that is not false and both upiId and verifiedUpiId; otherwise it falls
         * back to edit mode. On first inflate with only upiId set, that means edit mode. When both
         * are present, the entered ID and the verified result are shown, and validation runs 300
         * ms later so an offer can appear.
         */
        fun showUpiMode() {
            phoneAndUpiEditLayout.visibility = GONE
            numberLabelView.visibility = GONE
            phoneAndUpiLayout.visibility = VISIBLE
            greenTickView.visibility = GONE
            messageView.visibility = GONE
            upiSuccessLayout.visibility = VISIBLE
            if (showEditIcon) {
                editImage.visibility = VISIBLE
            } else {
                editImage.visibility = GONE
            }
            if (verificationState.value == false || upiId == null || verifiedUpiId == null) this.showEditMode()
            else {
                phoneTextView.text = upiId
                upiNameView.text = verifiedUpiId
                Handler().postDelayed({
                    validateApiListener?.validate(paymentOption, this)
                }, 300L)
            }
        }
    }

}
