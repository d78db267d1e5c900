/*
 * Handles the server's JSON reply to purchase step 1 for one Google Play purchase by reading the
 * Result, already_buy_yn and msg fields. When Result is Y, a PURCHASED purchase is consumed on an
 * IO coroutine, a PENDING one has its token added to manager.pendingTokens, and any other state
 * gets an alert. When Result is not Y but already_buy_yn is Y, only a PURCHASED purchase is
 * consumed. Every other outcome closes the loading dialog, and server failures also show an alert.
 * All shared state lives on the manager passed in.
 */
package com.elrotec.android.zzangcomic.payment

import com.android.billingclient.api.Purchase
import com.google.gson.JsonObject
import com.elrotec.android.zzangcomic.util.LogUtil
import com.prilatia.master.BuildConfig
import io.reactivex.subscribers.ResourceSubscriber
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * 결제 step1 서버 응답을 처리하는 Subscriber 클래스
 */
internal class CheckResultSubscriber constructor(
    private val purchase: Purchase,
    private val manager: GoogleInAppManagerV6,
    private val googlePaymentData: GooglePaymentData
) : ResourceSubscriber<JsonObject>() {
    override fun onNext(jsonRoot: JsonObject) {
        if (BuildConfig.LOGING) LogUtil.d("netPurchaseStep1::onNext::jsonRoot = $jsonRoot")

        // The Gson object is parsed again as org.json through its string form. getString throws
        // JSONException when a key is missing, so all three keys must be present even though msg
        // is used only on failure paths.
        val jsonObject1 = JSONObject(jsonRoot.toString())
        val jsonRootResult = jsonObject1.getString("Result") // Y or N
        val jsonRootAlreadyBuyYn = jsonObject1.getString("already_buy_yn") // Y or N
        val jsonRootErrorMsg = jsonObject1.getString("msg") // 에러 메세지 (구매실패 시 발생)

        // This when has no else branch, so a purchase state other than these three logs nothing.
        if (BuildConfig.LOGING) {
            when (purchase.purchaseState) {
                Purchase.PurchaseState.PURCHASED -> LogUtil.d(
                    manager.tag,
                    "netPurchaseStep1::Purchase.PurchaseState.PURCHASED"
                )
                Purchase.PurchaseState.PENDING -> LogUtil.d(
                    manager.tag,
                    "netPurchaseStep1::Purchase.PurchaseState.PENDING"
                )
                Purchase.PurchaseState.UNSPECIFIED_STATE -> LogUtil.d(
                    manager.tag,
                    "netPurchaseStep1::Purchase.PurchaseState.UNSPECIFIED_STATE"
                )
            }
        }

        // 서버 등록 결과와 이미 충전된 상태인지에 따라 경우 나뉨
        if (jsonRootResult.equals(
                other = "Y",
                ignoreCase = true
            ) // 결제 서버 등록에 성공
        ) { // 우리 서버에 결제 정보를 정상적으로 저장함
            if (BuildConfig.LOGING) LogUtil.d(
                manager.tag,
                "netPurchaseStep1::onResponse::우리 서버에 결제 정보들을 정상적으로 저장했다. 결제 상태에 따라 분기한다"
            )

            // Result matched "Y" case-insensitively, so "y" also counts as stored. From here the
            // branch depends only on the Google purchase state.
            when (purchase.purchaseState) {
                Purchase.PurchaseState.PURCHASED -> { // 1,결제 완료
                    if (BuildConfig.LOGING) LogUtil.d(
                        manager.tag,
                        "netPurchaseStep1::PURCHASED이라면 곧바로 지불-구매처리가 완료되었다는 말이다 소비를 시키고 step2로 넘어간다"
                    )
                    // The scope is created fresh and not kept, so onNext returns without waiting
                    // for the consume. The third argument is true here, but false in the
                    // already-charged branch and in consumePurchase.
                    CoroutineScope(Dispatchers.IO).launch {
                        manager.requestConsume(purchase, googlePaymentData, true)
                    }
                    return
                }
                Purchase.PurchaseState.PENDING -> { // 2,결제 대기중
                    if (BuildConfig.LOGING) LogUtil.d(
                        manager.tag,
                        "netPurchaseStep1::PENDING이라면 대기 중인 거래 처리로 처리해야 한다"
                    )
                    if (BuildConfig.LOGING) LogUtil.d(
                        manager.tag,
                        "netPurchaseStep1::다음 단계로 넘어가지 않고 purchasesResponseListener에서 처리한다"
                    )
                    // The purchase is not consumed now; its token is kept on the manager. Unlike
                    // the other non-consume paths, this one shows no alert.
                    manager.pendingTokens.add(purchase.purchaseToken)
                    manager.googleInAppListener.dismissLoadingDialog()
                }
                else -> { // 그 외 상태
                    if (BuildConfig.LOGING) LogUtil.e(
                        manager.tag,
                        "netPurchaseStep1::예외처리:PURCHASED가 아니다(else). 중단"
                    )
                    manager.googleInAppListener.dismissLoadingDialog()
                    // The alert shows the server's msg even though Result was Y.
                    manager.showAlertDialog(googlePaymentData, null, jsonRootErrorMsg)
                }
            }
        } else if (jsonRootAlreadyBuyYn.equals(
                other = "Y",
                ignoreCase = true
            ) // 이미 충전된 상태
        ) { // onNext에서 오면 이미 서버에는 충전이 된 상태이므로 step2로 넘어간다
            // already_buy_yn is checked only when Result is not Y, so a Y Result takes precedence
            // over it.
            if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                if (BuildConfig.LOGING) LogUtil.d(
                    manager.tag,
                    "netPurchaseStep1::onNext::우리 서버에 충전이 된 상태아고 구글 구매도 PURCHASED 인 상태 step2로 넘어간다"
                )
                CoroutineScope(Dispatchers.IO).launch {
                    manager.requestConsume(purchase, googlePaymentData, false)
                }
            } else {
                if (BuildConfig.LOGING) LogUtil.e(
                    manager.tag,
                    "netPurchaseStep1::onNext::우리 서버에 충전이 된 상태이지만 구글 구매가 PURCHASED가 아닌 상태. 이후 처리 없음"
                )
                // The purchase is left unconsumed and no alert is shown. Only the loading dialog
                // closes.
                manager.googleInAppListener.dismissLoadingDialog()
            }
        } else {
            if (BuildConfig.LOGING) LogUtil.e(
                manager.tag,
                "netPurchaseStep1::onNext::우리 서버에 등록 실패.여기서 중단. 운영팀이 대응"
            )
            // Both Result and already_buy_yn are not Y, so the user sees the server's msg.
            manager.googleInAppListener.dismissLoadingDialog()
            manager.showAlertDialog(googlePaymentData, null, jsonRootErrorMsg)
        }
    }

    override fun onError(t: Throwable) {
        if (BuildConfig.LOGING) LogUtil.d(manager.tag, "netPurchaseStep1::onError::Throwable = $t")
        // Stream or network errors close the loading dialog only. There is no alert and no
        // consume.
        manager.googleInAppListener.dismissLoadingDialog()
    }

    override fun onComplete() {
        // All handling happens in onNext; completion only logs.
        if (BuildConfig.LOGING) LogUtil.d(manager.tag, "netPurchaseStep1::onComplete Call!")
    }
}
