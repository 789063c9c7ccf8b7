/*
 * Displays an account's mobile and email verification status and lets the user request an email
 * verification link. Status arrives as JSON through newInstance before the view exists, or through
 * updateData afterwards; both store the "mobile" and "email" objects in the two fields. initData
 * reads those fields to set every status widget and gate the Next button. A valid email submission
 * calls the API and switches to the submitted state, and Next moves the host's view pager to its
 * second page.
 */
package com.norvirex.heroeseleven.fragment

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.norvirex.android.view.Button
import com.norvirex.android.view.CustomViewPager
import com.norvirex.android.view.EditText
import com.norvirex.android.view.TextView
import com.norvirex.heroeseleven.NorviRex
import com.norvirex.heroeseleven.R
import com.norvirex.heroeseleven.activity.VerifyAccountActivityKt
import com.norvirex.heroeseleven.api.ApiCallManager
import com.norvirex.heroeseleven.api.CallbackAdapter
import com.norvirex.heroeseleven.api.response.BaseResponse
import com.norvirex.heroeseleven.api.response.ErrorResponse
import com.norvirex.heroeseleven.util.showBottomErrorBar
import com.norvirex.heroeseleven.util.Utils
import com.google.gson.JsonObject
import com.orhanobut.logger.Logger

import org.json.JSONException
import org.json.JSONObject

