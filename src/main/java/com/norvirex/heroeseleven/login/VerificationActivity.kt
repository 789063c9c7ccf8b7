package com.norvirex.heroeseleven.login

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Toast

import com.norvirex.heroeseleven.BaseActivity
import com.norvirex.heroeseleven.MainActivity
import com.norvirex.heroeseleven.NorviRex
import com.norvirex.heroeseleven.R
import com.norvirex.heroeseleven.api.ApiCallManager
import com.norvirex.heroeseleven.api.CallbackAdapter
import com.norvirex.heroeseleven.api.request.ResendOtpRequest
import com.norvirex.heroeseleven.api.response.BaseResponse
import com.norvirex.heroeseleven.api.response.ErrorResponse
import com.norvirex.heroeseleven.database.NorviRexContract
import com.norvirex.heroeseleven.model.User
import com.norvirex.heroeseleven.util.AppConstants
import com.norvirex.heroeseleven.util.Utils
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.gson.JsonObject
import com.orhanobut.logger.Logger

import java.lang.ref.WeakReference

import kotlinx.android.synthetic.main.activity_verification.*

/**
 * OTP step of the mobile sign-in. SignUpActivity opens it once `signin` has sent a five digit code
 * by SMS; the code is typed, prefilled from the sign-in reply, or handed in by
 * IncomingMessageReceiver through instance() and recivedSms(). When the server accepts the code the
 * user is logged in the same way as the PIN and Truecaller sign-ins.
 */
