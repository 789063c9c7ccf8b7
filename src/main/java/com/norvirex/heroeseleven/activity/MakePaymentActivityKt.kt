/*
 * Runs a checkout screen that reads a PaymentRequestDetails extra, lets the user pick Paytm or a
 * Razorpay method (UPI, card, net banking, wallet), and carries the payment through to a result
 * reported to the server. Pressing pay validates the form, asks the server for gateway parameters
 * in goProAddPaymentRequest, then opens the chosen SDK, which calls back into this activity
 * through the two listener interfaces it implements. The transaction-result callbacks all go into
 * updatePaymentRequest, which posts the outcome and then shows it. Fields such as paymentId,
 * paymentMethod, payTmRequestParams and dialog are shared across these steps, so the server
 * parameters must arrive before a gateway result is reported. Only details whose paymentFor is
 * ADD_CASH start or report a payment.
 */
package com.norvirex.heroeseleven.activity

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Bundle
import android.view.MenuItem
import android.view.View

import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

import com.norvirex.heroeseleven.BaseActivity
import com.norvirex.heroeseleven.NorviRex
import com.norvirex.heroeseleven.FirebaseHelper
import com.norvirex.heroeseleven.R
import com.norvirex.heroeseleven.api.ApiCallManager
import com.norvirex.heroeseleven.api.CallbackAdapter
import com.norvirex.heroeseleven.api.response.BaseResponse
import com.norvirex.heroeseleven.api.response.ErrorResponse
import com.norvirex.heroeseleven.database.NorviRexContract
import com.norvirex.heroeseleven.model.PayTmRequestParams
import com.norvirex.heroeseleven.model.PaymentRequestDetails
import com.norvirex.heroeseleven.model.UpdatePaymentRequestKt
import com.norvirex.heroeseleven.util.Utils
import com.norvirex.heroeseleven.util.showBottomErrorBar
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.orhanobut.logger.Logger
import com.paytm.pgsdk.PaytmOrder
import com.paytm.pgsdk.PaytmPGService
import com.paytm.pgsdk.PaytmPaymentTransactionCallback
import com.razorpay.Checkout
import com.razorpay.PaymentData
import com.razorpay.PaymentResultWithDataListener

import java.util.HashMap

import kotlinx.android.synthetic.main.activity_make_payment.*

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call

/**
 * Implements both the Paytm transaction callback and the Razorpay result listener, so each SDK
 * reports back to this same instance.
 */
