/*
 * Tests the phone and UPI bottom sheet on a plain FragmentActivity. show wires listeners that
 * record into the test's fields and keeps the pending verification callback, so each test can play
 * a verification result back by hand. The sheet reads global flags in InternalConfig and
 * Utils.siTxn, and several tests change them, so setUp resets all of them. Connectivity is faked
 * through the ConnectivityManager shadow: the active network is given internet capability, or an
 * empty capability set to go offline.
 */
package com.payu.ui.view.customViews

import android.graphics.drawable.GradientDrawable
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.payu.base.models.BottomSheetType
import com.payu.base.models.InternalConfig
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.base.models.SelectedOfferInfo
import com.payu.ui.R
import com.payu.ui.model.listeners.BottomSheetValidateApiListener
import com.payu.ui.model.listeners.BottomSheetValidateResultListener
import com.payu.ui.model.listeners.BottomSheetVerificationListener
import com.payu.ui.model.listeners.OfferApplyListener
import com.payu.ui.model.listeners.VerificationResultListener
import com.payu.ui.model.models.VerificationResult
import com.payu.ui.model.utils.Utils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BottomSheetLauncherTest {
    private lateinit var activity: FragmentActivity
    /**
     * Each validate call adds its payment option here, and the listener always answers true.
     */
    private val validated = mutableListOf<PaymentOption?>()
    /**
     * The isAutoApplied argument of each removeOffer call.
     */
    private val offersRemoved = mutableListOf<Boolean>()
    /**
     * Set when a verify click reaches the verification listener. It stays null when the click
     * stops earlier, as it does offline.
     */
    private var verifying: VerificationResultListener? = null
    /**
     * Counts clicks that reach the proceed listener.
     */
    private var proceeded = 0

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        online(true)
        // These globals outlive a test, so every flag any test changes is put back here.
        InternalConfig.isQuickPayEnabled = false
        InternalConfig.isQuickPayBottomSheetEnabled = false
        InternalConfig.selectedOfferInfo = null
        InternalConfig.removeOfferIfNeeded = true
        Utils.siTxn = false
    }

    private fun online(on: Boolean) {
        // Without on, the active network gets an empty capability set, which the sheet treats as
        // offline.
        val manager = activity.getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        if (on) shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, capabilities)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The setup block runs before setup() and build(), so it sets the number, UPI id, message,
     * mode, type or payment option the sheet lays out from. Idling after show attaches the dialog
     * and inflates its views.
     */
    private fun show(setup: BottomSheetLauncher.PhoneAndUpiBottomSheet.() -> Unit): BottomSheetLauncher.PhoneAndUpiBottomSheet {
        val sheet = BottomSheetLauncher.PhoneAndUpiBottomSheet(activity.supportFragmentManager, "sheet")
        sheet.setValidateApiListener(object : BottomSheetValidateApiListener {
            override fun validate(paymentOption: PaymentOption?, resultListener: BottomSheetValidateResultListener) {
                validated.add(paymentOption)
                resultListener.onValidateResultListener(true)
            }
        }).setOfferApplyListener(object : OfferApplyListener {
            override fun removeOffer(isAutoApplied: Boolean) { offersRemoved.add(isAutoApplied) }
        }).setVerifyClickListener(View.OnClickListener { proceeded++ })
        sheet.verificationListener = object : BottomSheetVerificationListener {
            override fun onClick(view: View, resultListener: VerificationResultListener) { verifying = resultListener }
        }
        sheet.setup()
        sheet.build().show()
        idle()
        return sheet
    }

    private fun shown(view: View) = view.visibility == View.VISIBLE

    /**
     * Collects every TextView's text in a view tree, depth first, so the snackbar can be found
     * anywhere in the window.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun verifiedPhoneShowsTheNumberSplitAndValidatesAfterInflation() {
        // A preset number shows as verified with a green tick and is formatted as five digits, a
        // hyphen and five digits. Validation does not run at once. Idling 300 ms of looper time
        // brings exactly one call, after which the offer text shows.
        val sheet = show { phoneNumber = "9876543210"; paymentOption = PaymentOption(null) }
        assertTrue(shown(sheet.phoneAndUpiLayout) && shown(sheet.greenTickView))
        assertEquals("98765-43210", sheet.phoneTextView.text.toString())
        assertTrue(validated.isEmpty())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertEquals(1, validated.size)
        assertTrue(shown(sheet.offerView))
        assertEquals(activity.getString(R.string.payu_offer_applies), sheet.offerView.text.toString())
    }

    @Test
    fun phoneEditingEnablesVerifyFromTenDigitsAndVerifyingAsksTheListener() {
        // An empty number in phone mode with verification false opens the edit layout. Nine digits
        // keep verify off and ten turn it on. Proceed stays off until verified.
        val sheet = show { phoneNumber = ""; isPhoneMode = true; verificationState.value = false }
        assertTrue(shown(sheet.phoneAndUpiEditLayout))
        assertEquals(activity.getString(R.string.payu_registered_mobile_number), sheet.numberLabelView.text.toString())
        sheet.phoneEditText.setText("987654321")
        assertFalse(sheet.verifyButton.isEnabled)
        sheet.phoneEditText.setText("9876543210")
        assertTrue(sheet.verifyButton.isEnabled)
        assertFalse(sheet.proceedButton.isEnabled)

        // The click swaps the button for the progress bar and hands a callback to the listener. A
        // successful result shows the formatted number and enables proceed. The edit icon then
        // reopens editing with proceed off again.
        sheet.verifyButton.performClick()
        assertTrue(shown(sheet.progressBar))
        assertFalse(shown(sheet.verifyButton))
        verifying!!.onResult(VerificationResult(true, "", null))
        idle()
        assertEquals("98765-43210", sheet.phoneTextView.text.toString())
        assertTrue(sheet.proceedButton.isEnabled)

        sheet.editImage.performClick()
        idle()
        assertTrue(shown(sheet.phoneAndUpiEditLayout))
        assertFalse(sheet.proceedButton.isEnabled)
    }

    @Test
    fun upiIdsMustMatchThePatternAndAVerifiedIdShowsItsName() {
        val sheet = show { upiId = ""; paymentOption = PaymentOption(PaymentType.UPI) }
        // UPI input takes email-style text. Of these cases, dots, digits, underscores and hyphens
        // before @ pass. A one-letter name, a digit after @, or a one-letter part after @ each
        // keep verify off.
        assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, sheet.phoneEditText.inputType)
        for ((id, good) in listOf("name.1@bank" to true, "a_b-c@upi" to true, "a@bank" to false, "name@bank1" to false, "name@b" to false)) {
            sheet.phoneEditText.setText(id)
            assertEquals(id, good, sheet.verifyButton.isEnabled)
        }
        sheet.phoneEditText.setText("name.1@bank")
        sheet.verifyButton.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        // Before the result arrives nothing is validated, even after the delay.
        assertTrue(validated.isEmpty())
        verifying!!.onResult(VerificationResult(true, "Name One", null))
        idle()
        assertEquals("name.1@bank", sheet.phoneTextView.text.toString())
        assertEquals("Name One", sheet.upiNameView.text.toString())
        assertTrue(shown(sheet.upiSuccessLayout))
        // After success the id and the returned name show in the success layout, and the single
        // validation follows after the delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertEquals(1, validated.size)

        // A preset id fills the field and enables verify without typing.
        val preset = show { upiId = "name.1@bank"; paymentOption = PaymentOption(PaymentType.UPI) }
        assertEquals("name.1@bank", preset.phoneEditText.text.toString())
        assertEquals("name.1@bank", preset.upiId)
        assertTrue(preset.verifyButton.isEnabled)
    }

    @Test
    fun aFailedVerificationShowsTheErrorWithTheRedStroke() {
        // A failed result shows its error text with the tooltip, keeps the edit layout open, stops
        // the progress and sets the edit layout's stroke to the payu_color_de350b colour.
        val sheet = show { phoneNumber = "9876543210"; verificationState.value = false }
        sheet.verifyButton.performClick()
        verifying!!.onResult(VerificationResult(false, "", "Number not registered"))
        idle()
        assertEquals("Number not registered", sheet.errorPhoneView.text.toString())
        assertTrue(shown(sheet.errorPhoneView) && shown(sheet.tooltipImage) && shown(sheet.phoneAndUpiEditLayout))
        assertFalse(shown(sheet.progressBar))
        assertEquals(ContextCompat.getColor(activity, R.color.payu_color_de350b),
            shadowOf(sheet.phoneAndUpiEditLayout.background as GradientDrawable).strokeColor)
    }

    @Test
    fun offlineVerifyAndProceedOnlyShowTheSnackbar() {
        val sheet = show { phoneNumber = "9876543210"; verificationState.value = false }
        // Going offline after show, verify never reaches the listener and the no-internet snackbar
        // appears. Proceed is forced on to show that its click never reaches the proceed listener
        // either. The sheet is no longer in the fragment manager afterwards.
        online(false)
        sheet.verifyButton.performClick()
        idle()
        assertNull(verifying)
        assertTrue(texts(activity.window.decorView).contains(activity.getString(R.string.payu_no_internet_connection)))
        sheet.proceedButton.isEnabled = true
        sheet.proceedButton.performClick()
        idle()
        assertEquals(0, proceeded)
        assertNull(activity.supportFragmentManager.findFragmentByTag("sheet"))
    }

    @Test
    fun messageModeProceedsWithTheSaveCardChoiceOfferedOnlyForQuickPayWithoutSi() {
        // With both quick pay flags on and no SI transaction, the save-card row shows and starts
        // checked. Proceeding copies that choice into shouldSaveCard and dismisses the sheet.
        InternalConfig.isQuickPayEnabled = true
        InternalConfig.isQuickPayBottomSheetEnabled = true
        val option = PaymentOption(null)
        val sheet = show { message = "Pay later with your number on file"; paymentOption = option }
        assertTrue(shown(sheet.messageView) && shown(sheet.saveCardLayout))
        assertFalse(shown(sheet.phoneAndUpiEditLayout))
        assertTrue(sheet.saveCardCheckBox.isChecked && sheet.proceedButton.isEnabled)
        sheet.proceedButton.performClick()
        idle()
        assertEquals(1, proceeded)
        assertTrue(option.shouldSaveCard)
        assertNull(activity.supportFragmentManager.findFragmentByTag("sheet"))

        // An SI transaction hides and unchecks the save-card row. Turning off just the bottom
        // sheet flag hides it as well.
        Utils.siTxn = true
        val si = show { message = "SI"; paymentOption = option }
        assertFalse(shown(si.saveCardLayout) || si.saveCardCheckBox.isChecked)
        Utils.siTxn = false
        InternalConfig.isQuickPayBottomSheetEnabled = false
        assertFalse(shown(show { message = "one flag" }.saveCardLayout))
    }

    @Test
    fun closingATopLevelSheetRemovesAnAutoAppliedOfferUnlessSkippedOnce() {
        // Shows a message sheet of the given type with a selected offer, then removes it, so the
        // sheet's removal handling acts on the global offer state.
        fun detach(type: BottomSheetType?, autoApply: Boolean, removeIfNeeded: Boolean) {
            InternalConfig.selectedOfferInfo = SelectedOfferInfo(autoApply)
            InternalConfig.removeOfferIfNeeded = removeIfNeeded
            InternalConfig.paymentOptionSelected = true
            show { message = "m"; bottomSheetType = type }
            activity.supportFragmentManager.findFragmentByTag("sheet")!!.let {
                activity.supportFragmentManager.beginTransaction().remove(it).commitNow()
            }
        }
        // An L1 sheet with an auto-applied offer and removal allowed calls removeOffer(true),
        // clears the offer and resets paymentOptionSelected.
        detach(BottomSheetType.L1_BOTTOM_SHEET, autoApply = true, removeIfNeeded = true)
        assertEquals(listOf(true), offersRemoved)
        assertNull(InternalConfig.selectedOfferInfo)
        assertFalse(InternalConfig.paymentOptionSelected)

        // With removeOfferIfNeeded false nothing is removed, and the flag is set back to true, so
        // the skip lasts for one close only.
        detach(BottomSheetType.L2_TOP_BANKS, autoApply = true, removeIfNeeded = false)
        assertEquals(1, offersRemoved.size)
        assertNotNull(InternalConfig.selectedOfferInfo)
        assertTrue(InternalConfig.removeOfferIfNeeded)

        // An offer that was not auto-applied is cleared without calling removeOffer.
        detach(BottomSheetType.L2_TOP_BANKS, autoApply = false, removeIfNeeded = true)
        assertEquals(1, offersRemoved.size)
        assertNull(InternalConfig.selectedOfferInfo)

        // With no type, the offer listener is not called and the skip flag stays false.
        detach(null, autoApply = true, removeIfNeeded = false)
        assertEquals(1, offersRemoved.size)
        assertFalse(InternalConfig.removeOfferIfNeeded)
    }
}
