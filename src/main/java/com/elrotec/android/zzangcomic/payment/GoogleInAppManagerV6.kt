/*
 * Runs a one-time Google Play in-app purchase from product lookup through server crediting, and
 * picks up purchases that were left waiting earlier. A request enters through querySkuDetails or
 * connectGooglePlay, which connects if needed, queries the product and launches the billing flow.
 * The result comes back asynchronously in purchasesUpdatedListener, which sends it to the
 * verification call (step 1). On success, the purchase token is consumed with Google and reported
 * to the server (step 2), then optionally logged (step 3). Calls with no product id instead query
 * owned purchases through purchasesResponseListener and consume them directly.
 * requestedGooglePaymentData and pendingTokens carry state between these callbacks, and every path
 * ends by dismissing the loading dialog through the listener.
 */
package com.elrotec.android.zzangcomic.payment

import android.app.Activity
import com.andromu.ztcomics.R
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.consumePurchase
import com.android.billingclient.api.queryProductDetails
import com.google.gson.JsonObject
import com.elrotec.android.network.RetrofitNetworkManager
import com.elrotec.android.zzangcomic.util.LogUtil
import com.prilatia.master.BuildConfig
import io.reactivex.subscribers.ResourceSubscriber
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The activity is used both to build the billing client and to launch the purchase screen, and
 * also to read the API base string from resources for every server call.
 */
class GoogleInAppManagerV6(val activity: Activity, val googleInAppListener: GoogleInAppListener) {

    /**
     * Callbacks the UI supplies so this manager can show progress, errors and the final crediting
     * result without holding any views itself.
     */
    interface GoogleInAppListener {
        fun showLoadingDialog()
        fun dismissLoadingDialog()
        fun showMessageDialog(msg : String?)
        /**
         * Called only after the server answers step 2 with Result "Y"; price, point and bPoint are
         * the PRICE, POINT and BPOINT strings from that response.
         */
        fun completedPayment(googlePaymentData : GooglePaymentData?, price : String?, point : String?, bPoint : String?)
    }


    val tag = "GoogleInAppManagerV6"


    companion object {

        /**
         * Volatile so a thread in getInstance sees an instance that another thread has just
         * published, without taking the lock.
         */
        @Volatile private var instance: GoogleInAppManagerV6? = null

        /**
         * Double-checked locking: the lock is taken only while no instance exists. Once one
         * exists, later calls return it and ignore the activity and listener they pass.
         */
        @JvmStatic fun getInstance(activity: Activity, googleInAppListener: GoogleInAppListener): GoogleInAppManagerV6 =
                instance ?: synchronized(this){
                    instance ?: GoogleInAppManagerV6(activity, googleInAppListener).also { instance = it }
                }

    }

    /**
     * 대기(PENDING) 상태인 결제의 purchaseToken 목록
     * */
    var pendingTokens : ArrayList<String> = ArrayList()
    /**
     * 한 결제 흐름에서만 사용
     * */
    var requestedGooglePaymentData : GooglePaymentData? = null



