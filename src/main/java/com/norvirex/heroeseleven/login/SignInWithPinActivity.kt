/*
 * Signs a returning user in with a phone number and PIN, building on PinActivity's hidden PIN
 * field and its listeners. The phone number and country code arrive as intent extras. Pressing
 * Done validates the PIN length and queues a sign-in request under the tag "sign_in", which onStop
 * cancels. A successful response adds the access token to the user data, logs the user in and
 * stores a PIN-set flag. The app then opens MainActivity in a fresh task unless newUser is set.
 */
package com.norvirex.heroeseleven.login

import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import com.norvirex.android.view.Button
import com.norvirex.heroeseleven.NorviRex
import com.norvirex.heroeseleven.FirebaseHelper
import com.norvirex.heroeseleven.MainActivity
import com.norvirex.heroeseleven.PinActivity
import com.norvirex.heroeseleven.R
import com.norvirex.heroeseleven.api.ApiCallManager
import com.norvirex.heroeseleven.api.CallbackAdapter
import com.norvirex.heroeseleven.api.request.SigninPinRequest
import com.norvirex.heroeseleven.api.response.BaseResponse
import com.norvirex.heroeseleven.api.response.ErrorResponse
import com.norvirex.heroeseleven.util.AppConstants
import com.norvirex.heroeseleven.util.PreferenceUtil
import com.norvirex.heroeseleven.util.Utils
import com.google.gson.JsonObject
import com.orhanobut.logger.Logger

class SignInWithPinActivity : PinActivity(), View.OnClickListener {
    /**
     * Filled from the "phone_no" extra and stays null when that extra is absent; the formatted
     * progress text would then show the word null.
     */
    private var phoneNo: String? = null
    private var progressDialog: ProgressDialog? = null
    private var countryCode: String? = null
    /**
     * When true, resumeApp only hides the progress and keeps this screen open instead of going to
     * MainActivity.
     */
    internal var newUser = false

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        FirebaseHelper.getInstance(this)

        setContentView(R.layout.activity_sign_in_pin)
        findViewById<View>(R.id.layoutNoInternet).visibility = View.GONE
        findViewById<Button>(R.id.btnDone).setOnClickListener(this)
        findViewById<Button>(R.id.btnShowPin).setOnClickListener(this)
        findViewById<Button>(R.id.btnForgot).setOnClickListener(this)


        if (intent != null && intent.hasExtra("phone_no")) {
            val bundle = intent.extras
            phoneNo = bundle!!.getString("phone_no")
        }

        if (intent != null && intent.hasExtra("country_code")) {
            val bundle = intent.extras
            countryCode = bundle!!.getString("country_code")
        }

        init()

        setPINListeners()

        // Starts with the PIN masked; onClick later toggles this using btnShowPin's label as the
        // current state.
        setVisibility(false)

