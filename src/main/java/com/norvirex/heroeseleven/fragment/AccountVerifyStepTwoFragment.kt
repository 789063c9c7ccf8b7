/*
 * Runs the PAN step of account verification: it shows the saved PAN record, collects a name, PAN
 * number, date of birth, state and a document image or PDF, and submits them. newInstance or
 * updateData keep only the "pan" sub-object and the email. onViewCreated then calls initData,
 * which picks a layout from the record's status fields and starts the state sync. The Verify
 * button runs validate and then verifyPANDetails, which calls uploadPAN when a document path is
 * set. The selector, cropper and PDF picker all write the shared imagePath. The state sync fills
 * the states list page by page and then binds it to the state autocomplete.
 */
package com.norvirex.heroeseleven.fragment

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.Html
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.norvirex.android.imagefileselector.ImageCropper
import com.norvirex.android.imagefileselector.ImageFileSelector
import com.norvirex.android.view.AutoCompleteTextView
import com.norvirex.android.view.Button
import com.norvirex.android.view.CustomViewPager
import com.norvirex.android.view.EditText
import com.norvirex.android.view.TextView
import com.norvirex.heroeseleven.NorviRex
import com.norvirex.heroeseleven.OnPhotoSelect
import com.norvirex.heroeseleven.R
import com.norvirex.heroeseleven.activity.VerifyAccountActivityKt
import com.norvirex.heroeseleven.api.ApiCallManager
import com.norvirex.heroeseleven.api.CallbackAdapter
import com.norvirex.heroeseleven.api.request.ProgressRequestBody
import com.norvirex.heroeseleven.api.response.BaseResponse
import com.norvirex.heroeseleven.api.response.ErrorResponse
import com.norvirex.heroeseleven.database.NorviRexContract
import com.norvirex.heroeseleven.model.State
import com.norvirex.heroeseleven.util.showBottomErrorBar
import com.norvirex.heroeseleven.util.DateTimePicker
import com.norvirex.heroeseleven.util.Utils
import com.google.gson.JsonObject
import com.orhanobut.logger.Logger

import dk.nodes.filepicker.FilePickerActivity
import dk.nodes.filepicker.uriHelper.FilePickerUriHelper

import java.io.File
import java.util.ArrayList

import org.json.JSONException
import org.json.JSONObject