    /**
     * Receives the outcome of every billing flow started by launchBillingFlow. This is where a
     * request launched in requestBilling continues once the user finishes on the Play screen.
     */
    private val purchasesUpdatedListener = PurchasesUpdatedListener { billingResult, purchases ->

        if(BuildConfig.LOGING) LogUtil.d(tag,"purchasesUpdatedListener::START::billingResult.responseCode = ${billingResult.responseCode}")

        // Dismissed up front because each branch below either ends the flow or starts a new step
        // that shows its own loading dialog.
        googleInAppListener.dismissLoadingDialog()

        /**
         * purchases
         * 유저가 구글플레이 결제창에서 결제를 성공하면 null 이 아니고, 구글 결제 정보를 담은 객체를 넘긴다.
         * 유저가 결제 시 취소 하거나 결제실패 시 오류 객체를 넘긴다.
         * */
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {

            if(BuildConfig.LOGING) LogUtil.d(tag,"purchasesUpdatedListener::purchase.size = ${purchases.size}")

            // An OK result with an empty list is only logged; the loop below then runs zero times
            // and nothing further happens.
            if(purchases.size == 0){
                if(BuildConfig.LOGING) LogUtil.d(tag,"purchasesUpdatedListener::지불 완료 된 상품이 없음")
            }

            // The label lets the inner token search skip straight to the next purchase once a
            // match is found.
            loop@for (purchase in purchases) {

                if(BuildConfig.LOGING) LogUtil.d(tag,"purchasesUpdatedListener::purchase = $purchase")

                /**
                 * 대기 상태인 결제 목록이 있다면
                 *
                 * 이곳에 들어온 purchase 객체가 대기 중인 결제 목록에 있는지 확인한다.
                 * 없으면 구매 절차를 태운다.
                 * */
                if(pendingTokens.size > 0) {

                    if(BuildConfig.LOGING) LogUtil.d(tag,"purchasesUpdatedListener::과거 저장 된 느린결제(결제 대기 건)가 있다. 현재 들어온 결제건이 과거 느린결제 건이었던 항목인지를 확인한다")

                    if(BuildConfig.LOGING) LogUtil.d(tag,"purchasesUpdatedListener::purchase.purchaseToken 과 이래의 값들을 비교한다 = ${purchase.purchaseToken}")

                    // Example: pendingTokens ["a"] and purchases [a, b]: purchase a matches,
                    // starts queryPurchasesAsync and is skipped here; b finds no match and falls
                    // through to netPurchaseStep1.
                    for (pendingToken in pendingTokens) {

                        if(BuildConfig.LOGING) LogUtil.d(tag,"purchasesUpdatedListener::pendingToken = $pendingToken")

                        if(pendingToken == purchase.purchaseToken) {

                            if(BuildConfig.LOGING) LogUtil.d(tag,"purchasesUpdatedListener::PENDING 상태였던 항목 발견::이곳에서 처리하지 않고 PurchasesResponseListener에서 처리하도록 한다")

                            /**
                             * 이곳에서 처리하지 않고 PurchasesResponseListener에서 처리하도록 한다*/
                            queryPurchasesAsync()
                            continue@loop
                        }
                    }

                    // Uses the payment data stored by requestBilling for the current flow; if it
                    // is null, netPurchaseStep1 returns without contacting the server.
                    netPurchaseStep1(purchase, requestedGooglePaymentData)

                }else{

                    if(BuildConfig.LOGING) LogUtil.d(tag,"purchasesUpdatedListener::과거 저장 된 느린결제(결제 대기 건)가 없다면 구매 절차로 넘어간다")
                    netPurchaseStep1(purchase, requestedGooglePaymentData)
                }
            }
        }
        /**
         * 유저가 결제 시 취소한 경우
         * */
        else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {

            if(BuildConfig.LOGING) LogUtil.e(tag,"purchasesUpdatedListener::유저가 취소한 경우::중단. 다른 엑션 없음")

        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {

            /**
             * 아이템이 이미 소유된 상태에서 결제를 시도한 경우
             * 구매 대기 중인 상품을 조회한다.
             * */
            if(BuildConfig.LOGING) LogUtil.d(tag,"purchasesUpdatedListener::아이템이 이미 소유되어 있어 구매에 실패한 경우::느린결제, 구매 대기중인 상품을 검색한다")

            // With null data, querySkuDetailsCoroutines skips the product query and calls
            // queryPurchasesAsync, so the already-owned item is consumed through
            // purchasesResponseListener.
            querySkuDetails(null)// null 이면 구매 대기 중인 항목을 조회한다

        }else{
            /**
             * 그 외 에러는 메시지 다이얼로그로 알린다.
             * */
            if(BuildConfig.LOGING) LogUtil.e(tag,"purchasesUpdatedListener::또 다른 에러가 발생한 경우. 대화상자로 알리고 여기서 프로세스가 끝난다")

            if(BuildConfig.LOGING) LogUtil.e(tag,"purchasesUpdatedListener::billingResult = $billingResult")

            // No payment data is passed here, so if the code is SERVICE_DISCONNECTED,
            // showAlertDialog reconnects with null, which leads to a pending-purchase lookup
            // rather than a new purchase.
            showAlertDialog(null, billingResult, null)
        }
    }


    /**
     * Handles the owned in-app purchases returned by queryPurchasesAsync. These skip server
     * verification (step 1) and go straight to consumption.
     */
    private val purchasesResponseListener = PurchasesResponseListener { billingResult, purchases ->
        if(BuildConfig.LOGING) LogUtil.d(tag,"purchasesResponseListener::billingResult.responseCode = ${billingResult.responseCode}")

        googleInAppListener.dismissLoadingDialog()

        // Any non-OK code ends here with an error dialog; nothing is consumed.
        if (billingResult.responseCode ==  BillingClient.BillingResponseCode.OK) {
            if(purchases.size == 0) {

                if(BuildConfig.LOGING) LogUtil.d(tag,"purchasesResponseListener::느린결제(구매 대기 중) 상품이 없음")

            } else {

                if(BuildConfig.LOGING) LogUtil.d(tag,"purchasesResponseListener::느린결제(구매 대기 중) 상품 ${purchases.size} 개!")

                /**
                 * 조회된 구매 건마다 소비 단계로 넘긴다.
                 * */
                for (purchase in purchases) {

                    if(BuildConfig.LOGING) LogUtil.d(tag,"purchasesResponseListener::purchase = $purchase")

                    if(BuildConfig.LOGING) LogUtil.d(tag,"purchasesResponseListener::느린결제 였던 상품의 상태(PENDING)가 구매단계PURCHASED)로 바뀐 '소비단계-API_Step2'로 넘어간다")

                    // Each purchase is consumed in its own coroutine with chargeLog true, so
                    // several purchases are processed concurrently. Every one of them uses the
                    // current requestedGooglePaymentData, which may be null.
                    CoroutineScope(Dispatchers.IO).launch {
                        requestConsume(purchase, requestedGooglePaymentData, true)
                    }
                }
            }
        }
        else {
            if(BuildConfig.LOGING) LogUtil.e(tag,"purchasesResponseListener::예외 상황 발생")
            showAlertDialog(null, billingResult, null)
        }
    }

    /**
     * Built once when the manager is constructed, with purchasesUpdatedListener as the single
     * receiver of billing flow results. Pending purchases are enabled, so a purchase can arrive in
     * the PENDING state.
     */
    private val billingClient = BillingClient.newBuilder(activity)
            .setListener(purchasesUpdatedListener)
            .enablePendingPurchases()
            .build()

    /**
     * 구매 대기 중인 인앱 상품 목록을 조회한다
     * */
    private fun queryPurchasesAsync(){
        // Only the INAPP product type is queried, matching the product type used in
        // querySkuDetailsCoroutines.
        val queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build()

        // The result is delivered asynchronously to purchasesResponseListener rather than returned
        // here.
        billingClient.queryPurchasesAsync(queryPurchasesParams, purchasesResponseListener)
    }


    /**
     * Starts the billing service connection and, once it is ready, resumes the same request by
     * calling querySkuDetailsCoroutines with the given data (null means a pending-purchase
     * lookup).
     */
    fun connectGooglePlay(googlePaymentData: GooglePaymentData?) {

        billingClient.startConnection(object : BillingClientStateListener {

                    override fun onBillingServiceDisconnected() {
                        if(BuildConfig.LOGING) LogUtil.d(tag,"1. 요청::onBillingServiceDisconnected::구글 플레이 연결 실패")
                        // Reconnects immediately with the same payment data, so the interrupted
                        // request resumes once setup finishes again.
                        connectGooglePlay(googlePaymentData)
                    }

                    override fun onBillingSetupFinished(billingResult: BillingResult) {
                        if (billingResult.responseCode ==  BillingClient.BillingResponseCode.OK) {
                            if(BuildConfig.LOGING) LogUtil.d(tag,"1. 요청::onBillingSetupFinished::구글 플레이 연결 성공")

                            // Runs on an IO coroutine because querySkuDetailsCoroutines suspends
                            // on the product details query.
                            CoroutineScope(Dispatchers.IO).launch {
                                querySkuDetailsCoroutines(googlePaymentData)
                            }
                        } else {
                            // With a SERVICE_DISCONNECTED code, showAlertDialog calls
                            // connectGooglePlay again, which restarts this setup.
                            showAlertDialog(googlePaymentData, billingResult, null)
                        }
                    }
                })
    }

    /**
     * Fire-and-forget wrapper for callers outside a coroutine; the launched job is not kept, so it
     * cannot be cancelled from here.
     */
    fun querySkuDetails(data : GooglePaymentData?) {
        CoroutineScope(Dispatchers.IO).launch {
            querySkuDetailsCoroutines(data)
        }
    }

    /**
     * Decides between a new purchase and a pending-purchase lookup, then fetches product details
     * and hands the first result to requestBilling.
     */
    suspend fun querySkuDetailsCoroutines(googlePaymentData: GooglePaymentData?) {


        /**
         * 예외처리: 구글 플레이에 연결이 되어 있지 않다면 다시 연결을 한다. return
         * */
        if(!billingClient.isReady) {
            if(BuildConfig.LOGING) LogUtil.d(tag,"querySkuDetailsCoroutines::예외처리: 구글 플레이에 연결이 되어 있지 않다면 다시 연결을 한다 return")
            // Returning is safe because onBillingSetupFinished calls this method again with the
            // same data once the connection is OK.
            connectGooglePlay(googlePaymentData)
            return
        }

        /**
         * productid 가 null 이거나 빈 값이라면 구매 대기 중인 항목들을 조회한다.
         * */
        if(BuildConfig.LOGING) LogUtil.d(tag,"querySkuDetailsCoroutines::googlePaymentData = $googlePaymentData")
        // Both null data and a blank product id take this branch, so querySkuDetails(null) means
        // "consume whatever is still owned".
        if(googlePaymentData?.productid == null || googlePaymentData.productid == "") {
            if(BuildConfig.LOGING) LogUtil.d(tag,"querySkuDetailsCoroutines::googlePaymentData이 빈 값: 구매 요청 온 것이 없다면: 구매 대기중인 항목들을 찾는다")
            queryPurchasesAsync()
            return
        }

        if(BuildConfig.LOGING) LogUtil.d(tag,"querySkuDetailsCoroutines::구글에 상품 정보를 요청한다****************************")

        // From here on every exit must dismiss this dialog: the error paths below do it, and
        // requestBilling does it on success.
        googleInAppListener.showLoadingDialog()

        // 상품 요청 파라미터. 실제 상품 내역 키를 넣는다

        val productid = googlePaymentData.productid
        // Only one product is requested, and its type must match the INAPP type used when
        // purchases are queried.
        val queryProductDetailsParams = QueryProductDetailsParams.Product.newBuilder()
        productid?.let {
            queryProductDetailsParams.setProductId(it)
        }
        queryProductDetailsParams.setProductType(BillingClient.ProductType.INAPP)

        val products = listOf(queryProductDetailsParams.build())

        // Query product details
        val queryProductDetailsParamsBuilder = QueryProductDetailsParams.newBuilder()
        queryProductDetailsParamsBuilder.setProductList(products)

        // queryProductDetails is the suspending extension from the billing library; its result
        // carries both the BillingResult and the details list.
        val productDetailsResult = withContext(Dispatchers.IO) {
            val params = queryProductDetailsParamsBuilder.build()
            billingClient.queryProductDetails(params)
        }

        val billingResult = productDetailsResult.billingResult
        val responseCode = billingResult.responseCode
        val debugMessage = billingResult.debugMessage
        val productDetailsList = productDetailsResult.productDetailsList

        if(BuildConfig.LOGING) LogUtil.d(tag,"querySkuDetailsCoroutines::billingResult = $billingResult")
        if(BuildConfig.LOGING) LogUtil.d(tag,"querySkuDetailsCoroutines::responseCode = $responseCode")
        if(BuildConfig.LOGING) LogUtil.d(tag,"querySkuDetailsCoroutines::debugMessage = $debugMessage")
        if(BuildConfig.LOGING) LogUtil.d(tag,"querySkuDetailsCoroutines::productDetailsList = $productDetailsList")

        // Errors are shown with the payment data so that a SERVICE_DISCONNECTED code reconnects
        // and retries this same product.
        if(responseCode != BillingClient.BillingResponseCode.OK) {

            if(BuildConfig.LOGING) LogUtil.e(tag,"querySkuDetailsCoroutines::상품 요청 처리에 실패::사용자에게 알리고 결체 처리는 여기서 중단")

            showAlertDialog(googlePaymentData, billingResult, null)

            googleInAppListener.dismissLoadingDialog()
            return
        }

        if(BuildConfig.LOGING) LogUtil.d(tag,"querySkuDetailsCoroutines::상품 요청 처리 성공!!지불단계로 들어간다")

        // Only the first entry is used; with a single requested product id, that is the requested
        // product.
        if (!productDetailsList.isNullOrEmpty()) {

            requestBilling(googlePaymentData, billingResult, productDetailsList[0])

        } else {

            if(BuildConfig.LOGING) LogUtil.e(tag,"querySkuDetailsCoroutines::예외발생:skuDetailList is null. 여기서 중단")

            // OK with an empty list, for example a product id unknown to Play, is reported with a
            // fixed message, and no reconnect is attempted.
            showAlertDialog(null, null, "skuDetailsList 정보가 없습니다")

            googleInAppListener.dismissLoadingDialog()
        }
    }


    /**
     * Stores the request and opens the Play purchase screen. The purchase result comes back later
     * through purchasesUpdatedListener, not from this method.
     */
    private fun requestBilling(googlePaymentData: GooglePaymentData?,
                               billingResult: BillingResult,
                               productDetails: ProductDetails
    ) {

        if (BuildConfig.LOGING) LogUtil.d(tag,"requestBilling::billingResult = $billingResult")
        if (BuildConfig.LOGING) LogUtil.d(tag,"requestBilling::productDetails = $productDetails")


        // Must be set before launchBillingFlow, because purchasesUpdatedListener reads it to build
        // the verification request. A later call replaces it, so only one flow at a time keeps its
        // data.
        requestedGooglePaymentData = googlePaymentData

        val productDetailsParamsList = listOf(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .build()
        )

        val billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build()

        // Launch the billing flow
        val launchBillingResult = billingClient.launchBillingFlow(activity, billingFlowParams)

        if (BuildConfig.LOGING) LogUtil.d(tag,"requestBilling::launchBillingResult = $launchBillingResult")

        // A failed launch shows a dialog, but no purchase callback is needed to end the flow here.
        if(launchBillingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            if (BuildConfig.LOGING) LogUtil.e(tag,"requestBilling::지불 처리 실패")
            showAlertDialog(googlePaymentData, billingResult, null)
        }

        // Dismissed whether or not the launch succeeded, since the Play screen now handles the
        // user's interaction.
        googleInAppListener.dismissLoadingDialog()//구글 위에 올라온 로딩 다이얼로그를 일단 해체한다

        //일단 여기서 앱처리는 종료. 이후 purchasesUpdatedListener 에 그 처리 결과가 수신된다

        if(BuildConfig.LOGING) LogUtil.d(tag,"requestBilling::일단 여기서 앱처리는 종료. 이후 purchasesUpdatedListener 에 그 처리 결과가 수신된다")
        if(BuildConfig.LOGING) LogUtil.d(tag,"requestBilling::END 2. 지불 ***********************************************************************************")
    }



    // 우리 서버에 구매 검증을 요청한다
    private fun netPurchaseStep1(purchase: Purchase, googlePaymentData: GooglePaymentData?) {

        // Step 1: sends the purchase to the server for verification, and consumes it with Google
        // only if that call emits a response.
        if(BuildConfig.LOGING) LogUtil.d(tag,"netPurchaseStep1::googlePaymentData = $googlePaymentData")

        // Without the request data there is nothing to verify against, so the purchase is left
        // unconsumed and untouched here.
        if(googlePaymentData == null) {
            if(BuildConfig.LOGING) LogUtil.e(tag,"netPurchaseStep1::googlePaymentData 정보가 없음 return")
            return
        }


        googleInAppListener.showLoadingDialog()

        //step A
        val params = HashMap<String, String>()
        // Missing values are sent as empty strings so that every key is always present in the
        // request; purchaseToken is never null and is sent as is.
        params["OrderId"] = purchase.orderId ?: ""
        params["PurchaseToken"] = purchase.purchaseToken
        params["ITEM_CODE"] = googlePaymentData.productid ?: ""
        params["MEMID"] = googlePaymentData.memid ?: ""
        params["PAYID"] = googlePaymentData.payid ?: ""
        params["PRICE"] = googlePaymentData.price ?: ""
        params["TRADEID"] = googlePaymentData.tradeid ?: ""

        if(BuildConfig.LOGING) LogUtil.d(tag,"netPurchaseStep1::params = $params")

        // The shared network manager is closed before getInstance so the next call builds it with
        // this base and flag.
        RetrofitNetworkManager.close()


        //step B
        val apiBase = activity!!.getString(R.string.api_app_base1)
        // The body of the verification response is only logged; any emitted response moves on to
        // consumption with chargeLog true.
        val checkResult = RetrofitNetworkManager.getInstance(apiBase, false).requestPostGoogleVerification(params).subscribeWith(object : ResourceSubscriber<JsonObject>() {

            override fun onNext(jsonRoot: JsonObject) {

                if(BuildConfig.LOGING) LogUtil.d(tag,"netPurchaseStep1::onNext::jsonRoot = $jsonRoot")

                CoroutineScope(Dispatchers.IO).launch {
                    requestConsume(purchase, googlePaymentData, true)
                }
            }

            // On a network or server error the purchase stays unconsumed and no dialog is shown;
            // only the loading dialog is dismissed.
            override fun onError(t: Throwable) {

                if(BuildConfig.LOGING) LogUtil.e(tag,"netPurchaseStep1::onError::$t")

                googleInAppListener.dismissLoadingDialog()
            }

            override fun onComplete() {
                if(BuildConfig.LOGING) LogUtil.e(tag,"netPurchaseStep1::onComplete Call!")
            }
        })


        if(BuildConfig.LOGING) LogUtil.d(tag,"netPurchaseStep1::checkResult = $checkResult")
    }

    /**
     * 구글에 소비 처리를 요청하고, 성공하면 우리 서버로 소비 결과를 보낸다.
     */
    suspend fun requestConsume(purchase: Purchase, googlePaymentData: GooglePaymentData?, chargeLog : Boolean) {

        /**
         * 지불-구매처리가 모두 끝났다면 구글에 소비 처리를 요청해야 한다. (그렇지 않으면 환불 된다)
         *
         * purchaseToken 을 보낸다.
         * */

        if(BuildConfig.LOGING) LogUtil.d(tag,"requestConsume::지불-구매처리가 모두 끝났다면 구글에 소비 처리를 요청해야 한다. (그렇지 않으면 환불 된다)")

        // Step order matters: consumption happens only after step 1 or a pending-purchase query,
        // and the server is told about it only once Google confirms the consumption.
        if(BuildConfig.LOGING) LogUtil.d(tag,"requestConsume::purchase = $purchase")
        if(BuildConfig.LOGING) LogUtil.d(tag,"requestConsume::googlePaymentData = $googlePaymentData")
        if(BuildConfig.LOGING) LogUtil.d(tag,"requestConsume::chargeLog = $chargeLog")

        /**
         * Purchase.PurchaseState.PURCHASED == 1
         * Purchase.PurchaseState.PENDING == 2
         * */
        if(BuildConfig.LOGING) {
            // Logging only; the numbers are the Purchase.PurchaseState values noted above.
            when (purchase.purchaseState) {
                0 -> {
                    LogUtil.d(tag,"requestConsume::Purchase.PurchaseState.UNSPECIFIED_STATE")
                }
                1 -> {
                    LogUtil.d(tag,"requestConsume::Purchase.PurchaseState.PURCHASED")
                }
                2 -> {
                    LogUtil.d(tag,"requestConsume::Purchase.PurchaseState.PENDING")
                }
            }
        }

        // Only PURCHASED purchases go on to consumption; any other state ends here without a
        // dialog.
        if(purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {

            if(BuildConfig.LOGING) LogUtil.e(tag,"requestConsume::예외처리::PURCHASED 상태가 아님. 중단")

            return
        }

        if(purchase.purchaseState == Purchase.PurchaseState.PENDING) {

            if(BuildConfig.LOGING) LogUtil.d(tag,"requestConsume::PENDING이라면 대기 중인 거래 처리로 처리해야 한다")

            /**
             * 대기 중인 결제의 토큰을 저장해놓음
             * */
            pendingTokens.add(purchase.purchaseToken)
            return
        }

        if(purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {

            if(BuildConfig.LOGING) LogUtil.e(tag,"requestConsume::예외처리::PURCHASED, PENDING 상태가 아님. 중단")

            return
        }

        if(BuildConfig.LOGING) LogUtil.d(tag,"requestConsume::PURCHASED 로 정상 처리 되었음 소비 단계를 진행한다")

        // Consumption is keyed only by the purchase token, and a consumed item can be bought
        // again.
        val consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.purchaseToken)
                        .build()

        // consumePurchase is the suspending extension from the billing library; its result returns
        // the token along with the BillingResult.
        val consumeResult = withContext(Dispatchers.IO) {
            billingClient.consumePurchase(consumeParams)
        }

        val _billingResult = consumeResult.billingResult
        val _responseCode = _billingResult.responseCode
        val _debugMessage = _billingResult.debugMessage
        val _purchaseToken = consumeResult.purchaseToken



        if(BuildConfig.LOGING) LogUtil.d(tag,"requestConsume::billingResult = $_billingResult")
        if(BuildConfig.LOGING) LogUtil.d(tag,"requestConsume::debugMessage = $_debugMessage")
        if(BuildConfig.LOGING) LogUtil.d(tag,"requestConsume::purchaseToken = $_purchaseToken")


        // If consumption fails, the server is not told, so step 2 never runs for this purchase.
        if(_responseCode != BillingClient.BillingResponseCode.OK) {

            if(BuildConfig.LOGING) LogUtil.e(tag,"requestConsume::소비 처리 실패")

            googleInAppListener.dismissLoadingDialog()

            showAlertDialog(googlePaymentData, _billingResult, null)

        }else{

            // Step 2 runs only after Google has confirmed the consumption.
            netConsumeStep2(purchase, googlePaymentData, chargeLog)
        }
    }



    /**
     * 우리 서버로 결제가 소비 단계까지 정상적으로 진행 되었음을 보낸다.
     */
    private fun netConsumeStep2(purchase: Purchase, googlePaymentData: GooglePaymentData?, chargeLog : Boolean) {


        // Step 2: reports the consumed purchase to the server and reads back the credited price
        // and points.
        if(BuildConfig.LOGING) LogUtil.d(tag,"netConsumeStep2::우리 서버로 결제가 소비 단계까지 정상적으로 진행 되었음을 보내야 한다")

        if(BuildConfig.LOGING) LogUtil.d(tag,"netConsumeStep2::googlePaymentData = $googlePaymentData")
        if(BuildConfig.LOGING) LogUtil.d(tag,"netConsumeStep2::chargeLog = $chargeLog")


        //step A
        val params = HashMap<String, String>()
        // Non-null assertion: a purchase without an orderId throws here, before any request is
        // sent.
        params["OrderId"] = purchase.orderId!!
        params["PurchaseToken"] = purchase.purchaseToken

        if(BuildConfig.LOGING) LogUtil.d(tag,"netConsumeStep2::params = $params")

        // Closed again for the same reason as in step 1, so this call gets a freshly built
        // manager.
        RetrofitNetworkManager.close()


        //step B
        val apiBase = activity!!.getString(R.string.api_app_base1)
        val checkResult = RetrofitNetworkManager.getInstance(apiBase, false).requestPostGoogleCharge(params).subscribeWith(object : ResourceSubscriber<JsonObject>() {

            override fun onNext(jsonRoot: JsonObject) {

                if(BuildConfig.LOGING) LogUtil.d(tag,"netConsumeStep2::onNext::jsonRoot = $jsonRoot")

                // The Gson tree is re-parsed as org.json. getString throws if any of these keys is
                // missing, so the response must contain all four.
                val mainRoot = JSONObject(jsonRoot.toString())
                val result = mainRoot.getString("Result")
                val already_buy_yn = mainRoot.getString("already_buy_yn")
                val googleChargeNoData = mainRoot.getString("googleChargeNoData")
                val msg = mainRoot.getString("msg")

                if(BuildConfig.LOGING) LogUtil.d(tag,"netConsumeStep2::onNext::result = $result")
                if(BuildConfig.LOGING) LogUtil.d(tag,"netConsumeStep2::onNext::alreadyBuyYN = $already_buy_yn")
                if(BuildConfig.LOGING) LogUtil.d(tag,"netConsumeStep2::onNext::googleChargeNoData = $googleChargeNoData")
                if(BuildConfig.LOGING) LogUtil.d(tag,"netConsumeStep2::onNext::msg = $msg")


                // The checks go in order: Result "Y" first, then already_buy_yn "Y", and otherwise
                // an error with the server's msg. For example, Result "N" with already_buy_yn "Y"
                // is treated as already credited.
                if (result.equals("Y", true)) {

                    if(BuildConfig.LOGING) LogUtil.d(tag,"netConsumeStep2::onResponse::우리 서버와 구글서버의 소비 처리까지 정상적으로 모두 끝났을 경우:")

                    /**
                     * 구매, 소비처리가 끝난 항목을 구매 대기 목록에서 삭제한다.
                     * */
                    deletePendingOrderIDs(purchase.purchaseToken)

                    //가격 포인트 정보
                    val price = mainRoot.getString("PRICE")
                    val pPoint = mainRoot.getString("POINT")
                    val pointB = mainRoot.getString("BPOINT")

                    if(BuildConfig.LOGING) LogUtil.d(tag,"netConsumeStep2::onNext::point = $pPoint")
                    if(BuildConfig.LOGING) LogUtil.d(tag,"netConsumeStep2::onNext::bPoint = $pointB")

                    // The UI is notified before the log call, so crediting does not depend on step
                    // 3 succeeding.
                    googleInAppListener.completedPayment(googlePaymentData, price, pPoint, pointB)

                    // When chargeLog is set, step 3 sends a log; its callbacks dismiss the loading
                    // dialog, which is still open on this path.
                    if(chargeLog) {
                        netChargeLogStep3(purchase)
                    }

                    return
                }

                // Already credited on the server: the token is cleared from the pending list, and
                // the UI receives no completedPayment call.
                if (already_buy_yn.equals("Y", true)) {

                    if(BuildConfig.LOGING) LogUtil.d(tag,"netConsumeStep2::onNext::이미 서버에 충전이 되어진 상태라면 특별히 더 할 건 없다. 결제 완료로 본다. 여기서 중단한다")

                    deletePendingOrderIDs(purchase.purchaseToken)

                    return
                }

                if(BuildConfig.LOGING) LogUtil.d(tag,"netConsumeStep2::onNext::다른 에러가 발생함. 대화상자로 메시지를 보여준다")

                // The server's msg is used as the dialog text; with no BillingResult, no reconnect
                // is attempted.
                showAlertDialog(googlePaymentData, null, msg)
            }

            // A network error after consumption only dismisses the dialog; the server has not been
            // told about the consumed purchase.
            override fun onError(t: Throwable) {

                if(BuildConfig.LOGING) LogUtil.e(tag,"netConsumeStep2::onError::$t")

                googleInAppListener.dismissLoadingDialog()
            }

            override fun onComplete() {
                if(BuildConfig.LOGING) LogUtil.e(tag,"netConsumeStep2::onComplete Call!")
            }
        })


        if(BuildConfig.LOGING) LogUtil.d(tag,"netConsumeStep2::checkResult = $checkResult")

    }


    /**
     * 결제가 최종적으로 완료가 되면 우리 서버로 결제 완료 로그를 쏜다. 이후 동작은 없다. 단순 로그전송
     * */
    private fun netChargeLogStep3(purchase: Purchase){

        // Step 3: a one-way log of the completed charge. The response body is ignored and only the
        // URL and status are logged.
        if(BuildConfig.LOGING) LogUtil.d(tag,"netChargeLogStep3::결제가 최종적으로 완료가 되면 우리 서버로 결제 완료 로그를 쏜다. 이후 동작은 없다. 단순 로그전송")

        val params = HashMap<String, String>()
        // Same non-null assertion on orderId as in step 2; it throws if the purchase has none.
        params["OrderId"] = purchase.orderId!!
        params["PurchaseToken"] = purchase.purchaseToken


        if(BuildConfig.LOGING) LogUtil.d(tag,"netChargeLogStep3::params = $params")

        val apiBase = activity!!.getString(R.string.api_app_base1)

        val call: Call<ResponseBody> = RetrofitNetworkManager.getInstance(apiBase, false).requestPostGoogleChargeLog(params)

        // Uses an enqueued Retrofit call rather than Rx. Both callbacks dismiss the loading dialog
        // that was left open through steps 1 and 2.
        call.enqueue(object : Callback<ResponseBody> {

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {

                if(BuildConfig.LOGING) LogUtil.d(tag,"netChargeLogStep3::onResponse::url = ${response.raw().request.url}")
                if(BuildConfig.LOGING) LogUtil.d(tag,"netChargeLogStep3::onResponse::code = ${response.code()}")

                googleInAppListener.dismissLoadingDialog()
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {

                if(BuildConfig.LOGING) LogUtil.e(tag,"netChargeLogStep3::onFailure::$t")

                googleInAppListener.dismissLoadingDialog()
            }
        })
    }



    /**
     * Builds the error text and shows it through the listener. For a SERVICE_DISCONNECTED result,
     * it also reconnects with the given data, which retries the request once setup succeeds.
     */
    internal fun showAlertDialog(googlePaymentData: GooglePaymentData?, billingResult: BillingResult?, msg: String?) {
        var dialogMessage  = msg

        // With a BillingResult and no msg, the longer fixed message is used. With neither, the
        // fallback text on the last line applies.
        if(billingResult != null) {
            if(dialogMessage == null) {
                dialogMessage = "결제 요청 중 일시적인 오류가 발생하셨습니다.\n일정 시간이 지나도 충전이 안될 경우 고객센터에 문의해 주세요."
            }

            // Example: msg null and code SERVICE_DISCONNECTED gives the fixed text, starts a
            // reconnect, and in logging builds appends the library's debug message.
            if (billingResult.responseCode == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
                connectGooglePlay(googlePaymentData)
                if(BuildConfig.LOGING) dialogMessage += "\n" + billingResult.debugMessage
            }
        }

        if(BuildConfig.LOGING) LogUtil.d(tag,"showAlertDialog::dialogMessage = $dialogMessage")

        // Any loading dialog is closed before the message dialog is shown.
        googleInAppListener.dismissLoadingDialog()

        googleInAppListener.showMessageDialog(dialogMessage ?: "결제 요청 중 일시적인 오류가 발생하셨습니다\n다시 시도해주세요")
    }



    /**
     * 구매, 소비처리가 끝난 항목을 구매 대기 목록에서 삭제한다.
     * */
    private fun deletePendingOrderIDs(purchaseToken: String) {
        // Called after the server confirms crediting, so a token handled here is not matched again
        // in purchasesUpdatedListener.
        if(pendingTokens.size == 0) {

            if(BuildConfig.LOGING) LogUtil.d(tag,"deletePendingOrderIDs::기존에 저장된 PENDING 상태의 결제 건이 없음")

        } else {

            if(BuildConfig.LOGING) LogUtil.d(tag,"deletePendingOrderIDs::${pendingTokens} 에서")
            if(BuildConfig.LOGING) LogUtil.d(tag,"deletePendingOrderIDs::${purchaseToken} 를 지움")

            // ArrayList.remove removes only the first matching entry, and does nothing when the
            // token is absent.
            pendingTokens.remove(purchaseToken)

            if(BuildConfig.LOGING) LogUtil.d(tag,"deletePendingOrderIDs::결과 ----------------")

            if(BuildConfig.LOGING) LogUtil.d(tag,"deletePendingOrderIDs::${pendingTokens}")
        }
    }


}
