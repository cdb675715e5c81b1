package com.payu.ui.model.widgets

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.payu.ui.R

/** A bottom sheet with rounded top corners that shows a layout and tells its listener what happens to it. */
class RoundedCornerBottomSheet : BottomSheetDialogFragment() {
    interface OnBottomSheetListener {
        fun handleBottomSheetClose()
        fun bottomSheetAttach()
        fun bottomSheetDetach()
        fun getInflatedView(view: View, sheet: RoundedCornerBottomSheet)
    }

    private var listener: OnBottomSheetListener? = null

    fun setListener(listener: OnBottomSheetListener) {
        this.listener = listener
    }

    override fun getTheme(): Int = R.style.PayuRoundedBottomSheetDialog

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(requireArguments().getInt(LAYOUT_ID), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        listener?.getInflatedView(view, this)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener?.bottomSheetAttach()
    }

    override fun onDetach() {
        super.onDetach()
        listener?.bottomSheetDetach()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        listener?.handleBottomSheetClose()
    }

    companion object {
        private const val LAYOUT_ID = "layout_id"

        fun newInstance(layoutId: Int) = RoundedCornerBottomSheet().apply {
            arguments = Bundle().apply { putInt(LAYOUT_ID, layoutId) }
        }
    }
}
