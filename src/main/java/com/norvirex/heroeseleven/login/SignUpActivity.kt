/*
 * Signs a user in by phone number, with the number typed, filled in from the Google phone-number
 * hint picker, or taken from a Truecaller profile. onCreate loads countries from the app database
 * into a spinner. Picking a country sets the dial code text, the allowed phone length and
 * countryId. Submitting calls verifyNumberAndSendOtp, which enqueues a "sign_in" API call. Its
 * callback sets newUser, isPin and isCampaignStart before any navigation reads them: the
 * typed-number path opens VerificationActivity, and the Truecaller path stores the login and then
 * goes through gotoMainActivity. The PIN button validates, confirms in a dialog and opens
 * SignInWithPinActivity.
 */
package com.norvirex.heroeseleven.login

import android.app.Dialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentSender
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.text.InputFilter
import android.text.InputFilter.LengthFilter
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewTreeObserver
import android.view.Window
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.ScrollView
import android.widget.Toast

import com.norvirex.android.spinner.MaterialSpinner
import com.norvirex.android.view.Button
import com.norvirex.android.view.CheckBox
import com.norvirex.android.view.EditText
import com.norvirex.android.view.TextView
import com.norvirex.heroeseleven.BaseActivity
import com.norvirex.heroeseleven.NorviRex
import com.norvirex.heroeseleven.MainActivity
import com.norvirex.heroeseleven.R
import com.norvirex.heroeseleven.api.ApiCallManager
import com.norvirex.heroeseleven.api.CallbackAdapter
import com.norvirex.heroeseleven.api.request.SigninRequest
import com.norvirex.heroeseleven.api.response.BaseResponse
import com.norvirex.heroeseleven.api.response.ErrorResponse
import com.norvirex.heroeseleven.database.NorviRexContract
import com.norvirex.heroeseleven.model.Country
import com.norvirex.heroeseleven.model.User
import com.norvirex.heroeseleven.util.Utils
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.auth.api.credentials.HintRequest
import com.google.android.gms.common.api.GoogleApiClient
import com.google.gson.JsonObject
import com.orhanobut.logger.Logger
import com.truecaller.android.sdk.ITrueCallback
import com.truecaller.android.sdk.TrueError
import com.truecaller.android.sdk.TrueException
import com.truecaller.android.sdk.TrueProfile
import com.truecaller.android.sdk.TruecallerSDK
import com.truecaller.android.sdk.TruecallerSdkScope
import com.truecaller.android.sdk.clients.VerificationCallback
import com.truecaller.android.sdk.clients.VerificationDataBundle

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call

class SignUpActivity : BaseActivity(), AdapterView.OnItemSelectedListener, View.OnClickListener {
    /**
     * pk_CountryId of the selected country, sent in SigninRequest; it stays 0 when the database
     * returns no countries.
     */
    var countryId: Int = 0
    /**
     * Filled once in onCreate; countryNames and countryCodeArray are appended in the same loop, so
     * index i of all three lists describes the same country and spinner positions can index any of
     * them.
     */
    internal var countries: ArrayList<Country>? = null
    internal var countryCodeArray: ArrayList<String>? = ArrayList()
    internal var countryNames: ArrayList<String>? = ArrayList()
    /**
     * Both bounds default to 10 until a country is applied. maxLength also drives the LengthFilter
     * on the phone field, and validate() rejects trimmed input outside [minLength, maxLength];
     * with min 8 and max 10, "1234567" fails and "12345678" passes.
     */
    internal var maxLength: Int = 10
    internal var minLength: Int = 10
    /**
     * mobile and countryCode are set only from a Truecaller sign-in response and are forwarded to
     * CompleteProfileActivity.
     */
    var mobile: String? = ""
    var countryCode: String? = ""
    private var progressDialog: ProgressDialog? = null
    /**
     * Set from "is_pin" in the sign-in response and forwarded as the "is_set_pin" extra.
     */
    private var isPin: Boolean = false