class AccountVerifyStepOneFragmentKt : Fragment() {
    /**
     * Set only by newInstance or updateData; a null value hides the mobile tick and number in
     * initData.
     */
    var mobileJson: JSONObject? = null
    var emailJson: JSONObject? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_verification_step_one, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
        bindWidgetEventHandler()
    }

    /**
     * Needs the view, so it runs from onViewCreated after initData.
     */
    private fun bindWidgetEventHandler() {

        // Switches back to the entry form locally without contacting the server, so the user can
        // submit another address.
        requireView().findViewById<TextView>(R.id.tvEmailTryAgain).setOnClickListener {
            requireView().findViewById<LinearLayout>(R.id.lnrVerifySubmitted).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.lnrVerifyEmail).visibility = View.VISIBLE
        }

        requireView().findViewById<Button>(R.id.btnVerifyEmail).setOnClickListener {
            if (validate()) {
                verifyEmailAddress()
            }
        }

        // Casts the host to VerifyAccountActivityKt, so this fragment only works inside that
        // activity; item 1 is the pager's second page.
        requireView().findViewById<Button>(R.id.btnNext).setOnClickListener {
            val viewPager =
                ((activity as VerifyAccountActivityKt).findViewById<CustomViewPager>(R.id.viewPager))

            viewPager.currentItem = 1
        }
    }


    /**
     * An empty field and a malformed address both show the same enter_valid_email message and
     * refocus the field.
     */
    private fun validate(): Boolean {
        Utils.hideSoftKeyboard(activity)
        if (!Utils.hasText(requireView().findViewById<EditText>(R.id.edtEmail))) {
            requireView().findViewById<EditText>(R.id.edtEmail).requestFocus()
            activity?.showBottomErrorBar(getString(R.string.enter_valid_email))
            return false
        } else if (!Utils.isEmailValid(requireView().findViewById<EditText>(R.id.edtEmail).text.toString())) {
            requireView().findViewById<EditText>(R.id.edtEmail).requestFocus()
            activity?.showBottomErrorBar(getString(R.string.enter_valid_email))
            return false
        }
        return true
    }


    /**
     * getJSONObject throws JSONException if a key is missing; a null data clears both fields.
     * Calls initData through requireView, so it must run only while the view exists.
     */
    fun updateData(data: JSONObject?) {
        mobileJson = data?.getJSONObject("mobile")
        emailJson = data?.getJSONObject("email")
        initData()
    }


    /**
     * Derives every widget state from the two fields alone, so calling it repeatedly with the same
     * data gives the same screen.
     */
    fun initData() {

        // The tick and number show only when is_verified is 1; optInt gives 0 when the key is
        // absent, so a missing flag counts as unverified.
        requireView().findViewById<AppCompatImageView>(R.id.imgMobileVerifiedTick).visibility =
            if (mobileJson != null && mobileJson?.optInt("is_verified") == 1) View.VISIBLE else View.GONE
        requireView().findViewById<TextView>(R.id.tvMobileNumber).visibility =
            if (mobileJson != null && mobileJson?.optInt("is_verified") == 1) View.VISIBLE else View.GONE

        // optString returns an empty string for an absent key, while a null object leaves the text
        // null.
        requireView().findViewById<TextView>(R.id.tvMobileNumber).text = mobileJson?.optString("mobile")
        requireView().findViewById<TextView>(R.id.tvEmail).text = emailJson?.optString("email")
        requireView().findViewById<TextView>(R.id.tvEmailSubmitSuccessMessage).text =
            emailJson?.optString("verification_message")
        requireView().findViewById<TextView>(R.id.tvEmailTryAgain).text =
            Html.fromHtml(emailJson?.optString("verification_note") ?: "")

        // The submitted state is shown only while a sent link is still unverified
        requireView().findViewById<LinearLayout>(R.id.lnrVerifySubmitted).visibility =
            if (emailJson != null && emailJson?.optInt("is_link_sent") == 1 && emailJson?.optInt(
                    "is_verified"
                ) == 0
            ) View.VISIBLE else View.GONE

        // With is_link_sent 1 and is_verified 1, both this form and the submitted layout are
        // hidden; a null emailJson also hides both.
        requireView().findViewById<LinearLayout>(R.id.lnrVerifyEmail).visibility =
            if (emailJson != null && emailJson?.optInt("is_link_sent") == 0) View.VISIBLE else View.GONE

        // Next is enabled only when the email is verified, which is what allows moving to the
        // second page.
        if (emailJson != null && emailJson?.optInt("is_verified") == 1) {
            requireView().findViewById<TextView>(R.id.tvEmailStatus).text =
                getString(R.string.your_email_verified)
            requireView().findViewById<AppCompatImageView>(R.id.imgEmailVerifiedTick).visibility =
                View.VISIBLE

            requireView().findViewById<TextView>(R.id.tvEmail).visibility = View.VISIBLE
            requireView().findViewById<Button>(R.id.btnNext).isEnabled =
                true
            requireView().findViewById<Button>(R.id.btnNext).setTextColor(
                ContextCompat.getColor(
                    requireActivity(),
                    R.color.white
                )
            )
            requireView().findViewById<Button>(R.id.btnNext)
                .setBackgroundResource(
                    R.drawable.ripple_btn_14b393
                )

        } else {
            requireView().findViewById<TextView>(R.id.tvEmailStatus).text =
                getString(R.string.msg_verify_mobile_number)
            requireView().findViewById<AppCompatImageView>(R.id.imgEmailVerifiedTick).visibility =
                View.GONE
            requireView().findViewById<TextView>(R.id.tvEmail).visibility = View.GONE
            requireView().findViewById<Button>(R.id.btnNext).isEnabled =
                false
            requireView().findViewById<Button>(R.id.btnNext)
                .setBackgroundResource(R.drawable.ripple_btn_from_gallary)
            requireView().findViewById<Button>(R.id.btnNext).setTextColor(
                ContextCompat.getColor(
                    requireActivity(),
                    R.color.color_72797F
                )
            )
        }
    }

    /**
     * Sends only the typed address; the device id and stored access token go as separate
     * arguments.
     */
    private fun verifyEmailAddress() {
        val request = JsonObject()
        request.addProperty("email", requireView().findViewById<EditText>(R.id.edtEmail).text.toString())

        Logger.d("request $request")
        val progressDialog = Utils.showProgress(requireActivity(), true)
        ApiCallManager.enqueue(
            "verifyEmailAddress",
            NorviRex.apiClient.verifyEmailAddress(
                Utils.udid(activity),
                NorviRex.getApp().accessToken,
                request
            ), object : CallbackAdapter() {

                override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                    // Skips handling when the fragment has been detached before the response
                    // arrives.
                    if (!isAdded) return
                    if (err != null) {
                        Utils.hideProgress(progressDialog)
                        Logger.d("verifyEmailAddress err $err")
                        activity?.showBottomErrorBar(err.message)
                        return
                    }

                    val responseJson = response?.jsonObject
                    // A response without a JSON body leaves the layouts unchanged and only
                    // dismisses the progress dialog.
                    if (responseJson != null) {
                        Logger.d("verifyEmailAddress $responseJson")

                        requireView().findViewById<LinearLayout>(R.id.lnrVerifySubmitted).visibility =
                            View.VISIBLE
                        requireView().findViewById<LinearLayout>(R.id.lnrVerifyEmail).visibility =
                            View.GONE
                    }

                    Utils.hideProgress(progressDialog)

                }

            }
        )
    }


    /**
     * Cancels the pending request by the same tag used when enqueuing it, so no callback arrives
     * after the fragment stops.
     */
    override fun onStop() {
        ApiCallManager.cancelCall("verifyEmailAddress")
        super.onStop()
    }

    companion object {
        /**
         * The fields are set before any view exists; initData applies them later from
         * onViewCreated.
         */
        @Throws(JSONException::class)
        fun newInstance(statusJsonObject: JSONObject?): AccountVerifyStepOneFragmentKt =
            AccountVerifyStepOneFragmentKt().apply {
                mobileJson = statusJsonObject?.getJSONObject("mobile")
                emailJson = statusJsonObject?.getJSONObject("email")
            }
    }
}
