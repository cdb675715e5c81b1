/*
 * Drives two phone-and-UPI bottom sheets under Robolectric the way a caller would: type into the
 * sheet's field, press verify, print what the sheet then shows, and press proceed. sheet() gives
 * both sheets the same listeners, show() builds and shows one, and idle() runs the main looper's
 * pending work so each click's effects can be read. The active network is marked as having
 * internet before either sheet exists.
 */
package demo

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.ui.model.listeners.BottomSheetValidateApiListener
import com.payu.ui.model.listeners.BottomSheetValidateResultListener
import com.payu.ui.model.listeners.BottomSheetVerificationListener
import com.payu.ui.model.listeners.VerificationResultListener
import com.payu.ui.model.models.VerificationResult
import com.payu.ui.view.customViews.BottomSheetLauncher
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.time.Duration

/**
 * The caller's part of the phone / UPI bottom sheet, run under Robolectric: small listeners that
 * verify a number or UPI id and validate the option, then a phone sheet and a UPI sheet that are
 * verified and proceed. It prints what the sheet shows.
 */
@RunWith(RobolectricTestRunner::class)
class BottomSheetExample {
    @Test
    fun run() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val manager = activity.getSystemService(ConnectivityManager::class.java)
        val online = ShadowNetworkCapabilities.newInstance()
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        // The capability only counts once it is attached to the manager's active network, which is
        // what the manager reports for that network afterwards.
        shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, online)

        // These values are set before show(), so the sheet opens in phone mode with an empty
        // number and an unverified state.
        val phone = sheet(activity, PaymentOption(null)).apply { isPhoneMode = true; phoneNumber = ""; verificationState.value = false }
        show(phone)
        phone.phoneEditText.setText("9876543210")
        println("Phone typed: verify enabled = ${phone.verifyButton.isEnabled}")
        phone.verifyButton.performClick()
        // Runs the work that the click posted, so the text and offer views read on the next line
        // reflect the verification result.
        idle()
        println("Phone verified: shows \"${phone.phoneTextView.text}\", offer shown = ${phone.offerView.visibility == View.VISIBLE}")
        phone.proceedButton.performClick()
        idle()

        // An empty but non-null upiId makes the verification listener answer with a holder name
        // rather than an empty one.
        val upi = sheet(activity, PaymentOption(PaymentType.UPI)).apply { upiId = "" }
        show(upi)
        upi.phoneEditText.setText("alice@bank")
        upi.verifyButton.performClick()
        idle()
        println("UPI verified: shows \"${upi.phoneTextView.text}\" for \"${upi.upiNameView.text}\"")
        upi.proceedButton.performClick()
        idle()
    }

    private fun sheet(activity: FragmentActivity, option: PaymentOption) =
        BottomSheetLauncher.PhoneAndUpiBottomSheet(activity.supportFragmentManager, "pay_later").apply {
            paymentOption = option
            setTitle("Pay later")
            // Answers true at once, so validation never holds the sheet back.
            setValidateApiListener(object : BottomSheetValidateApiListener {
                override fun validate(paymentOption: PaymentOption?, resultListener: BottomSheetValidateResultListener) {
                    resultListener.onValidateResultListener(true)
                }
            })
            // Prints "phone" when the option has no payment type, as with the first sheet.
            setVerifyClickListener(View.OnClickListener { println("Proceed with ${option.paymentType ?: "phone"}, save = ${option.shouldSaveCard}") })
            verificationListener = object : BottomSheetVerificationListener {
                // A UPI id is verified with its holder's name; a phone number with an empty result.
                override fun onClick(view: View, resultListener: VerificationResultListener) {
                    resultListener.onResult(VerificationResult(true, if (upiId != null) "Alice" else "", null))
                }
            }
        }

    private fun show(sheet: BottomSheetLauncher.PhoneAndUpiBottomSheet) {
        sheet.build().show()
        idle()
    }

    /**
     * idleFor moves the fake clock 300 ms ahead and runs every task due in that window, including
     * delayed posts that a plain idle() would leave queued.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
}