    /**
     * Chooses CompleteProfileActivity over MainActivity in gotoMainActivity.
     */
    private var newUser: Boolean = false
    private var isCampaignStart: Boolean = false

    /**
     * Built and connected in onCreate before initTrueCaller runs, because requestHint, which
     * initTrueCaller can call, passes this client to getHintPickerIntent.
     */
    private var googleApiClient: GoogleApiClient? = null
    /**
     * Kept so gotoMainActivity can pass the shared profile on as the "trueCallerData" extra.
     */
    var trueProfile: TrueProfile? = null

    /**
     * Given to the Truecaller scope in initTrueCaller. A shared profile replaces the typed number:
     * the activity signs in with the profile at once.
     */
    private val sdkCallback = object : ITrueCallback {
        override fun onSuccessProfileShared(trueProfile: TrueProfile) {
            Logger.d("Verified Successfully firstName: " + trueProfile.signature)
            Logger.d("Verified Successfully email: " + trueProfile.email)
            Logger.d("Verified Successfully lastName: " + trueProfile.lastName)
            Logger.d("Verified Successfully phoneNumber: " + trueProfile.phoneNumber)
            Logger.d("Verified Successfully companyName: " + trueProfile.companyName)
            Logger.d("Verified Successfully city: " + trueProfile.city)
            Logger.d("Verified Successfully verificationMode: " + trueProfile.signature)
            Logger.d("Verified Successfully payload: " + trueProfile.payload)
            Logger.d("Verified Successfully countryCode: " + trueProfile.countryCode)
            Logger.d("Verified Successfully avatarUrl: " + trueProfile.avatarUrl)
            Logger.d("Verified Successfully url: " + trueProfile.url)

            this@SignUpActivity.trueProfile = trueProfile
            verifyNumberAndSendOtp(true, trueProfile)
        }

        // Only error types 10 and 11 fall back to the Google hint picker; every other error is
        // only logged.
        override fun onFailureProfileShared(trueError: TrueError) {
            Logger.d("onFailureProfileShared: " + trueError.errorType)
            if (trueError.errorType == 10 || trueError.errorType == 11) {
                requestHint()
            }
        }

        // Left empty, so the screen simply waits for the user to enter a number.
        override fun onVerificationRequired() {
            Logger.d("onVerificationRequired: ")
        }
    }
    /**
     * Only logs the request code, profile fields and failure details of a Truecaller verification
     * request; it changes no state.
     */
    val apiCallback: VerificationCallback = object : VerificationCallback {
        override fun onRequestSuccess(requestCode: Int, extras: VerificationDataBundle?) {
            Logger.d("onVerificationRequired: " + requestCode)
            if (extras != null) {
                Logger.d("onVerificationRequired: accessToken received: " + (extras.profile?.accessToken != null))
                Logger.d("onVerificationRequired: avatarUrl" + extras.profile?.avatarUrl)
                Logger.d("onVerificationRequired: firstName" + extras.profile?.firstName)
                Logger.d("onVerificationRequired: firstName" + extras.profile?.firstName)
            }

        }

        override fun onRequestFailure(requestCode: Int, exception: TrueException) {
            Logger.d("onVerificationRequired: exceptionMessage" + exception.exceptionMessage)
            Logger.d("onVerificationRequired: exceptionType" + exception.exceptionType)
        }

    }

    // Scrolls to the bottom while the keyboard takes screen space, back to the top otherwise
    private val keyboardLayoutListener: ViewTreeObserver.OnGlobalLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // Navigation and status bar heights come from framework dimension resources; a height
            // stays 0 when its resource id is not found.
            val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
            var navigationBarHeight = 0
            if (resourceId > 0) {
                navigationBarHeight = resources.getDimensionPixelSize(resourceId)
            }
            val statusBarResourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
            var statusBarHeight = 0
            if (statusBarResourceId > 0) {
                statusBarHeight = resources.getDimensionPixelSize(statusBarResourceId)
            }