        // The keyboard's Done action only hides the keyboard and consumes the event; it does not
        // submit, only the btnDone button does.
        mPinHiddenEditText!!.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                Utils.hideKeyboard(this, mPinHiddenEditText)
                return@setOnEditorActionListener true
            }
            false
        }

        // Offline, the no-internet layout replaces the sign-up layout, but setup above has already
        // run.
        if (!Utils.isNetworkAvailable(this)) {
            loadNoInternetConnectionView(R.id.layoutNoInternet, R.id.layoutSignUp)
        }
        // Waits 1000 ms so the layout has settled before scrolling the form to its bottom.
        Handler().postDelayed({

            // Scroll at the bottom of the ScrollView

            findViewById<ScrollView>(R.id.scrollView).fullScroll(ScrollView.FOCUS_DOWN)
        }, 1000)

    }

    override fun afterTextChanged(s: Editable) {
        super.afterTextChanged(s)

        // The show/hide button is only offered while the PIN field holds at least one character.
        if (mPinHiddenEditText!!.text!!.toString().isNotEmpty()) {
            findViewById<Button>(R.id.btnShowPin).visibility = View.VISIBLE
        } else {
            findViewById<Button>(R.id.btnShowPin).visibility = View.GONE
        }
    }

    public override fun onStop() {
        // Uses the same tag as enqueue in loginApiCall, so a pending sign-in is dropped rather
        // than answered after the screen stops.
        ApiCallManager.cancelCall("sign_in")
        super.onStop()
    }

    /**
     * Finishing the PIN entry does not sign in; the request is sent only from btnDone.
     */
    override fun completePin(pin: String) {
        super.completePin(pin)
        Logger.d("PIN entered")
    }

    private fun loginApiCall(pin: String) {

        // For example, country code "+1" and number "5550100" give "+1 5550100" in the progress
        // message.
        val phoneNoString = String.format("%s %s", countryCode, phoneNo)
        // This local dialog is the one hidden when the response arrives, on both the error and
        // success paths.
        val progressDialog = Utils.showProgress(this, getString(R.string.msg_verify_phone, phoneNoString), false)
        val request = SigninPinRequest(phoneNo, countryCode, pin)
        val callback = object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {

                Utils.hideProgress(progressDialog)

                // On error the user sees the server message and stays here to retry; nothing is
                // stored.
                if (err != null) {
                    Logger.d("signinWithPin: %s", err)
                    Utils.showToast(this@SignInWithPinActivity, err.message, Toast.LENGTH_LONG, false)
                    return
                }

                // Analytics failures are caught so they cannot block the login that follows.
                try {
                    FirebaseHelper.getInstance(this@SignInWithPinActivity)
                            .logEvent("login", "item_name", "OTP", "value", "true")
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                Logger.d("signinWithPin: %s", response)

                // add the access token to the user data before logging in
                (response!!.data as JsonObject).addProperty("access_token", response.accessToken)

                // The response data must be a JsonObject; the token was added to it first, so the
                // logged-in user data carries it.
                NorviRex.getApp().loginUser(response.data as JsonObject)
                val prefs = PreferenceUtil.getInstance(this@SignInWithPinActivity, AppConstants.APP_PREF)
                prefs!!.putBoolean("pref_is_set_pin", true)

                startSyncServiceJob()
            }
        }
        // Sends the device id from Utils.udid with the request; the "sign_in" tag ties the call to
        // the cancel in onStop.
        ApiCallManager.enqueue("sign_in", NorviRex.apiClient.signinWithPin(Utils.udid(this), request), callback)
    }


    private fun syncData(udid: String?, page: Long?, datetime: Long?, serverDateTime: Long?, countryCode: String?) {
    }

    private fun startSyncServiceJob() {
        resumeApp(progressDialog)
    }

    override fun onClick(v: View) {
        when (v.id) {
            // The button's label is the state: showing "show pin" means the PIN is hidden, so it
            // is revealed and the label flips.
            R.id.btnShowPin -> if ((v as TextView).text.toString() == getString(R.string.show_pin)) {
                setVisibility(true)
                v.setText(R.string.hide_pin)
            } else {
                setVisibility(false)
                v.setText(R.string.show_pin)
            }
            R.id.btnDone -> {
                Utils.hideKeyboard(this, mPinHiddenEditText!!)
                // An invalid PIN shows a toast and sends no request.
                if (!validate()) {
                    Utils.showToast(this, getString(R.string.error_set_pin_msg), Toast.LENGTH_LONG, false)
                    return
                }
                loginApiCall(mPinHiddenEditText!!.text!!.toString())

            }
            // Opens MainActivity without clearing the task, so this screen stays on the back
            // stack.
            R.id.btnForgot -> startActivity(Intent(this, MainActivity::class.java))
        }
    }

    private fun validate(): Boolean {
        // Passes only when the text is non-empty and exactly PIN_LENGTH characters; if that length
        // were 4, "123" would fail and "1234" would pass.
        return !(Utils.isEmptyString(mPinHiddenEditText!!.text!!.toString()) || mPinHiddenEditText!!.text!!.toString().length != PinActivity.PIN_LENGTH)
    }

    private fun resumeApp(progressDialog: ProgressDialog?) {
        Utils.hideProgress(progressDialog)
        if (!newUser) {
            gotoMainActivity()
        }
    }


    private fun gotoMainActivity() {
        val intent = Intent(this@SignInWithPinActivity, MainActivity::class.java)
        // Clearing the task means Back from MainActivity cannot return to sign-in; finish() also
        // closes this screen.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finish()
    }

    /**
     * Estimates how much of the window is covered, for example by the keyboard: root height minus
     * the status bar, the navigation bar and the visible frame. Either bar height counts as 0 when
     * the system dimension is not found.
     */
    private val keyboardLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {

        val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
        var navigationBarHeight = 0
        if (resourceId > 0) {
            navigationBarHeight = resources.getDimensionPixelSize(resourceId)
        }

        var statusBarHeight = 0
        val statusBarResourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        if (statusBarResourceId > 0) {
            statusBarHeight = resources.getDimensionPixelSize(statusBarResourceId)
        }

        val r = Rect()
        //r will be populated with the coordinates of your view that area still visible.
        window.decorView.getWindowVisibleDisplayFrame(r)

        // Example: root 2000, status 60, nav 120 and visible 1820 give 0, so the form scrolls up;
        // a visible height of 1100 gives 720, so it scrolls down to keep the bottom in view.
        val heightDiff = findViewById<ScrollView>(R.id.scrollView).rootView.height - (statusBarHeight + navigationBarHeight + r.height())
        if (heightDiff <= 0) {
            findViewById<ScrollView>(R.id.scrollView).fullScroll(ScrollView.FOCUS_UP)
        } else {
            findViewById<ScrollView>(R.id.scrollView).fullScroll(ScrollView.FOCUS_DOWN)
        }
    }
}
