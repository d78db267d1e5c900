package com.elrotec.android.zzangcomic.payment

/**
 * 결제 서비스 연결이 끝난 뒤 상품 정보를 조회한다
 */
internal suspend fun GoogleInAppManagerV6.querySkuDetailsAfterSetup(googlePaymentData: GooglePaymentData) {
    // Must run only after the billing connection is set up, or the product query has no connected
    // client.
    querySkuDetailsCoroutines(googlePaymentData)
}
