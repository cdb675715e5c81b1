package com.payu.ui.model.utils

object Utils {
    /** Set by the library's caller when the transaction is a standing instruction (SI). */
    var siTxn: Boolean = false

    fun isSiTxn(): Boolean = siTxn
}