class MakePaymentActivityKt : BaseActivity(), PaytmPaymentTransactionCallback,
    PaymentResultWithDataListener {

    /**
     * Request code checked in onRequestPermissionsResult.
     */
    private val REQUEST_CODE_READ_EXTERNAL_STORAGE: Int = 102
    /**
     * Chosen gateway: 1 for Paytm and 2 for any Razorpay method, set by the radio-group listener
     * and sent to the server as payment_type_id.
     */
    private var paymentId = 0
    private var planId: Int? = 0
    private var price: String? = ""
    private var finalPrice: String? = ""
    /**
     * A value of -1 means no coupon; tvRemove resets both coupon ids to -1.
     */
    private var couponMasterId: Int? = -1
    private var userCouponMappingId: Int? = -1
    /**
     * Razorpay method string such as "upi" or "card", set from the selected radio button and
     * passed to checkout as the prefill method.
     */
    var paymentMethod: String? = ""
    /**
     * Progress dialog, shared by every request here; each request overwrites it before showing its
     * own.
     */
    internal var dialog: Dialog? = null
    internal var service: PaytmPGService? = null
    /**
     * Server parameters saved by goProAddPaymentRequest; later read by updateGoProPaymentRequest
     * for the customer id, order id, checksum and transaction id.
     */
    internal var payTmRequestParams: PayTmRequestParams? = null
    /**
     * Set once a payment update reaches the server, so that onBackPressed returns RESULT_OK.
     */
    var isUpdateRequest = false
    private var shareText: String = ""
    private var linkText: String? = null
    internal var paymentSuccessJson: JSONObject? = null
    private var shareView: View? = null
    private var isCouponApplied = false
    /**
     * Starts true and is reassigned only in updateSubscriptionPaymentRequest, from the server's
     * is_claim_tshirt flag; it picks "message_new" or "message" for the success text.
     */
    private var isClaimTshirtsFlow = true
    private var invalidPaymentType: String = ""
    var matchId = 0
    var giftProUserId = 0

    var paymentRequestDetails: PaymentRequestDetails? = null

    companion object {
        fun newInstance() = MakePaymentActivityKt()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_make_payment)
        FirebaseHelper.getInstance(this)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.elevation = 0f
        initData()
        bindWidgetEventHandler()
        // Runs after bindWidgetEventHandler so that the checked-change listener fires and sets
        // paymentId to 2, paymentMethod to "upi" and the email row's visibility before the user
        // touches anything.
        rbUpi.isChecked = true
    }

    override fun getTheme(): Resources.Theme {
        val theme = super.getTheme()
        // Reads the same extra as initData, so paymentRequestDetails is filled whichever of the
        // two the framework reaches first.
        if (intent != null && intent.hasExtra("extra_payment_details")) {
            paymentRequestDetails = intent?.extras?.get("extra_payment_details") as PaymentRequestDetails?
        }
        return theme
    }

    private fun initData() {
        if (intent != null && intent.hasExtra("extra_payment_details")) {
            paymentRequestDetails = intent?.extras?.get("extra_payment_details") as PaymentRequestDetails?
        }

        paymentRequestDetails?.let {
            title = it.title
            planId = it.planId
            price = it.price
            // finalPrice starts equal to price; tvRemove restores it to price.
            finalPrice = it.price
            tagForEvent = it.tagForEvent
            couponCode = it.couponCode

            tvFinalPrice.text = getString(R.string.rupee) + finalPrice
            tvPrice.text = getString(R.string.rupee) + finalPrice
            // Adds strike-through to the flags copied from tvApplyNow, so tvPrice is drawn crossed
            // out.
            tvPrice.paintFlags = tvApplyNow.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

            // For ADD_CASH the promo code title and entry row are hidden.
            if (it.paymentFor.equals("ADD_CASH")) {
                tvTitlePromoCode.visibility = View.GONE
                lnrGotPromoCode.visibility = View.GONE
            }
        }
    }

    var tagForEvent: String? = ""
    var couponCode: String? = ""
    private fun bindWidgetEventHandler() {

        tvApplyNow.setOnClickListener {
            lnrGotPromoCode.visibility = View.GONE
            lnrApplyPromoCode.visibility = View.VISIBLE
        }

        btnCancel.setOnClickListener {
            // The screen is finished first, but the rest of this block still runs, so the cancel
            // event is logged after that call returns.
            onBackPressed()
            try {
                if (paymentRequestDetails?.paymentFor.equals("ADD_CASH")) {
                    FirebaseHelper.getInstance(this@MakePaymentActivityKt).logEvent(
                        "cancel_pro_button_click", "planAmount", price
                    )
                }


            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        btnPayNow.setOnClickListener {


            // Both steps below run on the same tap; the email update is queued and not awaited, so
            // the payment starts before the profile update has come back.
            if (validate()) {

                if (lnrEmail.visibility == View.VISIBLE) {
                    updateUserApiCall()
                }
                // Any other paymentFor value passes validation but starts no payment.
                if (paymentRequestDetails?.paymentFor.equals("ADD_CASH")) {
                    onGoProBuyClick()
                }


            }


        }

        // Maps the selected button to a gateway. Paytm sets paymentId 1 and hides the email row;
        // each Razorpay button sets paymentId 2 and a method string, and shows the email row when
        // the user has no stored email.
        rgPaymentOptions.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rbPaytm -> {

                    paymentId = 1
                    checkIsEmailRequired(false)
                }

                R.id.rbUpi -> {

                    razorPayPaymentSelected("upi")
                    checkIsEmailRequired(true)
                }

                R.id.rbRazorPayCard -> {
                    razorPayPaymentSelected("card")
                    checkIsEmailRequired(true)

                }

                R.id.rbRazorPayNetBanking -> {
                    razorPayPaymentSelected("netbanking")
                    checkIsEmailRequired(true)

                }

                R.id.rbRazorPayWallets -> {
                    razorPayPaymentSelected("wallet")
                    checkIsEmailRequired(true)

                }
            }
        }

        tvApply.setOnClickListener {
            // An empty promo field shows an error instead of trying to apply the code.
            if (!Utils.isEmptyString(edtPromoCode.text.toString())) {
                applyPromoCode()

            } else {
                showBottomErrorBar(getString(R.string.err_enter_promo_code))
            }
        }

        // Undoes a coupon: the price goes back to the original, the struck-through price is hidden
        // and the coupon ids return to -1.
        tvRemove.setOnClickListener {
            lnrGotPromoCode.visibility = View.VISIBLE
            lnrAppliedPromoCode.visibility = View.GONE
            finalPrice = price
            tvFinalPrice.text = getString(R.string.rupee) + finalPrice
            tvFinalPrice.setTextColor(ContextCompat.getColor(this@MakePaymentActivityKt, R.color.color_2a373f))
            tvPrice.visibility = View.GONE
            couponMasterId = -1
            userCouponMappingId = -1
            isCouponApplied = false
        }

    }

    private fun validate(): Boolean {
        // paymentId starts at 0 and the radio listener sets it to 1 or 2.
        if (paymentId < 0) {
            showBottomErrorBar(getString(R.string.error_select_payment_method))
            return false
        }

        // Validation fails when the email field is shown and holds no text.
        if (lnrEmail.visibility == View.VISIBLE && !Utils.hasText(edtEmail)) {

            edtEmail.requestFocus()
            focusOnView(lnrEmail)
            showBottomErrorBar(getString(R.string.error_enter_email))
            return false
        }

        return true
    }

    /**
     * Sends the user's profile with the email typed on this screen. On a good response it stores
     * that email on the current user, saves the user as logged in and inserts the user row in the
     * local database. Errors are only logged, and nothing here blocks the payment.
     */
    private fun updateUserApiCall() {

        val user = NorviRex.getApp().currentUser
        if (user != null) {
            val req = JsonObject()
            req.addProperty("user_id", user.userId)
            req.addProperty("first_name", user.firstName)
            req.addProperty("last_name", user.lastName)
            req.addProperty("city_id", user.cityId.toString())
            req.addProperty("email", edtEmail.text.toString())


            ApiCallManager.enqueue(
                "update_user",
                NorviRex.apiClient.updateUserProfile(
                    Utils.udid(this@MakePaymentActivityKt),
                    NorviRex.getApp().accessToken,
                    req
                ),
                object : CallbackAdapter() {
                    override fun onApiResponse(
                        err: ErrorResponse?,
                        response: BaseResponse?
                    ) {
                        if (err != null) {
                            Logger.d("err $err")
                            return
                        }
                        val json = response!!.data as JsonObject
                        Logger.d("JSON $json")
                        try {
                            // Parsed only as a check: a JSONException skips the save below.
                            JSONObject(json.toString())

                            user.email = edtEmail.text.toString()
                            NorviRex.getApp().loginUser(user.toJson())
                            NorviRex.getApp().database.insert(NorviRexContract.UserMaster.TABLE, user.contentValue)

                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                })
        }
    }


    private fun focusOnView(editView: View) {
        // Posted so that the scroll runs after layout, when editView.top has its measured value.
        scrollView.post { scrollView.scrollTo(0, editView.top) }
    }


    private fun checkIsEmailRequired(isRequired: Boolean) {
        // Guest users never see the email row. Others see it only when their stored email is
        // empty, and only for Razorpay methods.
        if (isRequired && !NorviRex.getApp().isGuestUser) {
            lnrEmail.visibility =
                if (Utils.isEmptyString(NorviRex.getApp().currentUser.email)) View.VISIBLE else View.GONE
            tvEmail.visibility =
                if (Utils.isEmptyString(NorviRex.getApp().currentUser.email)) View.VISIBLE else View.GONE

        } else {
            lnrEmail.visibility = View.GONE
            tvEmail.visibility = View.GONE
        }
    }

    private fun razorPayPaymentSelected(paymentMethod: String) {
        this.paymentMethod = paymentMethod
        // Every Razorpay method shares gateway id 2; only paymentMethod tells them apart.
        paymentId = 2

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            onBackPressed()
            true
        } else super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // After a payment update has reached the server, going back reports RESULT_OK with an
        // empty Intent.
        if (isUpdateRequest) {
            setResult(Activity.RESULT_OK, Intent())
        }
        Utils.finishActivitySlide(this)
    }

    /**
     * Builds a promo-code body from the typed code, the original price and planId.
     */
    private fun getRequest(): JsonObject {
        val req = JsonObject()
        req.addProperty("coupon_code", edtPromoCode.text.toString())
        req.addProperty("amount", price)
        req.addProperty("plan_id", planId)

        return req
    }


    private fun applyPromoCode() {

    }

    /**
     * Check payment with plan details
     */
    private fun onGoProBuyClick() {

        // Logs the gateway event, if the details name one, then always starts the payment request.
        // An exception while logging is caught so that it cannot block the payment.
        Logger.d("paymentId $paymentId")

        try {

            paymentRequestDetails?.apply {
                this.paymentGatewaySelectionEventName?.let {
                    FirebaseHelper.getInstance(this@MakePaymentActivityKt).logEvent(
                        it,
                        "selectedGateway",
                        if (paymentId == 1) "paytm" else paymentMethod,
                        "planAmount",
                        price
                    )


                }
            }


        } catch (e: Exception) {
            e.printStackTrace()
        }


        // Passes finalPrice, the price after any coupon, rather than the original price.
        goProAddPaymentRequest(paymentId, planId, finalPrice, couponMasterId, userCouponMappingId)
    }


    private fun goProAddPaymentRequest(
        paymentTypeId: Int?,
        planId: Int?,
        price: String?,
        couponMasterId: Int?,
        userCouponMappingId: Int?
    ) {
        // The body carries payment_type_id, the given price and a payment_transaction_id of 0. The
        // response is parsed into PayTmRequestParams for either gateway. With type 1 it opens
        // Paytm and with type 2 Razorpay; any other type opens nothing. The progress dialog is
        // hidden on error and after the SDK has been started.
        dialog = Utils.showProgress(this, true)
        val req = JsonObject()
        req.addProperty("payment_type_id", paymentTypeId)
        req.addProperty("price", price)

        req.addProperty("payment_transaction_id", 0)


        Logger.d("AddPaymentRequestKt " + req.toString())

        ApiCallManager.enqueue(
            "AddPaymentRequestKt",
            NorviRex.apiClient.addCricInsightsPayment(
                Utils.udid(this@MakePaymentActivityKt),
                NorviRex.getApp().accessToken,
                req
            ),
            object : CallbackAdapter() {
                override fun onApiResponse(
                    err: ErrorResponse?,
                    response: BaseResponse?
                ) {
                    if (err != null) {
                        Logger.d("err $err")
                        showBottomErrorBar(err.message)
                        Utils.hideProgress(dialog)
                        return
                    }
                    val json = response!!.data as JsonObject
                    Logger.d("AddPaymentRequestKt $json")

                    try {
                        val gson = Gson()
                        // Stored in the field as well, because updateGoProPaymentRequest later
                        // reads it for ids and the checksum.
                        payTmRequestParams =
                            gson.fromJson(json.toString(), PayTmRequestParams::class.java)
                        if (paymentTypeId == 1) {
                            //PAYTM
                            initializePaytmPayment(payTmRequestParams!!)

                        } else if (paymentTypeId == 2) {
                            //RazorPay
                            initializeRazorPayment(payTmRequestParams!!)
                        }

                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    Utils.hideProgress(dialog)
                }
            })


    }


    /**
     * Initialize Razor pay payment
     */
    private fun initializeRazorPayment(paymentParam: PayTmRequestParams) {
        // Builds Razorpay checkout options from the server's currency, amount and order id, and
        // prefills the contact details. The result arrives through onPaymentSuccess or
        // onPaymentError. A failure while building or opening shows an error bar.
        val co = Checkout()
        try {
            val user = NorviRex.getApp().currentUser
            val options = JSONObject()
            options.put("name", getString(R.string.app_company_name))
            options.put("description", getString(R.string.app_name))
            options.put("image", getString(R.string.app_logo_url))

            options.put("currency", paymentParam.currency)
            options.put("amount", paymentParam.amount)
            options.put("order_id", paymentParam.orderId)


            val prefill = JSONObject()
            prefill.put(
                "email",
                if (Utils.isEmptyString(user.email)) edtEmail.text.toString() else user.email
            )
            prefill.put("contact", user.mobile)
            // The selected method, e.g. "netbanking", so checkout opens on that method.
            prefill.put("method", paymentMethod)
            options.put("prefill", prefill)
            co.open(this, options)
        } catch (e: Exception) {
            showBottomErrorBar("Error in payment: " + e.message)
            e.printStackTrace()
        }
    }

    /**
     * Initialize Razor pay subscription's payment
     */
    private fun initializeRazorSubscriptionPayment(
        subscriptionId: String?,
        currency: String?,
        amount: String?
    ) {
        // Same as initializeRazorPayment, except it sends a subscription_id in place of an order
        // id and prefills no method.
        val co = Checkout()
        try {
            val user = NorviRex.getApp().currentUser
            val options = JSONObject()
            options.put("name", getString(R.string.app_company_name))
            options.put("description", getString(R.string.app_name))
            options.put("image", getString(R.string.app_logo_url))

            options.put("currency", currency)
            options.put("amount", amount)

            options.put("subscription_id", subscriptionId)

            val prefill = JSONObject()
            prefill.put(
                "email",
                if (Utils.isEmptyString(user.email)) edtEmail.text.toString() else user.email
            )
            prefill.put("contact", user.mobile)
            options.put("prefill", prefill)
            co.open(this, options)
        } catch (e: Exception) {
            showBottomErrorBar("Error in payment: " + e.message)
            e.printStackTrace()
        }
    }

    /**
     * Initialize paytm payment
     */
    private fun initializePaytmPayment(payTmRequestParams: PayTmRequestParams) {
        // An isProduction of 0 picks the staging service; any other value picks production.
        service = if (payTmRequestParams.isProduction == 0) {
            PaytmPGService.getStagingService()
        } else {
            PaytmPGService.getProductionService()

        }
        // Copies each server-supplied field into Paytm's order keys; the server-computed
        // CHECKSUMHASH is passed on as it was received.
        val paramMap = HashMap<String, Any?>()
        paramMap["MID"] = payTmRequestParams.mid
        paramMap["ORDER_ID"] = payTmRequestParams.orderId
        paramMap["CUST_ID"] = payTmRequestParams.customerId
        paramMap["CHANNEL_ID"] = payTmRequestParams.channelId
        paramMap["TXN_AMOUNT"] = payTmRequestParams.amount
        paramMap["WEBSITE"] = payTmRequestParams.website
        paramMap["CALLBACK_URL"] = payTmRequestParams.callbackUrl
        paramMap["CHECKSUMHASH"] = payTmRequestParams.checksum
        paramMap["INDUSTRY_TYPE_ID"] = payTmRequestParams.industryTypeId

        //creating a paytm order object using the hashmap
        val order = PaytmOrder(paramMap)

        //intializing the paytm service
        service!!.initialize(order, null)

        //finally starting the payment transaction
        service!!.startPaymentTransaction(this, true, true, this)
    }

    override fun onTransactionResponse(inResponse: Bundle?) {
        // The status is empty here; updateGoProPaymentRequest decides success from the bundle's
        // RESPCODE.
        updatePaymentRequest("", inResponse, null, true)
    }

    override fun clientAuthenticationFailed(inErrorMessage: String?) {
        // This failure, like those in the three handlers below, only shows a generic error bar;
        // nothing is reported to the server.
        statusViewVisibility(
            false,
            getString(R.string.payment_fail),
            getString(R.string.something_wrong)
        )
    }

    override fun someUIErrorOccurred(inErrorMessage: String?) {
        statusViewVisibility(
            false,
            getString(R.string.payment_fail),
            getString(R.string.something_wrong)
        )
    }

    override fun onTransactionCancel(inErrorMessage: String?, inResponse: Bundle?) {
        Logger.d("AddPaymentRequestKt onTransactionCancel")
        // Reported like a normal response, so the server receives the bundle and the screen shows
        // its RESPMSG.
        updatePaymentRequest("", inResponse, null, true)
    }

    override fun networkNotAvailable() {
        statusViewVisibility(
            false,
            getString(R.string.payment_fail),
            getString(R.string.something_wrong)
        )
    }

    override fun onErrorLoadingWebPage(iniErrorCode: Int, inErrorMessage: String?, inFailingUrl: String?) {
        statusViewVisibility(
            false,
            getString(R.string.payment_fail),
            getString(R.string.something_wrong)
        )
    }

    override fun onBackPressedCancelTransaction() {
        Logger.d("AddPaymentRequestKt onBackPressedCancelTransaction")
        // With a null bundle, getJson yields an empty object. After the server call no status is
        // shown, because the Paytm branch needs a bundle, but isUpdateRequest is still set.
        updatePaymentRequest(
            "BACK_PRESSED",
            null,
            null,
            true
        )
    }

    override fun onPaymentSuccess(p0: String?, p1: PaymentData) {
        Logger.d("success $p0")
        Logger.d("success data ${p1.data.toString()}")

        // Reshapes the Razorpay data with Paytm-style STATUS and TXNID keys, so
        // updateGoProPaymentRequest can read TXNID the same way for both gateways; TXNID holds the
        // Razorpay payment id.
        val data: JsonObject = JsonParser().parse(p1.data.toString()) as JsonObject
        data.addProperty("STATUS", "TXN_SUCCESS")
        data.addProperty("TXNID", p0)

        updatePaymentRequest(
            "TXN_SUCCESS",
            null,
            data,
            false
        )

    }


    override fun onPaymentError(code: Int, message: String?, p2: PaymentData) {
        Logger.d("int $code  Strig $message")
        Logger.d("Error data ${p2.data.toString()}")
        // Same reshaping for a failure, with an empty TXNID.
        val data: JsonObject = JsonParser().parse(p2.data.toString()) as JsonObject
        data.addProperty("STATUS", "TXN_FAILURE")
        data.addProperty("TXNID", "")

        updatePaymentRequest(
            "TXN_FAILURE",
            null,
            data,
            false
        )

    }

    private fun updatePaymentRequest(
        status: String,
        payTmResponseBundle: Bundle?,
        razorPayResponse: JsonObject?,
        isPaytm: Boolean
    ) {


        // Only ADD_CASH payments are reported; for any other paymentFor the result is dropped.
        if (paymentRequestDetails?.paymentFor.equals("ADD_CASH")) {
            updateGoProPaymentRequest(
                status,
                payTmResponseBundle,
                razorPayResponse,
                isPaytm
            )
        }


    }

    /**
     * Update payment request pro payment request
     */
    private fun updateGoProPaymentRequest(
        status: String,
        payTmResponseBundle: Bundle?,
        razorPayResponse: JsonObject?,
        isPaytm: Boolean
    ) {

        // For Paytm the bundle is flattened to strings by getJson; for Razorpay the reshaped
        // object is used as it is.
        val json: JsonObject? = if (isPaytm) getJson(payTmResponseBundle) else (razorPayResponse)

        // Combines the ids saved in payTmRequestParams, the fixed "5000", the original price
        // (price.toString() gives "null" when price is null), the gateway's TXNID, the raw
        // response, the status and the coupon ids. If goProAddPaymentRequest never stored
        // parameters, those ids are null.
        val user = UpdatePaymentRequestKt(
            payTmRequestParams?.customerId,
            "5000",
            price.toString(),
            payTmRequestParams?.paymentTransactionId,
            json?.get("TXNID")?.asString,
            payTmRequestParams?.orderId,
            payTmRequestParams?.checksum,
            json,
            status,
            couponMasterId, userCouponMappingId
        )

        Logger.d("AddPaymentRequestKt " + user.toString())

        val call: Call<JsonObject> = NorviRex.apiClient.updatePaymentStatus(
            Utils.udid(this@MakePaymentActivityKt),
            NorviRex.getApp().accessToken,
            user
        )
        dialog = Utils.showProgress(this, true)
        ApiCallManager.enqueue("updatePaymentRequest", call, object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, baseResponse: BaseResponse?) {
                if (err != null) {
                    Logger.d("err $err")
                    showBottomErrorBar(err.message)
                    Utils.hideProgress(dialog)
                    return
                }

                Logger.d("updatePaymentRequest $baseResponse")
                paymentSuccessJson = baseResponse?.jsonObject

                if (isPaytm) {
                    if (payTmResponseBundle != null) {
                        // RESPCODE is compared as text, ignoring case, so only "01" counts as
                        // success. A missing key becomes "null" and falls to the failure branch,
                        // which shows RESPMSG.
                        if (("${payTmResponseBundle.get("RESPCODE")}").equals("01", true)) {
                            statusViewVisibility(
                                true,
                                getString(R.string.payment_successful),
                                if (isClaimTshirtsFlow) paymentSuccessJson?.optString("message_new") else paymentSuccessJson?.optString(
                                    "message"
                                )
                            )
                        } else {
                            statusViewVisibility(
                                false, getString(R.string.payment_fail), "${payTmResponseBundle.get("RESPMSG")}"
                            )
                        }
                    }
                } else {
                    // Razorpay success comes from the status that onPaymentSuccess passed in,
                    // "TXN_SUCCESS".
                    if (status.equals("TXN_SUCCESS", true))
                        statusViewVisibility(
                            true,
                            getString(R.string.payment_successful),
                            if (isClaimTshirtsFlow) paymentSuccessJson?.optString("message_new") else paymentSuccessJson?.optString(
                                "message"
                            )
                        )
                    else
                        statusViewVisibility(
                            false,
                            getString(R.string.payment_fail),
                            getString(R.string.payment_fail_msg)
                        )
                }
                Utils.hideProgress(dialog)
                // Set only after a reply without error; on error the method returns before this.
                isUpdateRequest = true
            }
        })
    }


    /**
     * Update payment request Subscription payment request.
     */
    private fun updateSubscriptionPaymentRequest(
        respo: JsonObject?,
        status: Boolean
    ) {


        // Posts a raw subscription response. The reply sets isClaimTshirtsFlow from
        // is_claim_tshirt == 1, and the status argument alone picks success or failure.
        val call: Call<JsonObject> = NorviRex.apiClient.updateSubscriptionPaymentStatus(
            Utils.udid(this),
            NorviRex.getApp().accessToken,
            respo
        )
        dialog = Utils.showProgress(this, true)
        ApiCallManager.enqueue("updateSubcriptionPaymentRequest", call, object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, baseResponse: BaseResponse?) {
                if (err != null) {
                    Logger.d("err $err")
                    showBottomErrorBar(err.message)
                    Utils.hideProgress(dialog)
                    return
                }

                Logger.d("updateSubcriptionPaymentRequest $baseResponse")
                paymentSuccessJson = baseResponse!!.jsonObject

                isClaimTshirtsFlow = (paymentSuccessJson != null
                        && paymentSuccessJson!!.optInt("is_claim_tshirt") == 1)

                if (status) {
                    statusViewVisibility(
                        true,
                        getString(R.string.payment_successful),
                        if (isClaimTshirtsFlow) paymentSuccessJson?.optString("message_new") else paymentSuccessJson?.optString(
                            "message"
                        )
                    )
                } else {
                    statusViewVisibility(
                        false,
                        getString(R.string.payment_fail),
                        getString(R.string.payment_fail_msg)
                    )
                }
                isUpdateRequest = true
                Utils.hideProgress(dialog)
            }
        })
    }

    private fun getJson(bundle: Bundle?): JsonObject {
        // Each value is turned into text with a string template. A null value becomes "null", and
        // a null bundle gives an empty object.
        if (bundle == null) return JsonObject()
        val json = JsonObject()
        for (key in bundle.keySet()) {
            json.addProperty(key, "${bundle[key]}")
        }

        return json
    }


    /**
     * This methods used for showing status of payment with isSuccess
     */
    private fun statusViewVisibility(isSuccess: Boolean, title: String?, msg: String?) {
        // Only success closes the screen, with RESULT_OK. On failure the title and message are
        // shown in an error bar, and the user stays here to retry.
        if (isSuccess) {
            setResult(Activity.RESULT_OK)
            finish()
        } else {
            showBottomErrorBar(title ?: "", msg ?: "")
        }
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // The outcome is taken from the current WRITE_EXTERNAL_STORAGE state through
        // checkSelfPermission, not from grantResults.
        if (requestCode == REQUEST_CODE_READ_EXTERNAL_STORAGE) {
            if (ContextCompat.checkSelfPermission(
                    this@MakePaymentActivityKt,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                shareBitmap()
            } else {
                showBottomErrorBar(getString(R.string.permission_not_granted))
            }
        }
    }

    fun getPaint(@ColorRes textColor: Int, textSize: Float, typefaceName: String): Paint {
        // Loads the typeface from assets on each call; a missing asset makes createFromAsset
        // throw. The paint draws centered text in the given color and size.
        val typeface = Typeface.createFromAsset(assets, typefaceName)
        val paint = Paint()
        paint.color = ContextCompat.getColor(this@MakePaymentActivityKt, textColor)
        paint.textAlign = Paint.Align.CENTER
        paint.typeface = typeface
        paint.textSize = textSize
        return paint
    }


    private fun shareBitmap() {


    }


    override fun onStop() {

        // Only these two tags are cancelled. The calls this screen queues under "update_user",
        // "AddPaymentRequestKt" and "updatePaymentRequest" keep running after onStop.
        ApiCallManager.cancelCall("getUserPaymentDetails")
        ApiCallManager.cancelCall("removeRegisteredDevice")
        super.onStop()
    }

    private fun shareView() {

    }

    private fun getShareBitmap(): Bitmap? {
        return null
    }


}
