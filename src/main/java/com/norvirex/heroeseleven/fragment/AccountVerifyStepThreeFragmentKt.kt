/*
 * Runs the bank-account step of account verification: it shows an already verified bank record or
 * a form for account number, IFSC code, bank name and branch, plus a proof image or PDF. The
 * shared imagePath field carries the chosen proof. The image selector and cropper, the PDF picker
 * result and the remove button write it, and validate and verifyBankDetails read it. On submit,
 * verifyBankDetails posts the details and then chains uploadBankProof only when a proof path
 * exists. Typing an 11-character IFSC code fetches the bank name and branch. onViewCreated must
 * run initPicker before any activity result, saved state or permission result reaches the selector
 * and cropper.
 */
package com.norvirex.heroeseleven.fragment

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.norvirex.android.imagefileselector.ImageCropper
import com.norvirex.android.imagefileselector.ImageFileSelector
import com.norvirex.android.view.CustomViewPager
import com.norvirex.heroeseleven.NorviRex
import com.norvirex.heroeseleven.OnPhotoSelect
import com.norvirex.heroeseleven.R
import com.norvirex.heroeseleven.activity.VerifyAccountActivityKt
import com.norvirex.heroeseleven.api.ApiCallManager
import com.norvirex.heroeseleven.api.CallbackAdapter
import com.norvirex.heroeseleven.api.request.ProgressRequestBody
import com.norvirex.heroeseleven.api.response.BaseResponse
import com.norvirex.heroeseleven.api.response.ErrorResponse
import com.norvirex.heroeseleven.model.State
import com.norvirex.heroeseleven.util.Utils
import com.norvirex.heroeseleven.util.showBottomErrorBar
import com.google.gson.JsonObject
import com.orhanobut.logger.Logger

import dk.nodes.filepicker.FilePickerActivity
import dk.nodes.filepicker.uriHelper.FilePickerUriHelper

import java.io.File
import java.util.ArrayList

import kotlinx.android.synthetic.main.fragment_verification_step_three.*

import org.json.JSONObject

/**
 * Camera, gallery and PDF choices from the shared picker dialog arrive through the OnPhotoSelect
 * callbacks; multi-photo and video are not handled.
 */
class AccountVerifyStepThreeFragmentKt : Fragment(), OnPhotoSelect {
    override fun onMultiPhotoClick() {

    }

    override fun onVideoClick() {
    }

