/*
 * Companion functions pass an Int flag to the getPendingIntentFlags extension; the one-argument
 * form keeps its default isMutable of true.
 */
package com.elrotec.android.zzangcomic

import com.elrotec.android.zzangcomic.getPendingIntentFlags as pendingIntentFlagsOf

class MuExtensions {
    companion object {
        fun getPendingIntentFlags(flag: Int) = flag.pendingIntentFlagsOf()
        fun getPendingIntentFlags(flag: Int, isMutable: Boolean) = flag.pendingIntentFlagsOf(isMutable)
    }
}
