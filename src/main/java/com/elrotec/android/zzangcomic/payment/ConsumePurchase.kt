/*
 * Consumes a purchase through requestConsume, with null payment data and false.
 */
package com.elrotec.android.zzangcomic.payment

import com.android.billingclient.api.Purchase

internal suspend fun GoogleInAppManagerV6.consumePurchase(purchase: Purchase) {
    requestConsume(purchase, null, false)
}