    /**
     * Created in initPicker; onActivityResult and onSaveInstanceState dereference it with !!, so
     * they rely on onViewCreated having run.
     */
    private var mImageFileSelector: ImageFileSelector? = null
    private var mImageCropper: ImageCropper? = null
    /**
     * Path of the chosen proof file: the cropped image's uri.path or the picked PDF's uri path;
     * the remove button resets it to an empty string.
     */
    private var imagePath: String?=null
    /**
     * Holds only the "bank" sub-object of the verification JSON, never the whole response;
     * newInstance and updateData both extract it.
     */
    var jsonObject: JSONObject? = null
    /**
     * Read from the "pan" sub-object and 0 when absent; it is sent with both the bank details
     * request and the proof upload.
     */
    var userVerificationId = 0

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_verification_step_three, container, false)
    }

    /**
     * initData reads and writes the synthetic view references, so it can only run once the layout
     * is inflated. It also runs before bindWidgetEventHandler, so its setText on the IFSC field
     * does not trigger the lookup watcher here.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
        initPicker()
        bindWidgetEventHandler()
    }
    /**
     * Selected images go from the selector callback into mCurrentSelectFile and then to the
     * cropper, which is asked for an 800x800 free-style crop without scaling. The cropper is
     * assigned after the selector callback is registered; this works because the callback only
     * fires later, and the ?. calls tolerate a missing cropper.
     */
    private fun initPicker() {
        mImageFileSelector = ImageFileSelector(activity)
        mImageFileSelector!!.setCallback(object : ImageFileSelector.Callback {
            override fun onSuccess(path: String) {
                if (!Utils.isEmptyString(path)) {
                    mCurrentSelectFile = File(path)
                    Logger.e("mCurrentSelectFile ", "- " + mCurrentSelectFile)
                    mImageCropper?.setOutPut(800, 800)
                    mImageCropper?.setScale(false)
                    mImageCropper?.cropImageFreeStyle(mCurrentSelectFile)
                } else {
                    activity?.let { showBottomErrorBar(it, "select image file error") }
                }
            }

            override fun onError() {
                activity?.let { showBottomErrorBar(it, "select image file error") }
            }
        })

        mImageCropper = ImageCropper(this@AccountVerifyStepThreeFragmentKt)
        // Every crop result clears mCurrentSelectFile, including errors.
        mImageCropper!!.setCallback { result, _, _, uri ->
            mCurrentSelectFile = null
            // Only a successful crop with a non-empty uri sets imagePath and swaps the upload
            // prompt for the uploaded view; other results that are not one of the two listed
            // errors change nothing and show no message.
            if (result == ImageCropper.CropperResult.success) {
                if (uri != null && !Utils.isEmptyString(uri.toString())) {
                    imagePath = uri.path
                    rtlPANUploaded.visibility = View.VISIBLE
                    lnrUploadPAN.visibility = View.GONE
                }
            } else if (result == ImageCropper.CropperResult.error_illegal_input_file) {
                activity?.let { showBottomErrorBar(it, "input file error") }
            } else if (result == ImageCropper.CropperResult.error_illegal_out_file) {
                activity?.let { showBottomErrorBar(it, "output file error") }
            }
        }
    }

    private fun bindWidgetEventHandler() {
        btnVerify.setOnClickListener {
            if (validate()) {
                verifyBankDetails()
            }
        }
        btnUploadBankProof.setOnClickListener {
            selectImage()
        }

        // verifyBankDetails' isNullOrBlank check treats this empty string the same as null, so
        // after removal no upload is attempted.
        tvRemoveBankProof.setOnClickListener {
            imagePath = ""
            rtlPANUploaded.visibility = View.GONE
            lnrUploadPAN.visibility = View.VISIBLE
        }

        // Moves the host activity's pager back to page 0.
        btnPrevious.setOnClickListener {
            (activity as VerifyAccountActivityKt).findViewById<CustomViewPager>(R.id.viewPager).currentItem = 0
        }

        // btnNext is only made visible by initData in the verified, non-change-bank state.
        btnNext.setOnClickListener {
            activity?.setResult(Activity.RESULT_OK)
            activity?.finish()
        }

        // This watcher is registered after the first initData. A later updateData that sets an
        // 11-character verified IFSC code with setText fires it and triggers a lookup.
        edtIFSCCode.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Look up the bank as soon as a full 11-character IFSC code is entered
                if (s.toString().length == 11){
                    getBankDetailsByIfscCode()
                }
            }
        })
        // The search action looks the bank up whatever the current length, unlike the watcher's
        // 11-character rule.
        edtIFSCCode.setOnEditorActionListener { _, actionId, _ ->
            var handled = false
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                getBankDetailsByIfscCode()
                handled = true
            }
            handled
        }
    }

    /**
     * Checks run in a fixed order: proof, account number, re-entered number, match, IFSC, bank
     * name, branch. Only the first failure is reported. For example, with a proof chosen, account
     * "1234" and re-entry "1243", focus goes to the re-entry field and the confirm_account_number
     * message shows.
     */
    private fun validate(): Boolean {
        Utils.hideSoftKeyboard(activity)
        if (Utils.isEmptyString(imagePath)) {
            activity?.let { showBottomErrorBar(it, getString(R.string.err_upload_bank_proof)) }
            return false
        }
        // Each failing check focuses its field and stops at the first error.
        if (!Utils.hasText(edtAccountNumber)) {
            edtAccountNumber.requestFocus()
            activity?.let { showBottomErrorBar(it, getString(R.string.err_enter_account_number)) }
            return false
        }
        if (!Utils.hasText(edtReAccountNumber)) {
            edtReAccountNumber.requestFocus()
            activity?.let { showBottomErrorBar(it, getString(R.string.err_enter_account_number)) }
            return false
        }
        // This is an exact string comparison, so "1234" and "1234 " count as a mismatch.
        if (edtAccountNumber.text.toString() != edtReAccountNumber.text.toString()) {
            edtReAccountNumber.requestFocus()
            activity?.let { showBottomErrorBar(it, getString(R.string.confirm_account_number)) }
            return false
        }
        if (!Utils.hasText(edtIFSCCode)) {
            edtIFSCCode.requestFocus()
            activity?.let { showBottomErrorBar(it, getString(R.string.err_enter_ifsc_code)) }
            return false
        }

        if (!Utils.hasText(edtBankName)) {
            edtBankName.requestFocus()
            activity?.let { showBottomErrorBar(it, getString(R.string.enter_bank_name)) }
            return false
        }

        if (!Utils.hasText(edtBankBranch)) {
            edtBankBranch.requestFocus()
            activity?.let { showBottomErrorBar(it, getString(R.string.err_enter_branch_name)) }
            return false
        }
        return true
    }

    /**
     * Applies the same extraction as newInstance and then redraws through initData, so it must
     * only be called while the fragment's view exists.
     */
    fun updateData(jsonObject: JSONObject?) {
        this.jsonObject = jsonObject?.optJSONObject("bank")
        this.userVerificationId = jsonObject?.optJSONObject("pan")?.optInt("user_verification_id")?:0
        initData()
    }

    private fun initData() {
        // Appends to the existing filters; each initData call appends another AllCaps, so typed
        // IFSC letters are stored uppercase.
        edtIFSCCode.filters += InputFilter.AllCaps()

        // The record counts as verified only when "is_verified" is exactly 1; a missing "bank"
        // object or any other value falls to the entry form.
        if (jsonObject != null && jsonObject?.optInt("is_verified") == 1) {

            tvBankStatus.text = getString(R.string.bank_account_veried_msg)
            imgPANVerifiedTick.visibility = View.VISIBLE
            frmAddPANDetails.visibility = View.GONE
            lnrUploadPAN.visibility = View.GONE
            lnrPANDetails.visibility = View.VISIBLE
            btnNext.isEnabled = true
            btnNext.visibility = View.VISIBLE
            btnNext.setTextColor(ContextCompat.getColor(activity!!, R.color.white))
            btnNext.setBackgroundResource(R.drawable.ripple_btn_14b393)
            // JSONObject.optString returns "" for a missing key, so absent fields show as an empty
            // value after the label rather than "null".
            tvAccountNumber.text = Utils.getSpanTextSingleRobotoMedium(activity, "Account Number: ${jsonObject?.optString("account_number")}", jsonObject?.optString("account_number"))
            tvIFSCCode.text = Utils.getSpanTextSingleRobotoMedium(activity, "IFSC Code: ${jsonObject?.optString("ifsc_code")}", jsonObject?.optString("ifsc_code"))
            tvBankName.text = Utils.getSpanTextSingleRobotoMedium(activity, "Bank Name: ${jsonObject?.optString("bank_name")}", jsonObject?.optString("bank_name"))
            tvBankBranch.text = Utils.getSpanTextSingleRobotoMedium(activity, "Bank Branch: ${jsonObject?.optString("branch_name")}", jsonObject?.optString("branch_name"))
            edtAccountNumber.setText(jsonObject?.optString("account_number"))
            edtIFSCCode.setText(jsonObject?.optString("ifsc_code"))
            edtBankName.setText(jsonObject?.optString("bank_name"))
            edtBankBranch.setText(jsonObject?.optString("branch_name"))

            if (activity?.intent?.hasExtra("extraIsChangeBank")!!){
                // When the host was started with extraIsChangeBank set to true, the entry form
                // reopens and btnNext is hidden. The verified status text and the fields prefilled
                // above stay in place.
                if (activity?.intent?.extras?.getBoolean("extraIsChangeBank",false) ?: false){
                    imgPANVerifiedTick.visibility = View.GONE
                    frmAddPANDetails.visibility = View.VISIBLE
                    lnrUploadPAN.visibility = View.VISIBLE
                    lnrPANDetails.visibility = View.GONE
                    btnNext.isEnabled = false
                    btnNext.visibility = View.GONE
                    btnNext.setTextColor(ContextCompat.getColor(activity!!, R.color.color_72797F))
                    btnNext.setBackgroundResource(R.drawable.ripple_btn_from_gallary)
                }
            }
            // The verified state hides the "submitted" overlay and the remove-proof link.
            lnrVerifySubmitted.visibility = View.GONE
            lnrOverLay.visibility = View.GONE
            tvRemoveBankProof.visibility = View.GONE
        } else {
            // The unverified state shows the form and keeps btnNext hidden and disabled.
            tvBankStatus.text = getString(R.string.verify_your_bank_account)
            imgPANVerifiedTick.visibility = View.GONE
            frmAddPANDetails.visibility = View.VISIBLE
            lnrUploadPAN.visibility = View.VISIBLE
            lnrPANDetails.visibility = View.GONE
            btnNext.isEnabled = false
            btnNext.visibility = View.GONE
            btnNext.setBackgroundResource(R.drawable.ripple_btn_from_gallary)
            btnNext.setTextColor(ContextCompat.getColor(activity!!, R.color.color_72797F))
        }
    }

    /**
     * The request uses server keys that differ from the stored "bank" keys, for example
     * bank_account_number against account_number. The progress dialog opened here is hidden on
     * error or after a response has been processed.
     */
    private fun verifyBankDetails(){

        val request = JsonObject()
        request.addProperty("bank_account_number", edtAccountNumber.text.toString())
        request.addProperty("ifsc_code", edtIFSCCode.text.toString())
        request.addProperty("bank_name", edtBankName.text.toString())
        request.addProperty("bank_branch_name", edtBankBranch.text.toString())
        request.addProperty("user_verification_id", userVerificationId)
        Logger.d("request $request")

        val dialog = Utils.showProgress(activity!!, true)
        val call = NorviRex.apiClient.verifyBankDetails(Utils.udid(activity), NorviRex.getApp().accessToken, request)
        ApiCallManager.enqueue("verifyBankDetails", call, object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                if (!isAdded) return
                if (err != null) {
                    Utils.hideProgress(dialog)
                    Logger.d("verifyBankDetails err $err")
                    activity?.let {
                        showBottomErrorBar(it, err.message)
                    }
                    return
                }

                // A response without a jsonObject leaves the form as it is and only hides the
                // progress dialog.
                response?.jsonObject?.let { jsonResp ->
                    Logger.d("verifyBankDetails $jsonResp")
                    if (imagePath.isNullOrBlank()) {
                        // Without a proof path the form locks right away: the submitted overlay
                        // shows and every input and the verify button are disabled.
                        lnrVerifySubmitted.visibility = View.VISIBLE
                        lnrOverLay.visibility = View.VISIBLE
                        tvRemoveBankProof.visibility = View.GONE
                        btnVerify.isEnabled = false
                        btnVerify.setBackgroundResource(R.drawable.ripple_btn_from_gallary)
                        edtAccountNumber.isEnabled = false
                        edtReAccountNumber.isEnabled = false
                        edtIFSCCode.isEnabled = false
                        edtBankName.isEnabled = false
                        edtBankBranch.isEnabled = false
                    }else{
                        // The upload is only enqueued here, and the dialog is hidden just after,
                        // so the upload itself runs without this progress dialog.
                        uploadBankProof()
                    }
                }
                Utils.hideProgress(dialog)
            }
        })
    }


    /**
     * Sends the file at imagePath as a multipart part tagged "BANK" and tied to
     * userVerificationId.
     */
    private fun uploadBankProof() {

        // imagePath comes from a uri path, so it is a filesystem path only when the uri's path
        // points at a local file.
        val fileBody = ProgressRequestBody.createMultipartBodyPart(File(imagePath), null)
        val call = NorviRex.apiClient.uploadMedia(Utils.udid(activity), NorviRex.getApp().accessToken, "BANK",null, userVerificationId, null, null, fileBody)
        ApiCallManager.enqueue("upload_media", call, object : CallbackAdapter() {
            // onStop does not cancel "upload_media", so it can still run after the fragment leaves
            // the screen; a detached fragment has no views to update, so the result is dropped.
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                if (!isAdded) return
                if (err != null) {
                    activity?.let { showBottomErrorBar(it, err.message) }
                    return
                }

                Logger.d("Upload response: %s$response")
                // This lock-down matches the no-proof branch in verifyBankDetails; any change to
                // one should be mirrored in the other.
                lnrVerifySubmitted.visibility = View.VISIBLE
                lnrOverLay.visibility = View.VISIBLE
                tvRemoveBankProof.visibility = View.GONE
                btnVerify.isEnabled = false
                btnVerify.setBackgroundResource(R.drawable.ripple_btn_from_gallary)
                edtAccountNumber.isEnabled = false
                edtReAccountNumber.isEnabled = false
                edtIFSCCode.isEnabled = false
                edtBankName.isEnabled = false
                edtBankBranch.isEnabled = false
            }
        })
    }

    /**
     * Uses the IFSC field's current text and overwrites the bank name and branch fields with the
     * response.
     */
    private fun getBankDetailsByIfscCode() {
        val dialog = Utils.showProgress(activity!!, true)
        val call = NorviRex.apiClient.getBankDetailsByIfscCode(Utils.udid(activity), NorviRex.getApp().accessToken, edtIFSCCode.text.toString())
        ApiCallManager.enqueue("getBankDetailsByIfscCode", call, object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                if (!isAdded) return
                if (err != null) {
                    Utils.hideProgress(dialog)
                    Logger.d("getBankDetailsByIfscCode err $err")
                    activity?.let {
                        showBottomErrorBar(it, err.message)
                    }
                    return
                }

                response?.jsonObject?.let { jsonResp ->
                    Logger.d("getBankDetailsByIfscCode $jsonResp")
                    // optString yields "" for missing keys, so a response without these keys
                    // clears both fields.
                    edtBankName.setText(jsonResp.optString("bank_name"))
                    edtBankBranch.setText(jsonResp.optString("branch_name"))
                }
                Utils.hideProgress(dialog)
            }
        })
    }

    /**
     * Only the verify and lookup calls are cancelled here.
     */
    override fun onStop() {
        ApiCallManager.cancelCall("verifyBankDetails")
        ApiCallManager.cancelCall("getBankDetailsByIfscCode")
        super.onStop()
    }
    /**
     * Opens the shared chooser; the user's choice returns through onCameraClick, onGalleryClick or
     * onPdfClick.
     */
    private fun selectImage() {
        Utils.selectImage(activity, this,false, true, getString(R.string.title_select_document))
    }

    /**
     * Requests a 1000x1000 photo; the selector's success callback then passes it on to the
     * cropper.
     */
    internal fun takePicture() {
        mImageFileSelector?.setOutPutImageSize(1000, 1000)
        mImageFileSelector?.takePhoto(this)
    }

    /**
     * Shows a custom rationale dialog, and only its positive button triggers the system request.
     * The answer comes back to onRequestPermissionsResult under REQUEST_CAMERA.
     */
    private fun requestCameraPermission() {
        val listener = View.OnClickListener { v ->
            if (v.id == R.id.btnPositive) {
                requestPermissions(arrayOf(Manifest.permission.CAMERA), REQUEST_CAMERA)
            }
        }
        Utils.ShowPermissionAlertCustom(activity, R.drawable.camera_graphic,
                getString(R.string.permission_title), getString(R.string.camera_permission_msg),
                getString(R.string.im_ok), getString(R.string.not_now), listener)
    }

    /**
     * With camera permission already granted the photo is taken right away; otherwise the
     * rationale dialog comes first.
     */
    internal fun checkCameraPermission() {
        if (ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestCameraPermission()
        } else {
            takePicture()
        }
    }


    companion object {
        /**
         * Fields are set before any view exists; onViewCreated's initData reads them later.
         */
        fun newInstance(jsonObject: JSONObject?): AccountVerifyStepThreeFragmentKt {
            val fragment = AccountVerifyStepThreeFragmentKt()
            fragment.jsonObject = jsonObject?.optJSONObject("bank")
            fragment.userVerificationId = jsonObject?.optJSONObject("pan")?.optInt("user_verification_id")?:0
            return fragment
        }
    }


    /**
     * Only RESULT_OK results are acted on. The PDF result sets imagePath directly with no
     * cropping. Every other request code goes to both the selector and the cropper, so a camera or
     * gallery result and the later crop result both reach the handlers registered in initPicker.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == FILE_REQUEST_CODE) {
                val uri: Uri? = if (data != null) {
                    FilePickerUriHelper.getUri(data)
                } else {
                    null
                }
                Logger.d("Pdf path --- $uri")
                imagePath = uri?.path
                rtlPANUploaded.visibility = View.VISIBLE
                lnrUploadPAN.visibility = View.GONE
            } else {
                mImageFileSelector!!.onActivityResult(requestCode, resultCode, data)
                mImageCropper!!.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    override fun onCameraClick() {
        checkCameraPermission()
    }

    override fun onGalleryClick() {
        mImageFileSelector?.setOutPutImageSize(1000, 1000)
        mImageFileSelector?.selectImage(this)
    }

    /**
     * Starts the file picker for PDFs under FILE_REQUEST_CODE; its result is handled in the first
     * branch of onActivityResult.
     */
    override fun onPdfClick() {
        val intent = Intent(activity, FilePickerActivity::class.java)
        intent.putExtra("FILE", true)
        intent.putExtra("TYPE", "application/pdf")
        startActivityForResult(intent, FILE_REQUEST_CODE)
    }

    /**
     * Saves the selector and cropper state so an image pick or crop still in progress can resume
     * after the fragment is recreated.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mImageFileSelector!!.onSaveInstanceState(outState)
        mImageCropper!!.onSaveInstanceState(outState)
    }

    /**
     * REQUEST_CAMERA is handled here and needs exactly one granted result. Other request codes
     * belong to the selector's own permission requests and are passed to it.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_CAMERA) {
            if (grantResults.size == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePicture()
            } else {
                activity?.let { showBottomErrorBar(it, "You need to grant camera permission to use camera") }
            }
        } else {
            mImageFileSelector?.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * The two request codes differ so that onActivityResult and onRequestPermissionsResult can
     * tell this fragment's requests apart.
     */
    private val REQUEST_CAMERA = 23
    private val FILE_REQUEST_CODE = 24
    /**
     * Holds the selected image between the selector callback and the cropper; every crop result
     * clears it.
     */
    private var mCurrentSelectFile: File? = null
    internal var cities: ArrayList<State> = ArrayList()
    private var stateId: Int? = 0
}
