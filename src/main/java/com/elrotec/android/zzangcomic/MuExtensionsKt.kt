@file:JvmName("MuExtensionsKt")

package com.elrotec.android.zzangcomic

import android.app.PendingIntent
import android.os.Build

/**
 * isMutable이면 android 31(S) 이상에서 PendingIntent.FLAG_MUTABLE을 더하고 그 이하에서는 그대로 둔다.
 * isMutable이 아니면 PendingIntent.FLAG_IMMUTABLE을 더한다.
 */
fun Int.getPendingIntentFlags(isMutable: Boolean = true): Int {
    // Mutable: FLAG_MUTABLE exists only from API 31 (S), so below that nothing is added. Example:
    // 0x10 becomes 0x10 or FLAG_MUTABLE on S and above, and stays 0x10 below.
    if (isMutable) {
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.FLAG_MUTABLE
        } else {
            0
        }
        return this or flags
    }
    // Immutable: FLAG_IMMUTABLE is added on every API level.
    return this or PendingIntent.FLAG_IMMUTABLE
}