class VerificationActivity : BaseActivity(), View.OnClickListener {
    private var phoneNo: String? = null
    private var countryCode: String? = null
    private var newUser = false
    private var isPin = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verification)
        // Weak, so the static reference that IncomingMessageReceiver reads never keeps a finished
        // screen in memory.
        current = WeakReference(this)

        phoneNo = intent.getStringExtra("phone_no")
        countryCode = intent.getStringExtra("country_code")
        newUser = intent.getBooleanExtra("new_user", false)
        isPin = intent.getBooleanExtra(AppConstants.EXTRA_IS_PIN, false)

        tvOtpMessage.text = "Enter the $OTP_LENGTH-digit code sent to $countryCode $phoneNo"
        btnVerify.setOnClickListener(this)
        tvResendOtp.setOnClickListener(this)

        edtOtp.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                verifyOtp()
                true
            } else
                false
        }

        // The code found in the sign-in reply is only prefilled; the user still confirms it.
        if (AppConstants.READ_OTP_FROM_API_RESPONSE_IN_SIGNIN_ENABLED && intent.hasExtra(AppConstants.EXTRA_OTP_FROM_API_RESPONSE)) {
            edtOtp.setText(intent.getStringExtra(AppConstants.EXTRA_OTP_FROM_API_RESPONSE))
        }

        startSmsRetriever()
    }

    /**
     * Lets Play services pass the next SMS carrying this app's hash to IncomingMessageReceiver. Without
     * usable Play services the code is simply typed in.
     */
    private fun startSmsRetriever() {
        try {
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) != ConnectionResult.SUCCESS) {
                return
            }
            SmsRetriever.getClient(applicationContext).startSmsRetriever()
                    .addOnFailureListener { e -> Logger.d("SMS retriever not started: %s", e.toString()) }
        } catch (e: Exception) {
            Logger.d("SMS retriever not available: %s", e.toString())
        }
    }

    /**
     * Called by IncomingMessageReceiver with the code read from the SMS, or "" when the message held
     * none. A code fills the field and is verified straight away.
     */
    fun recivedSms(otp: String) {
        // "" and any code of the wrong length are ignored without a message, since the SMS may be
        // unrelated. Unlike typed input, the code is not trimmed.
        if (otp.length != OTP_LENGTH) {
            return
        }
        edtOtp.setText(otp)
        verifyOtp()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnVerify -> verifyOtp()
            R.id.tvResendOtp -> resendOtp()
        }
    }

    private fun verifyOtp() {
        Utils.hideKeyboard(this, edtOtp)
        // Only the trimmed length is checked here. A five-character code that isn't all digits
        // still goes to the server.
        val otp = edtOtp.text.toString().trim()
        if (otp.length != OTP_LENGTH) {
            Utils.showToast(this, "Please enter the $OTP_LENGTH-digit code", Toast.LENGTH_LONG, true)
            return
        }

        val progressDialog = Utils.showProgress(this, getString(R.string.msg_verify_phone, "$countryCode $phoneNo"), false)
        val request = JsonObject()
        request.addProperty("mobile", phoneNo)
        request.addProperty("country_code", countryCode)
        request.addProperty("otp", otp)

        // A second verify while one is running cancels the first under the same tag, and the
        // cancelled call gets no callback.
        ApiCallManager.enqueue("verify_otp", NorviRex.apiClient.verifyOtp(Utils.udid(this), request), object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                Utils.hideProgress(progressDialog)
                // A wrong or expired code keeps the user here with the server's message.
                if (err != null) {
                    Logger.d("verifyOtp: %s", err)
                    edtOtp.setText("")
                    Utils.showToast(this@VerificationActivity, err.message, Toast.LENGTH_LONG, false)
                    return
                }
                Logger.d("verifyOtp: %s", response)

                // Same login as the other sign-in paths: the envelope's token goes into the user JSON.
                val json = response!!.data as JsonObject
                json.addProperty("access_token", response.accessToken)
                NorviRex.getApp().loginUser(json)
                val user = User.fromJson(json)
                // The user row is written after loginUser, from the same JSON that now carries the
                // access token.
                NorviRex.getApp().database.insert(NorviRexContract.UserMaster.TABLE, arrayOf(user.contentValue))
                gotoNextScreen(user)
            }
        })
    }

    /**
     * New users, and users whose profile still has no name, complete their profile first; everybody
     * else goes to the main screen. Both clear the task so Back cannot return to sign-in.
     */
    private fun gotoNextScreen(user: User) {
        val intent: Intent
        // A user with no first name is sent to complete the profile even when the server reports
        // an existing account.
        if (newUser || Utils.isEmptyString(user.firstName)) {
            intent = Intent(this, CompleteProfileActivity::class.java)
            intent.putExtra("phone_no", phoneNo)
            intent.putExtra("country_code", countryCode)
            intent.putExtra("new_user", true)
        } else {
            intent = Intent(this, MainActivity::class.java)
            intent.putExtra(AppConstants.EXTRA_IS_PIN, isPin)
        }
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
        finish()
    }

    private fun resendOtp() {
        // The link stays disabled until the reply arrives, which keeps a second resend from being
        // sent in the meantime; both reply paths enable it again.
        tvResendOtp.isEnabled = false
        val progressDialog = Utils.showProgress(this, true)

        ApiCallManager.enqueue("resend_otp", NorviRex.apiClient.resendOtp(Utils.udid(this), ResendOtpRequest(phoneNo, countryCode)), object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                Utils.hideProgress(progressDialog)
                tvResendOtp.isEnabled = true
                if (err != null) {
                    Logger.d("resendOtp: %s", err)
                    Utils.showToast(this@VerificationActivity, err.message, Toast.LENGTH_LONG, false)
                    return
                }
                Logger.d("resendOtp: %s", response)

                // The old code is no longer valid; like sign-in, the reply's message may carry the new one.
                edtOtp.setText("")
                // optString gives "" for a missing message, and a null envelope gives "", so the
                // search below then finds nothing.
                val serverMessage = response?.jsonObject?.optString("message") ?: ""
                if (AppConstants.READ_OTP_FROM_API_RESPONSE_IN_SIGNIN_ENABLED) {
                    // The pattern is built from OTP_LENGTH, so it asks for five consecutive digits
                    // today.
                    val otpFromResponse: String? = Utils.findTextWithRegex(serverMessage, "\\d{$OTP_LENGTH}")
                    if (otpFromResponse != null) {
                        edtOtp.setText(otpFromResponse)
                    }
                }
                Utils.showToast(this@VerificationActivity, "A new code has been sent to $countryCode $phoneNo", Toast.LENGTH_LONG, true)
            }
        })
    }

    override fun onStop() {
        // Both tags are cancelled so no reply touches this screen's views after it stops; a
        // cancelled call reaches no callback.
        ApiCallManager.cancelCall("verify_otp")
        ApiCallManager.cancelCall("resend_otp")
        super.onStop()
    }

    override fun onDestroy() {
        // Only this instance clears the reference. A newer verification screen may have replaced
        // it in its own onCreate before this one is destroyed.
        if (current?.get() === this) {
            current = null
        }
        super.onDestroy()
    }

    companion object {
        /** Length of the SMS code, the same five digits SignUpActivity and IncomingMessageReceiver look for. */
        const val OTP_LENGTH = 5

        /**
         * Set in onCreate and cleared in onDestroy; it holds null or a screen that is still alive.
         */
        private var current: WeakReference<VerificationActivity>? = null

        /**
         * The verification screen now open, or null; IncomingMessageReceiver hands the SMS code to it.
         */
        @JvmStatic
        fun instance(): VerificationActivity? = current?.get()
    }
}