            val r = Rect()
            window.decorView.getWindowVisibleDisplayFrame(r)
            val scrollView: ScrollView = findViewById(R.id.scrollView)
            val screenHeight = scrollView.rootView.height
            // Whatever the visible frame and bars do not cover is taken to be the keyboard.
            // Example: root 1920, visible 1100, status 60, navigation 130 gives 630 > 0, so the
            // view scrolls down; with the keyboard hidden, visible 1730 gives 0, so it scrolls up.
            val heightDifference = screenHeight - (r.height() + statusBarHeight + navigationBarHeight)
            if (heightDifference <= 0) {
                scrollView.fullScroll(ScrollView.FOCUS_UP)
            } else {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN)
            }
        }
    }

    /**
     * Setup order matters: views and lists first, then the scroll listener, then the Google client
     * before initTrueCaller, since Truecaller failure falls back to the hint picker that needs
     * that client.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_up)

        // Hidden at start and shown again only by the network check further down.
        findViewById<View>(R.id.layoutNoInternet).visibility = View.GONE


        val btnDone: Button = findViewById(R.id.btnDone)
        btnDone.setOnClickListener(this)

        val btnPin: Button = findViewById(R.id.btnPin)
        btnPin.setOnClickListener(this)

        val btnPhoneNumber: Button = findViewById(R.id.btnPhoneNumber)
        btnPhoneNumber.setOnClickListener(this)


        // Names and codes are added in the country order, keeping spinner positions aligned with
        // the countries list.
        countries = NorviRex.getApp().database.countries
        Logger.d("size   :::  " + countries?.size)
        for (c: Country in countries!!) {
            countryNames?.add(c.countryName)
            countryCodeArray?.add(c.countryCode)
        }

        SpinnerAdapter(this, countryNames)
        findViewById<MaterialSpinner>(R.id.spCountryPicker).setItems(countryNames!!)
        // On each selection the dial code, length bounds, input filter and countryId are all taken
        // from countries[position]. The filter array is replaced, so a country with max 9
        // truncates further typing to 9 characters.
        findViewById<MaterialSpinner>(R.id.spCountryPicker).setOnItemSelectedListener(object: MaterialSpinner.OnItemSelectedListener<Any>{
            override fun onItemSelected(view: MaterialSpinner?, position: Int, id: Long, item: Any?) {
                findViewById<TextView>(R.id.tvCountryCode).text = countryCodeArray?.get(position) ?: ""
                val FilterArray = arrayOfNulls<InputFilter>(1)
                maxLength = countries!![position].mobileMaxLength
                minLength = countries!![position].mobileMinLength
                FilterArray[0] = LengthFilter(maxLength)
                findViewById<EditText>(R.id.etPhoneNumber).filters = FilterArray
                countryId = countries!![position].pk_CountryId
            }

        })

        // Matches the spinner's initial first item; with an empty list the code text stays unset,
        // and validate() then blocks submission.
        if (countryCodeArray?.size ?: 0 > 0) {
            findViewById<TextView>(R.id.tvCountryCode).text = countryCodeArray?.get(0) ?: ""
            countryId = countries!![0].pk_CountryId
        }
        // Uses the first country's bounds, or keeps 10 and 10 when the list is empty.
        val FilterArray = arrayOfNulls<InputFilter>(1)
        if (countries != null) {
            if (countries!!.size > 0) {
                maxLength = countries!![0].mobileMaxLength
                minLength = countries!![0].mobileMinLength
            }
        }
        FilterArray[0] = LengthFilter(maxLength)
        findViewById<EditText>(R.id.etPhoneNumber).filters = FilterArray

        // The Done key only hides the keyboard and consumes the event; other actions return false
        // and get default handling.
        findViewById<EditText>(R.id.etPhoneNumber).setOnEditorActionListener { v1, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                Utils.hideKeyboard(this@SignUpActivity, findViewById<EditText>(R.id.etPhoneNumber))
                true
            } else
                false
        }

        // With no network, the no-internet view replaces the sign-up layout.
        if (!Utils.isNetworkAvailable(this)) {
            loadNoInternetConnectionView(R.id.layoutNoInternet, R.id.layoutSignUp)
        }


        // The listener runs on every layout pass, so the scroll position follows the keyboard for
        // the activity's lifetime.
        this.findViewById<ScrollView>(R.id.scrollView).viewTreeObserver
                .addOnGlobalLayoutListener(keyboardLayoutListener)
        // After one second the form scrolls to the bottom, once the first layout has settled.
        Handler().postDelayed({
            val scrollView: ScrollView = findViewById(R.id.scrollView)
            scrollView.fullScroll(ScrollView.FOCUS_DOWN)
        }, 1000)
        setSpannedTextForTeamAndService()
        setupGoogleApiClient()
        initTrueCaller()
    }

    /**
     * The scope is built from fixed SDK option values and sdkCallback. When the SDK is usable,
     * getUserProfile starts the consent flow; its outcome reaches sdkCallback through
     * onActivityResult, and exceptions from the call are ignored. When it is not usable, the hint
     * picker is shown at once.
     */
    private fun initTrueCaller() {
        val trueScope = TruecallerSdkScope.Builder(this, sdkCallback)
                .consentMode(128)
                .consentTitleOption(3)
                .footerType(1)
                .sdkOptions(16)
                .build()
        TruecallerSDK.init(trueScope)
        if (TruecallerSDK.getInstance().isUsable) {
            try {
                TruecallerSDK.getInstance().getUserProfile(this)

            } catch (e: Exception) {
            }
        } else {
            requestHint()
        }
    }

    /**
     * GoogleApiClient.connect returns without waiting for the connection to finish.
     */
    private fun setupGoogleApiClient() {
        googleApiClient = GoogleApiClient.Builder(this)
                .addApi(Auth.CREDENTIALS_API)
                .build()

        googleApiClient!!.connect()

    }

    /**
     * Asks only for phone-number hints; the choice comes back in onActivityResult under
     * RESOLVE_HINT, and a SendIntentException is only printed.
     */
    private fun requestHint() {
        try {
            val hintRequest = HintRequest.Builder()
                    .setPhoneNumberIdentifierSupported(true)
                    .build()

            startIntentSenderForResult(Auth.CredentialsApi.getHintPickerIntent(googleApiClient,
                    hintRequest).intentSender, RESOLVE_HINT, null, 0, 0, 0)
        } catch (e: IntentSender.SendIntentException) {
            e.printStackTrace()
        }

    }

    /**
     * Non-empty texts from the app config replace the two checkbox labels. Then the terms and
     * privacy phrases in the privacy checkbox text become links, each opening the in-app browser
     * at a base address joined to a string-resource path.
     */
    private fun setSpannedTextForTeamAndService() {
        if (NorviRex.getApp().appConfig != null && NorviRex.getApp().appConfig.termsAndConditionMsg?.isNotEmpty() == true) {
            val cbPrivacyPolicy: CheckBox = findViewById(R.id.cbPrivacyPolicy)
            cbPrivacyPolicy.text = NorviRex.getApp().appConfig.termsAndConditionMsg
        }
        if (NorviRex.getApp().appConfig != null && NorviRex.getApp().appConfig.ageRestrictionDesclaimer?.isNotEmpty() == true) {
            val cb18Plus: CheckBox = findViewById(R.id.cbEighteenPlus)
            cb18Plus.text = NorviRex.getApp().appConfig.ageRestrictionDesclaimer
        }

        var termsOfServiceSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                Utils.openInAppBrowser(this@SignUpActivity, "https://fantasy.mobile-app.example" + getString(R.string.term_of_service_url))
            }
        }
        var privacyPolicySpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                Utils.openInAppBrowser(this@SignUpActivity, "https://mobile-app.example" + getString(R.string.privacy_policy_url))
            }
        }

        // The phrases and spans are matched by array position: the first phrase gets
        // termsOfServiceSpan and the second privacyPolicySpan.
        Utils.makeLinks(findViewById<CheckBox>(R.id.cbPrivacyPolicy), arrayOf(getString(R.string.term_service), getString(R.string.privacy_policy)), arrayOf(termsOfServiceSpan, privacyPolicySpan))
    }

    /**
     * Every result is offered to Truecaller first whenever the SDK is usable, whatever the request
     * code, so its consent result reaches sdkCallback. The hint result is handled separately by
     * RESOLVE_HINT.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (TruecallerSDK.getInstance().isUsable) {
            TruecallerSDK.getInstance().onActivityResultObtained(this, resultCode, data)
        }
        if (requestCode == RESOLVE_HINT) {
            if (resultCode == RESULT_OK) {
                // The picked credential's id holds the phone number; it is cleaned before it goes
                // into the phone field.
                val credential = data!!.getParcelableExtra<Credential>(Credential.EXTRA_KEY)
                val phoneNo = credential?.id?.getOnlyPhoneNumber()
                findViewById<EditText>(R.id.etPhoneNumber).setText(phoneNo)
            }
        }
    }

    /**
     * Removes spaces, dashes and parentheses, so "(555) 010-9999" becomes "5550109999", then lets
     * Utils strip any country code prefix.
     */
    private fun String.getOnlyPhoneNumber(): String {

        val stripped = this.replace(" ", "")
                .replace("-", "")
                .replace("(", "")
                .replace(")", "")
        return Utils.getMobileNumberByRemovingCountryCode(stripped)
    }

    /**
     * Checks run in order and stop at the first failure: empty number, too long, too short, empty
     * dial code, unticked boxes. Each length check counts the text after trimming control and
     * space characters from both ends; with maxLength 10, an 11-digit entry fails the second
     * check.
     */
    private fun validate(): Boolean {
        if (TextUtils.isEmpty(findViewById<EditText>(R.id.etPhoneNumber).text.toString().trim({ it <= ' ' }))) {
            findViewById<EditText>(R.id.etPhoneNumber).error = getString(R.string.error_please_enter_phone_number)
            findViewById<EditText>(R.id.etPhoneNumber).requestFocus()
            return false
        } else if ((findViewById<EditText>(R.id.etPhoneNumber).text.toString().trim({ it <= ' ' }).length > maxLength)) {
            findViewById<EditText>(R.id.etPhoneNumber).error = getString(R.string.error_please_enter_valid__phone_number)
            findViewById<EditText>(R.id.etPhoneNumber).requestFocus()
            return false
        } else if ((findViewById<EditText>(R.id.etPhoneNumber).text.toString().trim({ it <= ' ' }).length < minLength)) {
            findViewById<EditText>(R.id.etPhoneNumber).error = getString(R.string.error_please_enter_valid__phone_number)
            findViewById<EditText>(R.id.etPhoneNumber).requestFocus()
            return false
        } else if (TextUtils.isEmpty(findViewById<TextView>(R.id.tvCountryCode).text.toString().trim({ it <= ' ' }))) {
            Utils.showToast(this, getString(R.string.error_country_code), Toast.LENGTH_LONG, true)
            return false
        } else if (!(findViewById<CheckBox>(R.id.cbPrivacyPolicy)).isChecked || !(findViewById<CheckBox>(R.id.cbEighteenPlus)).isChecked) {
            Utils.showToast(this, getString(R.string.err_msg_accept_privacy_policy), Toast.LENGTH_LONG, true)
            return false
        }

        return true
    }

    /**
     * A loginType of 0 starts OTP sign-in; any other value opens SignInWithPinActivity with the
     * raw field texts. The Edit button only closes the dialog so the number can be changed.
     */
    private fun showAlert(loginType: Int) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_confirm_contact)
        val text = dialog.findViewById<TextView>(R.id.txt_phone)
        // Shows the number as "<code> <number>" so the user can confirm both parts.
        text.text = String.format("%s %s", findViewById<TextView>(R.id.tvCountryCode).text.toString(), findViewById<EditText>(R.id.etPhoneNumber).text.toString())
        val btnEdit = dialog.findViewById<TextView>(R.id.dialog_txt_edit)
        btnEdit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dialog.dismiss()
            }
        })
        val btnSave = dialog.findViewById<TextView>(R.id.dialog_txt_yes)
        btnSave.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dialog.dismiss()
                if (loginType == 0) {
                    verifyNumberAndSendOtp(false, null)
                } else {
                    val intent = Intent(this@SignUpActivity, SignInWithPinActivity::class.java)
                    intent.putExtra("phone_no", findViewById<EditText>(R.id.etPhoneNumber).text.toString())
                    intent.putExtra("country_code", findViewById<TextView>(R.id.tvCountryCode).text.toString())
                    startActivity(intent)
                }
            }
        })
        dialog.show()
    }

    /**
     * This method will used to show why we need user number alert
     */
    private fun showWhyPhoneAlert() {

        // The positive button only dismisses the explanation.
        val callback = DialogInterface.OnClickListener { dialog, which ->
            if (which == DialogInterface.BUTTON_POSITIVE) {
                dialog.dismiss()
            }
        }

        Utils.showAlert(this, "Why my phone number?", getString(R.string.why_need_user_number),
                "OK", "", callback, true)
    }

    /**
     * Uses the same "sign_in" tag under which verifyNumberAndSendOtp enqueues its call.
     */
    override fun onStop() {
        ApiCallManager.cancelCall("sign_in")
        super.onStop()
    }

    /**
     * Reads the dial code and number untrimmed and shows a progress dialog. The Truecaller path
     * sends the profile instead of SigninRequest, and both paths share the "sign_in" tag. The
     * callback always hides the progress dialog first; an error only shows a toast.
     */
    private fun verifyNumberAndSendOtp(isTrueCaller: Boolean, trueProfile: TrueProfile?) {
        val countryCodeNumber = findViewById<TextView>(R.id.tvCountryCode).text.toString()
        val phone = findViewById<EditText>(R.id.etPhoneNumber).text.toString()
        val pgDialog = Utils.showProgress(this, true)
        val signInRequest = SigninRequest(phone, countryCodeNumber, countryId)
        Logger.d("Sing In request $signInRequest")
        lateinit var call: Call<JsonObject>
        if (isTrueCaller) {
            call = NorviRex.apiClient.signinTruecaller(Utils.udid(this@SignUpActivity), trueProfile)
        } else {
            call = NorviRex.apiClient.signin(Utils.udid(this@SignUpActivity), signInRequest)

        }

        ApiCallManager.enqueue("sign_in", call, object : CallbackAdapter() {

            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                Utils.hideProgress(pgDialog)
                if (err != null) {
                    Logger.d("sign in response: %s", err.code)
                    Utils.showToast(this@SignUpActivity, err.message, Toast.LENGTH_LONG, false)
                } else {
                    Logger.d("sign in response: %s", response)

                    // The data object is reparsed into org.json so the opt* getters return false,
                    // 0 or "" for absent keys instead of throwing.
                    val otpResponse = response!!.data as JsonObject
                    try {
                        val res = JSONObject(otpResponse.toString())
                        newUser = res.optBoolean("is_new")
                        // Only a value of exactly 1 counts as started.
                        isCampaignStart = res.optInt("is_campaign_start") == 1
                        isPin = res.optBoolean("is_pin")

                        if (isTrueCaller) {
                            // json is the same object as response.data, so the added access_token
                            // is seen by loginUser and User.fromJson. The user row is inserted
                            // before gotoMainActivity leaves the screen.
                            val json: JsonObject = response.data as JsonObject
                            json?.addProperty("access_token", response.accessToken)
                            NorviRex.getApp().loginUser(response.data as JsonObject)
                            mobile = res.optString("mobile")
                            countryCode = res.optString("country_code")
                            NorviRex.getApp().storeTrueProfile(trueProfile)
                            val user = User.fromJson(json)
                            NorviRex.getApp().database.insert(NorviRexContract.UserMaster.TABLE, user.contentValue)
                            gotoMainActivity(progressDialog)
                        } else {
                            // The OTP screen receives the number, dial code, newUser and isPin.
                            val intent = Intent(this@SignUpActivity, VerificationActivity::class.java)
                            intent.putExtra("phone_no", phone)
                            intent.putExtra("country_code", countryCodeNumber)
                            intent.putExtra("new_user", newUser)
                            intent.putExtra("is_set_pin", isPin)
                            // for autofill
                            val serverMessage = otpResponse.get("message").asString
                            val regEx = "\\d{${VerificationActivity.OTP_LENGTH}}"
                            val otpFromResponse: String? = Utils.findTextWithRegex(serverMessage, regEx)
                            if (otpFromResponse != null) {
                                intent.putExtra("otp_from_api_response", otpFromResponse)
                            }

                            startActivity(intent)
                        }

                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }
        })
    }

    /**
     * Hides the given dialog, then clears the task and starts a new one. New users go to
     * CompleteProfileActivity with the Truecaller number, code and profile; others go to
     * MainActivity with "is_set_pin", and this activity finishes.
     */
    private fun gotoMainActivity(mProgressDialog: ProgressDialog?) {
        Utils.hideProgress(mProgressDialog)
        if (newUser) {
            val completeProfileIntent: Intent = Intent(this, CompleteProfileActivity::class.java)
            completeProfileIntent.putExtra("phone_no", mobile)
            completeProfileIntent.putExtra("country_code", countryCode)
            completeProfileIntent.putExtra("trueCallerData", trueProfile)
            completeProfileIntent.putExtra("new_user", newUser)
            completeProfileIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(completeProfileIntent)
        } else {
            val intent = Intent(this, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra("is_set_pin", isPin)
            startActivity(intent)
            finish()
        }
    }

    /**
     * Applies the same updates as the MaterialSpinner listener in onCreate, for AdapterView
     * selections.
     */
    override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        findViewById<TextView>(R.id.tvCountryCode).text = countryCodeArray?.get(position) ?: ""
        val FilterArray = arrayOfNulls<InputFilter>(1)
        maxLength = countries!![position].mobileMaxLength
        minLength = countries!![position].mobileMinLength
        FilterArray[0] = LengthFilter(maxLength)
        findViewById<EditText>(R.id.etPhoneNumber).filters = FilterArray
        countryId = countries!![position].pk_CountryId
    }

    override fun onNothingSelected(parent: AdapterView<*>) {

    }

    /**
     * PIN sign-in goes through the confirmation dialog with type 1, while Done signs in with OTP
     * straight after validation; both hide the keyboard first.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnPin -> {
                Utils.hideKeyboard(this, findViewById<EditText>(R.id.etPhoneNumber))
                if (!validate()) {
                    return
                }

                showAlert(1)
            }
            R.id.btnDone -> {
                Utils.hideKeyboard(this, findViewById<EditText>(R.id.etPhoneNumber))
                if (!validate()) {
                    return
                }
                verifyNumberAndSendOtp(false, null)
            }

            R.id.btnPhoneNumber -> showWhyPhoneAlert()
        }
    }

    /**
     * Opens MainActivity without signing in and closes this screen.
     */
    fun resumeAppAsGuest() {
        Utils.hideSoftKeyboard(this)

        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    companion object {

        /**
         * Request code used both to start the hint picker and to recognise its result in
         * onActivityResult.
         */
        private val RESOLVE_HINT = 101
        private val APP_REQUEST_CODE = 2
    }
}
