/*
 * Helpers for views: a connectivity check, colours from optional colour strings with resource
 * fallbacks, a snackbar with a leading icon, enabling and dimming views, and the soft keyboard.
 * The object keeps no state beyond one constant.
 */
package com.payu.ui.model.utils

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.snackbar.SnackbarContentLayout

object ViewUtils {
    /**
     * disableView dims a view to this alpha, and enableView restores full opacity.
     */
    private const val DISABLED_ALPHA = 0.4f

    fun isInternetAvailable(context: Context): Boolean {
        // Returns false when the service, an active network or its capabilities are missing;
        // INTERNET means the network should reach the internet, not that this was validated.
        val manager = context.getSystemService(ConnectivityManager::class.java) ?: return false
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return false
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    fun changeProgressBarColor(progressBar: ProgressBar, color: String?) {
        color?.let { progressBar.indeterminateTintList = ColorStateList.valueOf(Color.parseColor(it)) }
    }

    /** A snackbar at the bottom of the activity, with the icon before the text. */
    fun showSnackBar(message: String?, icon: Int, activity: Activity?) {
        val root = activity?.findViewById<View>(android.R.id.content) ?: return
        // A null message shows as empty text; the icon is set only if the snackbar view's first
        // child is a SnackbarContentLayout, and icon 0 means none.
        val snackbar = Snackbar.make(root, message ?: "", Snackbar.LENGTH_LONG)
        ((snackbar.view as ViewGroup).getChildAt(0) as? SnackbarContentLayout)?.messageView
            ?.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0)
        snackbar.show()
    }

    fun enableView(view: View) {
        view.isEnabled = true
        view.alpha = 1f
    }

    fun disableView(view: View) {
        view.isEnabled = false
        view.alpha = DISABLED_ALPHA
    }

    /**
     * A non-null string must parse, or parseColor throws; only null falls back to the colour
     * resource.
     */
    private fun colorOf(context: Context, color: String?, fallback: Int): Int =
        color?.let { Color.parseColor(it) } ?: ContextCompat.getColor(context, fallback)

    fun updateBackgroundColor(context: Context, view: View, color: String?, fallback: Int) {
        view.backgroundTintList = ColorStateList.valueOf(colorOf(context, color, fallback))
    }

    fun updateButtonTextColor(button: Button, color: String?) {
        color?.let { button.setTextColor(Color.parseColor(it)) }
    }

    /** Sets the stroke of a view whose background is a shape. */
    fun updateStrokeColor(context: Context, view: View, color: String?, fallback: Int) {
        // 1.5dp in pixels, truncated and at least 1: density 2.0 gives 3, and density 0.5 gives
        // 0.75, which becomes 1. mutate keeps the change off other views that share this
        // drawable's state, and a background that is not a GradientDrawable is left alone.
        val stroke = (context.resources.displayMetrics.density * 1.5f).toInt().coerceAtLeast(1)
        (view.background?.mutate() as? GradientDrawable)?.setStroke(stroke, colorOf(context, color, fallback))
    }

    /**
     * Here color is a colour resource id, since the null string sends it to
     * ContextCompat.getColor.
     */
    fun updateStrokeColor(context: Context, view: View, color: Int) = updateStrokeColor(context, view, null, color)

    fun showSoftKeyboard(editText: EditText) {
        // Focus comes first, since the keyboard opens for the focused view.
        editText.requestFocus()
        editText.context.getSystemService(InputMethodManager::class.java)?.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
    }

    fun hideSoftKeyboard(editText: EditText) {
        editText.context.getSystemService(InputMethodManager::class.java)?.hideSoftInputFromWindow(editText.windowToken, 0)
    }
}