class AccountVerifyStepTwoFragmentKt : Fragment(), DateTimePicker.DateTimePickerListener,
    OnPhotoSelect {
    /**
     * Holds the "pan" sub-object, not the whole account object, and is read by initData,
     * setPanDetails and uploadPAN. When it is null, every optX call yields null, so no status test
     * matches and initData shows the empty entry form.
     */
    var jsonObject: JSONObject? = null
    /**
     * Path of the chosen document. The cropper success callback or the PDF picker sets it, and the
     * remove link sets it to "". Server data never sets it, so validate asks for a new document
     * even when a record is already shown.
     */
    private var imagePath: String? = null
    /**
     * The file returned by the selector, handed to the cropper. It is reset to null at the start
     * of every cropper callback, whatever the result.
     */
    private var mCurrentSelectFile: File? = null
    private var mImageCropper: ImageCropper? = null
    private var mImageFileSelector: ImageFileSelector? = null
    /**
     * Permission request code, matched in onRequestPermissionsResult; every other permission code
     * is forwarded to the selector.
     */
    private val REQUEST_CAMERA = 23

    /**
     * Activity result code for the PDF picker. onActivityResult handles this code itself and
     * passes every other code to the selector and the cropper.
     */
    private val FILE_REQUEST_CODE = 24

    /**
     * Every page of every sync run is appended to this list, and it is never cleared. A second
     * initData call therefore adds the same states again, so both name lookups take the last
     * match.
     */
    internal var states: ArrayList<State>? = ArrayList()
    /**
     * State id sent as "state_id". It is set from "pan_state", from a pick in the state
     * autocomplete, and from the name the field shows when the request is built.
     */
    private var stateId: Int? = 0

    /**
     * Sent as "email" with the PAN request; it is "" when the "email" sub-object or its "email"
     * key is missing.
     */
    var emailId = ""
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_verification_step_two, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // initData runs here rather than in onCreateView because it reaches every widget through
        // requireView, which needs the view that was just created.
        initData()
        initPicker()
        bindWidgetEventHandler()
    }

    private fun initPicker() {
        // The selector callback starts the crop step. On a non-empty path it sets an 800x800
        // output without scaling and opens a free-style crop. The cropper is built only after this
        // callback is registered, but the callback fires on a later activity result, so the null
        // checks pass by then.
        mImageFileSelector = ImageFileSelector(activity)
        mImageFileSelector!!.setCallback(object : ImageFileSelector.Callback {
            override fun onSuccess(file: String) {
                if (!Utils.isEmptyString(file)) {
                    mCurrentSelectFile = File(file)
                    Logger.e("mCurrentSelectFile ", "- " + mCurrentSelectFile)
                    if (null != mImageCropper) {
                        mImageCropper!!.setOutPut(800, 800)
                    }
                    if (null != mImageCropper) {
                        mImageCropper!!.setScale(false)
                    }
                    if (null != mImageCropper) {
                        mImageCropper!!.cropImageFreeStyle(mCurrentSelectFile)
                    }
                } else {
                    if (activity != null)
                        showBottomErrorBar(activity as Activity, "select image file error")
                }
            }

            override fun onError() {
                if (activity != null)
                    showBottomErrorBar(activity as Activity, "select image file error")
            }
        })

        mImageCropper = ImageCropper(this)
        // Only a success with a non-empty uri sets imagePath and swaps the upload prompt for the
        // "uploaded" panel. The two illegal-file results show an error, and any other result
        // changes nothing visible.
        mImageCropper!!.setCallback(ImageCropper.ImageCropperCallback { result, file, croppedFile, uri ->
            mCurrentSelectFile = null
            if (result == ImageCropper.CropperResult.success) {
                if (uri != null && !Utils.isEmptyString(uri.toString())) {
                    imagePath = uri.path
                    requireView().findViewById<RelativeLayout>(R.id.rtlPANUploaded).visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.lnrUploadPAN).visibility = View.GONE
                }
            } else if (result == ImageCropper.CropperResult.error_illegal_input_file) {
                if (activity != null)
                    showBottomErrorBar(activity as Activity, "input file error")
            } else if (result == ImageCropper.CropperResult.error_illegal_out_file) {
                if (activity != null)
                    showBottomErrorBar(activity as Activity, "output file error")
            }
        })
    }

    private fun bindWidgetEventHandler() {
        // Submission goes through validate first, so verifyPANDetails always sees a non-empty
        // imagePath and filled fields.
        requireView().findViewById<Button>(R.id.btnVerify).setOnClickListener {
            if (validate()) {
                verifyPANDetails()
            }
        }
        requireView().findViewById<EditText>(R.id.edtDateOfBirth).setOnClickListener {
            // The picker is seeded with the field's current text, which is in dd-MM-yyyy format
            // because onDatePicked writes it that way.
            setStartDate(requireView().findViewById<EditText>(R.id.edtDateOfBirth).text.toString())
        }
        requireView().findViewById<Button>(R.id.btnUploadBankProof).setOnClickListener {
            selectImage()
        }
        requireView().findViewById<TextView>(R.id.tvRemoveBankProof).setOnClickListener {
            // Clearing imagePath to "" makes validate reject the form until a new document is
            // chosen.
            imagePath = ""
            requireView().findViewById<RelativeLayout>(R.id.rtlPANUploaded).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.lnrUploadPAN).visibility = View.VISIBLE
        }

        requireView().findViewById<Button>(R.id.btnPrevious).setOnClickListener {
            // Previous moves the activity's pager to page 0 and Next to page 2. initData enables
            // Next only for a verified record.
            val viewPager = (activity as VerifyAccountActivityKt?)!!.findViewById<CustomViewPager>(
                R.id.viewPager
            )
            viewPager.currentItem = 0
        }
        requireView().findViewById<Button>(R.id.btnNext).setOnClickListener {
            val viewPager = (activity as VerifyAccountActivityKt?)!!
                .findViewById<CustomViewPager>(R.id.viewPager)
            viewPager.currentItem = 2
        }
    }

    private fun setStartDate(txtDate: String) {
        val date = Utils.getDateFromString(txtDate, "dd-MM-yyyy")
        // Today's date is formatted as dd-MM-yyyy and parsed back, so the upper limit has no time
        // of day. The lower limit 0 is the epoch.
        val maxDate = Utils.getDateFromString(Utils.getCurrentDateByFormat("dd-MM-yyyy"), "dd-MM-yyyy")

        val picker = DateTimePicker(activity)
        picker.setShowYearFirst(true)
        picker.showDatePicker(this, "dd-MM-yyyy", 0, maxDate.time, date.time)
    }

    /**
     * The date arrives in the dd-MM-yyyy format given to showDatePicker; verifyPANDetails converts
     * it to yyyy-MM-dd for the request.
     */
    override fun onDatePicked(date: String) {
        requireView().findViewById<EditText>(R.id.edtDateOfBirth).setText(date)
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so only one error bar is shown:
     * document, name, PAN number, date of birth, then state. The date field gets no focus because
     * a click on it opens the picker.
     */
    private fun validate(): Boolean {
        Utils.hideSoftKeyboard(activity)

        if (Utils.isEmptyString(imagePath)) {
            if (activity != null)
                showBottomErrorBar(
                    activity as Activity,
                    getString(R.string.select_pan_card_image)
                )
            return false
        }

        if (!Utils.hasText(requireView().findViewById<EditText>(R.id.edtName))) {
            requireView().findViewById<EditText>(R.id.edtName).requestFocus()
            if (activity != null)
                showBottomErrorBar(activity as Activity, getString(R.string.err_enter_pan_name))
            return false
        }

        if (!Utils.hasText(requireView().findViewById<EditText>(R.id.edtPanNumber))) {
            requireView().findViewById<EditText>(R.id.edtPanNumber).requestFocus()
            if (activity != null)
                showBottomErrorBar(
                    activity as Activity,
                    getString(R.string.err_enter_pan_number)
                )
            return false
        }

        if (!Utils.hasText(requireView().findViewById<EditText>(R.id.edtDateOfBirth))) {
            if (activity != null)
                showBottomErrorBar(
                    activity as Activity,
                    getString(R.string.err_select_date_of_birth)
                )
            return false
        }

        if (!Utils.hasText(requireView().findViewById<AutoCompleteTextView>(R.id.edtState))) {
            requireView().findViewById<AutoCompleteTextView>(R.id.edtState).requestFocus()
            if (activity != null)
                showBottomErrorBar(activity as Activity, getString(R.string.err_select_state))
            return false
        }

        return true
    }

    /**
     * Unlike newInstance, this reruns initData at once, so it must be called only after
     * onViewCreated has created the view. Each call starts another state sync, which appends to
     * states again.
     */
    fun updateData(jsonObject: JSONObject?) {
        this.jsonObject = jsonObject?.optJSONObject("pan")
        emailId = jsonObject?.optJSONObject("email")?.optString("email") ?: ""
        initData()
    }

    private fun initData() {
        // The AllCaps filter is added to the existing filters rather than replacing them. Each
        // initData run appends one more.
        requireView().findViewById<EditText>(R.id.edtPanNumber)
            .filters = requireView().findViewById<EditText>(R.id.edtPanNumber)
            .filters.plus(InputFilter.AllCaps())

        // The default status text is set before branching, so a repeat call that lands outside the
        // verified branch drops the verified message.
        requireView().findViewById<TextView>(R.id.tvPanStatus).text = getString(R.string.verify_your_pan)
        // There are four outcomes. is_verified 1 gives the read-only summary with Next enabled.
        // admin_pan_status 0 with an id gives a locked pending view. admin_pan_status 2 with an id
        // gives an editable rejected view. Anything else gives the empty form. optInt returns 0
        // for a missing key, so a record without "is_verified" never takes this branch.
        if (jsonObject?.optInt("is_verified") == 1) {
            requireView().findViewById<TextView>(R.id.tvPanStatus).text = getString(R.string.pan_verified_msg)
            requireView().findViewById<AppCompatImageView>(R.id.imgPANVerifiedTick).visibility = View.VISIBLE
            requireView().findViewById<FrameLayout>(R.id.frmAddPANDetails).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.lnrUploadPAN).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.lnrPANDetails).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.lnrVerifySubmitted).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.lnrOverLay).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvPANSubmitted).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvRemoveBankProof).visibility = View.GONE
            requireView().findViewById<Button>(R.id.btnNext).also {
                it.isEnabled = true
                it.setTextColor(ContextCompat.getColor(activity!!, R.color.white))
                it.setBackgroundResource(R.drawable.ripple_btn_14b393)
            }
            setPanDetails()
        } else {
            // The nullable optInt result is turned to 0 by the elvis operator, so a null record or
            // a missing "user_verification_id" fails the "> 0" test and falls through.
            if (jsonObject?.optInt("admin_pan_status") == 0 && (jsonObject?.optInt("user_verification_id") ?: 0) > 0) {
                setPanDetails()
                // Pending review shows the saved details with the uploaded panel and the overlay,
                // and disables every field and both buttons so nothing can be resubmitted.
                requireView().findViewById<RelativeLayout>(R.id.rtlPANUploaded).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.lnrUploadPAN).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.lnrVerifySubmitted).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.lnrOverLay).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tvRemoveBankProof).visibility = View.GONE

                requireView().findViewById<Button>(R.id.btnVerify).also {
                    it.isEnabled = false
                    it.setBackgroundResource(R.drawable.ripple_btn_from_gallary)
                }
                requireView().findViewById<EditText>(R.id.edtName).isEnabled = false
                requireView().findViewById<EditText>(R.id.edtPanNumber).isEnabled = false
                requireView().findViewById<EditText>(R.id.edtDateOfBirth).isEnabled = false
                requireView().findViewById<AutoCompleteTextView>(R.id.edtState).isEnabled = false

                requireView().findViewById<Button>(R.id.btnNext).also {
                    it.isEnabled = false
                    it.setBackgroundResource(R.drawable.ripple_btn_from_gallary)
                    it.setTextColor(ContextCompat.getColor(activity!!, R.color.color_72797F))
                }
                requireView().findViewById<TextView>(R.id.tvPANReviewNote).also {
                    it.text = jsonObject?.optString("verification_message")
                    // verification_note is rendered as HTML, so markup from the server shows as
                    // formatted text in the submitted note.
                    requireView().findViewById<TextView>(R.id.tvPANSubmitted).text =
                        Html.fromHtml(
                            jsonObject?.optString("verification_note")
                        )
                    it.setTextColor(ContextCompat.getColor(activity!!, R.color.color_f99f0d))
                }

                // Each special branch starts the sync and returns. The trailing call at the end
                // serves only the verified and empty-form paths, so every path starts exactly one
                // sync.
                syncStatesData(Utils.udid(activity), null, null)
                return
            }
            // Rejected record: the saved details are filled in, but the fields stay enabled so the
            // user can correct them. The review note shows pan_rejection_reason in the primary
            // colour.
            if (jsonObject?.optInt("admin_pan_status") == 2 && (jsonObject?.optInt(
                    "user_verification_id"
                ) ?: 0) > 0
            ) {
                setPanDetails()
                requireView().findViewById<TextView>(R.id.tvPANSubmitted).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.lnrVerifySubmitted).visibility = View.VISIBLE
                requireView().findViewById<Button>(R.id.btnVerify)
                    .setBackgroundResource(R.drawable.ripple_btn_save_corner)


                requireView().findViewById<Button>(R.id.btnNext).also {
                    it.isEnabled = false
                    it.setBackgroundResource(R.drawable.ripple_btn_from_gallary)
                    it.setTextColor(ContextCompat.getColor(activity!!, R.color.color_72797F))
                }

                requireView().findViewById<TextView>(R.id.tvPANReviewNote).also {
                    it.setTextColor(ContextCompat.getColor(activity!!, R.color.colorPrimary))
                    it.text = jsonObject?.optString("pan_rejection_reason")
                }


                syncStatesData(Utils.udid(activity), null, null)

                return
            }
            // Empty form: the entry frame and upload prompt are shown, and the summary rows are
            // hidden. Next stays disabled until the record is verified.
            requireView().findViewById<AppCompatImageView>(R.id.imgPANVerifiedTick).visibility = View.GONE
            requireView().findViewById<FrameLayout>(R.id.frmAddPANDetails).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.lnrUploadPAN).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.lnrPANDetails).visibility = View.GONE
            requireView().findViewById<Button>(R.id.btnNext).also {
                it.isEnabled = false
                it.setBackgroundResource(R.drawable.ripple_btn_from_gallary)
                it.setTextColor(ContextCompat.getColor(activity!!, R.color.color_72797F))
            }
            requireView().findViewById<TextView>(R.id.tvPANReviewNote).also {
                it.setTextColor(ContextCompat.getColor(activity!!, R.color.color_f99f0d))
                it.text = jsonObject?.optString("verification_message")
            }
            requireView().findViewById<TextView>(R.id.tvPANSubmitted).text = Html.fromHtml(
                jsonObject?.optString("verification_note")
            )
        }

        syncStatesData(Utils.udid(activity), null, null)
    }
    /**
     * Fills the read-only summary and the edit fields from the same keys. Here tvAccountNumber,
     * tvIFSCCode, tvBankName and tvBankBranch hold the name, PAN number, date of birth and state.
     * The date is converted from the server's yyyy-MM-dd to dd-MM-yyyy for display.
     */
    private fun setPanDetails() {
        requireView().findViewById<TextView>(R.id.tvAccountNumber).text =
            Utils.getSpanTextSingleRobotoMedium(
                activity,
                "Name: ${jsonObject?.optString("pan_name")}",
                jsonObject?.optString("pan_name")
            )
        requireView().findViewById<TextView>(R.id.tvIFSCCode).text =
            Utils.getSpanTextSingleRobotoMedium(
                activity,
                "PAN Number: ${jsonObject?.optString("pan_number")}",
                jsonObject?.optString("pan_number")
            )
        requireView().findViewById<TextView>(R.id.tvBankName).text =
            Utils.getSpanTextSingleRobotoMedium(
                activity,
                "Date Of Birth: ${
                    Utils.getUTCTimeZoneDate(
                        jsonObject?.optString("pan_dob"),
                        "yyyy-MM-dd",
                        "dd-MM-yyyy"
                    )
                }",
                Utils.getUTCTimeZoneDate(
                    jsonObject?.optString("pan_dob"),
                    "yyyy-MM-dd",
                    "dd-MM-yyyy"
                )
            )
        // The "?: 1" applies only when jsonObject is null. A record without "pan_state" gives 0
        // from optInt, and that 0 is then looked up as a state id.
        stateId = jsonObject?.optInt("pan_state") ?: 1
        requireView().findViewById<TextView>(R.id.tvBankBranch).text =
            Utils.getSpanTextSingleRobotoMedium(
                activity,
                "State: ${NorviRex.database
                    .getStateFromId(jsonObject?.optInt("pan_state") ?: 1)}",
                NorviRex.database
                    .getStateFromId(jsonObject?.optInt("pan_state") ?: 1)
            )
        requireView().findViewById<EditText>(R.id.edtName).setText(jsonObject?.optString("pan_name"))
        requireView().findViewById<EditText>(R.id.edtPanNumber).setText(
            jsonObject?.optString("pan_number")
        )
        requireView().findViewById<EditText>(R.id.edtDateOfBirth).setText(
            Utils.getUTCTimeZoneDate(
                jsonObject?.optString("pan_dob"),
                "yyyy-MM-dd",
                "dd-MM-yyyy"
            )
        )
        // The state name comes from the local state table through getStateFromId, so it depends on
        // states that an earlier sync already stored.
        requireView().findViewById<AutoCompleteTextView>(R.id.edtState).setText(
            NorviRex.database
                .getStateFromId(jsonObject?.optInt("pan_state") ?: 1)
        )
    }

    /**
     * Builds the request from the current field text. stateId is that of the state the field
     * shows, picked or typed; with no states loaded it keeps the value from "pan_state" or a pick.
     */
    private fun verifyPANDetails() {
        val request = JsonObject()
        request.addProperty("pan_name", requireView().findViewById<EditText>(R.id.edtName).text.toString())
        request.addProperty(
            "pan_number",
            requireView().findViewById<EditText>(R.id.edtPanNumber).text.toString()
        )
        // This is the reverse of setPanDetails: the dd-MM-yyyy field text is converted back to
        // yyyy-MM-dd for the server.
        request.addProperty(
            "pan_dob", Utils.getUTCTimeZoneDate(
                requireView().findViewById<EditText>(R.id.edtDateOfBirth).text.toString(),
                "dd-MM-yyyy", "yyyy-MM-dd"
            )
        )
        val stateName = requireView().findViewById<AutoCompleteTextView>(R.id.edtState).text.toString().trim()
        // Once states are loaded, a name that matches no state, such as a misspelling, sets
        // stateId to 0. A value from "pan_state" or from a pick is overwritten here.
        if (!states.isNullOrEmpty()) stateId = states?.lastOrNull { it.stateName.equals(stateName, ignoreCase = true) }?.pkStateId ?: 0
        request.addProperty("state_id", stateId)
        request.addProperty("email", emailId)
        Logger.d("request $request")

        // The dialog is shown before the call is queued. The error path and the end of the success
        // path hide it.
        val progressDialog = Utils.showProgress(activity!!, true)
        ApiCallManager.enqueue(
            "verifyPANDetails",
            NorviRex.apiClient.verifyPANDetails(
                Utils.udid(activity),
                NorviRex.getApp().accessToken,
                request
            ), object : CallbackAdapter() {
                override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                    // The callback can arrive after the fragment is detached, and every step below
                    // reaches widgets through requireView.
                    if (!isAdded) {
                        return
                    }

                    if (err != null) {
                        Utils.hideProgress(progressDialog)

                        Logger.d("verifyPANDetails err $err")
                        if (activity != null)
                            showBottomErrorBar(activity as Activity, err.message)
                        return
                    }
                    // With a document path set, the response's "id" links the upload to the record
                    // just created, and the locked "submitted" view waits for the upload to
                    // succeed. Otherwise the view is locked at once with this response's message
                    // and note. A response without a JSON object only hides the dialog.
                    response?.jsonObject?.let { jsonResp ->
                        Logger.d("verifyPANDetails $jsonResp")
                        if (imagePath.isNullOrBlank().not()) {
                            uploadPAN(jsonResp.optInt("id"))
                        } else {
                            requireView().findViewById<LinearLayout>(R.id.lnrVerifySubmitted)
                                .visibility = View.VISIBLE
                            requireView().findViewById<LinearLayout>(R.id.lnrOverLay).visibility = View.VISIBLE
                            requireView().findViewById<TextView>(R.id.tvPANSubmitted)
                                .visibility = View.VISIBLE
                            requireView().findViewById<TextView>(R.id.tvRemoveBankProof)
                                .visibility = View.GONE
                            requireView().findViewById<Button>(R.id.btnVerify).also {
                                it.isEnabled = false
                                it.setBackgroundResource(R.drawable.ripple_btn_from_gallary)
                            }
                            requireView().findViewById<EditText>(R.id.edtName).isEnabled = false
                            requireView().findViewById<EditText>(R.id.edtPanNumber).isEnabled =
                                false
                            requireView().findViewById<EditText>(R.id.edtDateOfBirth).isEnabled =
                                false
                            requireView().findViewById<AutoCompleteTextView>(R.id.edtState).isEnabled =
                                false

                            requireView().findViewById<TextView>(R.id.tvPANReviewNote).also {
                                it.text = jsonResp.optString("verification_message")
                                it.setTextColor(
                                    ContextCompat.getColor(
                                        activity!!,
                                        R.color.color_f99f0d
                                    )
                                )
                            }

                            requireView().findViewById<TextView>(R.id.tvPANSubmitted).text =
                                Html.fromHtml(
                                    jsonResp.optString("verification_note")
                                )
                        }
                    }
                    Utils.hideProgress(progressDialog)
                }
            })
    }

    private fun uploadPAN(userVerificationId: Int) {

        // imagePath can point to a cropped image or to a PDF from the picker; both are sent as the
        // same multipart part.
        val fileBody =
            ProgressRequestBody.createMultipartBodyPart(File(imagePath), null)

        // The media is sent with type "PAN" and the verification id from verifyPANDetails. On
        // error the form stays editable, so pressing Verify again submits the details again before
        // another upload.
        ApiCallManager.enqueue(
            "upload_media",
            NorviRex.apiClient.uploadMedia(
                Utils.udid(activity),
                NorviRex.getApp().accessToken,
                "PAN",
                null,
                userVerificationId,
                null,
                null,
                fileBody
            ),
            object : CallbackAdapter() {
                override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                    if (err != null) {
                        if (activity != null) {
                            showBottomErrorBar(activity as Activity, err.message)
                        }

                        return
                    }
                    Logger.d("Upload response: %s" + response)
                    // Applies the same locked "submitted" view as the no-document branch of
                    // verifyPANDetails. The message and note, however, come from the stored
                    // jsonObject, not from either response.
                    requireView().findViewById<LinearLayout>(R.id.lnrVerifySubmitted).visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.lnrOverLay).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tvPANSubmitted).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tvRemoveBankProof).visibility = View.GONE
                    requireView().findViewById<Button>(R.id.btnVerify).also {
                        it.isEnabled = false
                        it.setBackgroundResource(R.drawable.ripple_btn_from_gallary)
                    }
                    requireView().findViewById<EditText>(R.id.edtName).isEnabled = false
                    requireView().findViewById<EditText>(R.id.edtPanNumber).isEnabled = false
                    requireView().findViewById<EditText>(R.id.edtDateOfBirth).isEnabled =
                        false
                    requireView().findViewById<AutoCompleteTextView>(R.id.edtState).isEnabled =
                        false
                    requireView().findViewById<TextView>(R.id.tvPANReviewNote).also {
                        it.text = jsonObject?.optString("verification_message")
                        it.setTextColor(
                            ContextCompat.getColor(
                                activity!!,
                                R.color.color_f99f0d
                            )
                        )
                    }
                    requireView().findViewById<TextView>(R.id.tvPANSubmitted).text =
                        Html.fromHtml(
                            jsonObject?.optString("verification_note")
                        )
                }
            })
    }

    /**
     * Only the submit and upload calls are cancelled here, by the tags they were queued under.
     */
    override fun onStop() {
        ApiCallManager.cancelCall("verifyPANDetails")
        ApiCallManager.cancelCall("upload_media")
        super.onStop()
    }


    /**
     * A guest user gets no sync, so states stays empty and the state field gets no suggestions.
     * The first call passes null page and datetime and asks for up to 1000 rows. The country id
     * comes from the current user's country code through the local database.
     */
    private fun syncStatesData(udid: String, page: Long?, datetime: Long?) {
        if (NorviRex.getApp().isGuestUser) {
            return
        }
        val user = NorviRex.getApp().currentUser
        val databaseObj = NorviRex.getApp().database
        val countryId = databaseObj.getCountryIdFromCode(user.countryCode)
        ApiCallManager.enqueue(
            "get_metadata",
            NorviRex.apiClient.getStates(udid, countryId, page, datetime, 1000),
            object : CallbackAdapter() {
                override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                    if (err != null) {
                        Logger.d(err.message)
                        return
                    }
                    Logger.d("Cities" + response?.jsonArray)
                    try {
                        val jsonArray = response?.jsonArray
                        if (jsonArray != null && jsonArray.length() > 0) {
                            // One row slot is allocated per array element, and each index is
                            // filled in order before the batch insert.
                            val stateRows = arrayOfNulls<ContentValues>(jsonArray.length())

                            for (i in 0 until jsonArray.length()) {
                                stateRows[i] = State(jsonArray.getJSONObject(i)).contentValue
                                states?.add(State(jsonArray.getJSONObject(i)))
                            }
                            NorviRex.getApp().database
                                .insert(NorviRexContract.StateMaster.TABLE, stateRows)
                        }
                    } catch (e: JSONException) {
                        // A JSONException stops the loop partway. States parsed before it stay in
                        // the list, the database insert is skipped, and paging still goes on
                        // because the page check comes after the try.
                        e.printStackTrace()
                    }
                    // The call recurses until hasNextPage() is false, and states accumulates
                    // across all pages.
                    if (response!!.hasPage() && response.page!!.hasNextPage()) {
                        syncStatesData(udid, response.page?.nextPage, response.page!!.datetime)

                    } else {
                        setStateAdapter()
                    }
                }
            })
    }

    private fun setStateAdapter() {
        // The states sync is not cancelled in onStop, so its last page can arrive after the
        // fragment is detached, when there is no view to set the adapter on.
        if (!isAdded) return
        Logger.d("set adapter " + states?.size)
        if (states == null || states!!.isEmpty()) {
            return
        }
        val adapter: ArrayAdapter<String?>
        // Suggestions keep the order of states, and threshold 1 shows them after one typed
        // character.
        val stateNames = states?.map { it.stateName }
        adapter = ArrayAdapter(
            activity!!,
            R.layout.raw_autocomplete_city_item, (stateNames!!)
        )

        val stateField = requireView().findViewById<AutoCompleteTextView>(R.id.edtState)
        stateField.threshold = 1
        stateField.setAdapter(adapter)
        Logger.d("set adapter")

        // The picked text is compared case-insensitively with every state, and the last match sets
        // stateId, the same rule lastOrNull uses in verifyPANDetails. No match leaves stateId
        // unchanged.
        stateField.onItemClickListener =
            AdapterView.OnItemClickListener { _, _, i, _ ->
                Utils.hideSoftKeyboard(activity)
                for (state in states!!) {
                    if (adapter.getItem(i)!!
                            .equals(state.stateName, ignoreCase = true)
                    ) {
                        stateId = state.pkStateId
                    }
                }

            }
    }


    companion object {

        /**
         * Sets the fields on the new instance before any view exists. onViewCreated later reads
         * them through initData.
         */
        fun newInstance(jsonObject: JSONObject?) =
            AccountVerifyStepTwoFragmentKt().apply {
                this.jsonObject = jsonObject?.optJSONObject("pan")
                emailId = jsonObject?.optJSONObject("email")?.optString("email") ?: ""
            }
    }


    /**
     * This method is used to select image from camera/gallery
     */
    private fun selectImage() {
        // Passes this fragment, which implements OnPhotoSelect, so the camera, gallery and PDF
        // choices come back through the overrides below.
        Utils.selectImage(
            activity, this@AccountVerifyStepTwoFragmentKt, false, false,
            getString(R.string.title_select_pan)
        )
    }

    /**
     * This method is used to take picture from phone camera
     */
    internal fun takePicture() {
        // The camera output is capped at 1000x1000. The photo then goes through the selector
        // callback and is cropped to 800x800.
        mImageFileSelector?.setOutPutImageSize(
            1000,
            1000
        )
        mImageFileSelector?.takePhoto(this)
    }

    /**
     * This method is used to request permission to access camera
     */
    private fun requestCameraPermission() {
        // Only the dialog's positive button triggers the system request; the other button does
        // nothing here.
        val listener = View.OnClickListener { view ->
            if (view.id == R.id.btnPositive) {
                requestPermissions(arrayOf(Manifest.permission.CAMERA), REQUEST_CAMERA)

            }
        }

        Utils.ShowPermissionAlertCustom(
            activity, R.drawable.camera_graphic,
            getString(R.string.permission_title), getString(R.string.camera_permission_msg),
            getString(R.string.im_ok), getString(R.string.not_now), listener
        )

    }

    /**
     * This method is used to check whether camera permission is granted or not
     */
    internal fun checkCameraPermission() {
        // With permission granted, the camera opens directly. Otherwise the explanation dialog
        // comes first, and its answer arrives in onRequestPermissionsResult under REQUEST_CAMERA.
        if (ActivityCompat.checkSelfPermission(
                activity!!,
                Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            requestCameraPermission()
            return
        } else {
            takePicture()
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK are dropped before routing, so a cancelled pick or crop
        // changes nothing, and the selector and cropper never see it.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == FILE_REQUEST_CODE) {
                if (data != null) {

                    val uri = FilePickerUriHelper.getUri(data)
                    Logger.d("Pdf path --- $uri")
                    // A PDF skips the cropper: its uri path becomes imagePath directly, and the
                    // uploaded panel is shown.
                    imagePath = uri?.path
                    requireView().findViewById<RelativeLayout>(R.id.rtlPANUploaded).visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.lnrUploadPAN).visibility = View.GONE
                }
            } else {
                // The selector gets each result first; a pick result fires its callback, which
                // starts the crop. The crop result comes back on this same path and reaches the
                // cropper.
                mImageFileSelector?.onActivityResult(requestCode, resultCode, data)
                mImageCropper?.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    override fun onCameraClick() {
        checkCameraPermission()
    }

    override fun onGalleryClick() {
        mImageFileSelector?.setOutPutImageSize(1000, 1000)
        mImageFileSelector?.selectImage(this@AccountVerifyStepTwoFragmentKt)
    }

    override fun onPdfClick() {
        // The picker is asked for a file of type application/pdf, and its result returns under
        // FILE_REQUEST_CODE.
        val intent = Intent(activity, FilePickerActivity::class.java)

        intent.putExtra("FILE", true)
        intent.putExtra("TYPE", "application/pdf")

        startActivityForResult(intent, FILE_REQUEST_CODE)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Both helpers write into the same bundle after the fragment's own state.
        mImageFileSelector?.onSaveInstanceState(outState)
        mImageCropper?.onSaveInstanceState(outState)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_CAMERA) {
            // Only CAMERA is requested, so exactly one granted result is needed. An empty array,
            // as from a cancelled request, shows the error.
            if (grantResults.size == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePicture()
            } else {
                if (activity != null)
                    showBottomErrorBar(
                        activity as Activity,
                        "You need to grant camera permission to use camera"
                    )

            }
        } else {
            // Other request codes belong to the selector, which may ask for its own permissions.
            mImageFileSelector?.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }


    }

    /**
     * These overrides are required by the two interfaces: date-time and time picks, multi-photo
     * and video choices do nothing on this screen.
     */
    override fun onDateTimePicked(dateTime: String?) {

    }

    override fun onMultiPhotoClick() {
    }

    override fun onTimePicked(time: String?) {
    }

    override fun onVideoClick() {
    }

}
