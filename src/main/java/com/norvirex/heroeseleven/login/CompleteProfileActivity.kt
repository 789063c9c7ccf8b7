/*
 * Collects or edits the signed-in user's name, city, birth date, PIN and profile photo, then saves
 * them to the server and opens MainActivity. onCreate starts a paged city sync that fills both the
 * local database and an autocomplete list, and prefills the form from the current user or a
 * Truecaller profile; onResume refills any empty fields and redraws the photo. The chosen photo is
 * passed around as a file path stored in CAMERA_PREF under KEY_PROFILE_IMAGE_PATH. That path is
 * written by the cropper callback or the avatar download handler, and read by setProfileImage and
 * the upload step. Saving runs in a fixed order: validateFullName, the update_profile call, the
 * upload_media call when a path is stored, then gotoDashboard; onStop cancels both network calls.
 */
package com.norvirex.heroeseleven.login

import android.Manifest
import android.app.Activity
import android.app.ProgressDialog
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.graphics.Point
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.norvirex.android.flashbar.Flashbar
import com.norvirex.android.imagefileselector.ImageCropper
import com.norvirex.android.imagefileselector.ImageFileSelector
import com.norvirex.heroeseleven.NorviRex
import com.norvirex.heroeseleven.FirebaseHelper
import com.norvirex.heroeseleven.MainActivity
import com.norvirex.heroeseleven.OnPhotoSelect
import com.norvirex.heroeseleven.PinActivity
import com.norvirex.heroeseleven.R
import com.norvirex.heroeseleven.api.ApiCallManager
import com.norvirex.heroeseleven.api.ApiConstant
import com.norvirex.heroeseleven.api.CallbackAdapter
import com.norvirex.heroeseleven.api.request.ProgressRequestBody
import com.norvirex.heroeseleven.api.response.BaseResponse
import com.norvirex.heroeseleven.api.response.ErrorResponse
import com.norvirex.heroeseleven.database.NorviRexContract
import com.norvirex.heroeseleven.model.City
import com.norvirex.heroeseleven.util.AppConstants
import com.norvirex.heroeseleven.util.DateTimePicker
import com.norvirex.heroeseleven.util.DownloadImage
import com.norvirex.heroeseleven.util.PreferenceUtil
import com.norvirex.heroeseleven.util.Utils
import com.norvirex.heroeseleven.util.showBottomErrorBar
import com.google.gson.JsonObject
import com.orhanobut.logger.Logger
import com.truecaller.android.sdk.TrueProfile

import kotlinx.android.synthetic.main.activity_profile.*

import java.io.File
import java.util.ArrayList

import org.json.JSONArray
import org.json.JSONException

/**
 * Handles button clicks, the photo source choices from OnPhotoSelect and the picked birth date,
 * while the PIN widgets are driven through the inherited setPINListeners and setVisibility calls.
 */
class CompleteProfileActivity : PinActivity(), View.OnClickListener, OnPhotoSelect, DateTimePicker.DateTimePickerListener {


    /**
     * Filled with the display size on every initPageControl call.
     */
    private var mSize: Point? = null
    /**
     * Shown when updateUserProfile starts and kept open through the photo upload; each exit of
     * that chain (error, no upload needed, upload done) hides it.
     */
    private var progressDialog: ProgressDialog? = null
    /**
     * Read from the "new_user" extra, defaulting to true; it selects the title, the button and
     * photo labels, whether the PIN row is shown, and whether an empty photo path draws the
     * default picture.
     */
    private var newUser: Boolean = false
    /**
     * Set together with countryCode only when the starting intent carries "phone_no".
     */
    private var phoneNo: String? = null
    private var countryCode: String? = null
    /**
     * Path of the last cropped image; the same value is written to CAMERA_PREF so the upload step
     * can find it.
     */
    private var imagePath: String? = null
    internal var storageGranted = false
    /**
     * Copied from the app object in onCreate; its name and city prefill the form and its avatarUrl
     * may be downloaded as the profile photo.
     */
    internal var trueProfile: TrueProfile? = null
    /**
     * The running avatar download; the handler reads its fileOutPath when the download posts its
     * message.
     */
    private var download: DownloadImage? = null

    /**
     * Grows with every page returned by syncCitiesData; the autocomplete adapter is built from it
     * only after the last page arrives.
     */
    internal var cities = ArrayList<City>()
    /**
     * Zero means the typed city matched no known city; validateFullName recomputes it from the
     * field text on each save and refuses to continue while it is zero.
     */
    private var cityId: Int? = 0
    /**
     * Both bonus fields come from the update_profile response (0 when the key is absent) and are
     * forwarded to MainActivity as extras.
     */
    private var isSignupBonusEnable: Int? = 0
    private var signupBonusAmount: Int? = 0

    private var mCurrentSelectFile: File? = null
    private var mImageCropper: ImageCropper? = null
    private var mImageFileSelector: ImageFileSelector? = null
    /**
     * Request code used only for the camera permission; every other permission result is forwarded
     * to the image selector.
     */
    private val requestCameraCode = 23

    companion object {
        /**
         * Matched against Message.what in handler, so the download must post this value for its
         * result to be used.
         */
        private const val REQUEST_SAVE_IMAGE = 0
        private const val REQUEST_CAMERA_PERMISSION = 1
        private const val REQUEST_STORAGE_PERMISSION = 2
        private const val REQUEST_CAMERA = 3

    }

    /**
     * Receives the DownloadImage completion message; on REQUEST_SAVE_IMAGE it stores the
     * downloaded file path as the profile image path and redraws the photo.
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)

            when (msg.what) {
                REQUEST_SAVE_IMAGE -> {
                    // Only a download started by saveImage has a fileOutPath to store; without one
                    // the message is ignored.
                    if (download != null) {
                        PreferenceUtil.getInstance(this@CompleteProfileActivity, AppConstants.CAMERA_PREF)!!.putString(AppConstants.KEY_PROFILE_IMAGE_PATH, download?.fileOutPath)
                        setProfileImage()
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        FirebaseHelper.getInstance(this)
        setContentView(R.layout.activity_profile)
        layoutNoInternet.visibility = View.GONE

        // Offline, a no-connection view is overlaid with an empty retry listener, but setup
        // continues and the city sync is still enqueued.
        if (!Utils.isNetworkAvailable(this)) {
            loadNoInternetConnectionView(R.id.relativeLayout, R.id.layoutProfile, View.OnClickListener {
            })
        }
        // The Done key on the city field only closes the keyboard and consumes the action; the
        // matching city id is chosen later, on save.
        atvCity.setOnEditorActionListener(TextView.OnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                Utils.hideSoftKeyboard(this)
                return@OnEditorActionListener true
            }
            false
        })

        imgProfilePicture.setOnClickListener {
            onGalleryClick()
        }
        // A missing extra counts as a new user, so the screen defaults to the complete-profile
        // layout.
        newUser = intent.getBooleanExtra("new_user", true)

        title = if (newUser)
            getString(R.string.title_complete_profile)
        else
            getString(R.string.title_edit_profile)
        init()
        // Must run before anything that can reach onActivityResult or onSaveInstanceState, which
        // use the selector and cropper with !!.
        initPicker()
        setPINListeners()

        // The PIN starts hidden; tvShowPin toggles it in onClick.
        setVisibility(false)
        bindWidgetEventHandler()
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // sync/get city list
        val udid = Utils.udid(this)
        // Null page and datetime request the first page; later pages are chained from the
        // response.
        syncCitiesData(udid, null, null)

        // Names are copied only while the first name field is empty, so text restored with the
        // view is kept.
        if (!NorviRex.getApp().isGuestUser) {
            if (Utils.isEmptyString(edtFirstName.text.toString())) {
                edtFirstName.setText(NorviRex.getApp().currentUser.firstName)
                edtLastName.setText(NorviRex.getApp().currentUser.lastName)
            }
        }
        // A pending Truecaller profile overwrites the name and city fields. Its avatar is fetched
        // only if both storage permissions are already held at this point; otherwise a permission
        // dialog is shown and saveImage is not called from here.
        if (NorviRex.getApp().trueProfile != null) {
            trueProfile = NorviRex.getApp().trueProfile
            setUserProfileData()
            if (checkAndRequestPermissions(REQUEST_STORAGE_PERMISSION)) {
                saveImage()
            }
        }
    }

    private fun bindWidgetEventHandler() {

         // Opens the date picker seeded with whatever date the field already holds.
         edtBirthDate.setOnClickListener {
            setStartDate(edtBirthDate.text.toString())
        }
    }

    /**
     * Parses the field as yyyy-MM-dd and builds endDate as today's date moved back 18 years. Both
     * values go to showDatePicker in epoch milliseconds, next to a 0.
     */
    private fun setStartDate(txtDate: String) {
        val startDate = Utils.getDateFromString(txtDate, "yyyy-MM-dd")
        val endDate = Utils.getDateFromString(Utils.getCurrentDateWithMinusYears("yyyy-MM-dd", 18),
                "yyyy-MM-dd")
        val picker = DateTimePicker(this)
        picker.setShowYearFirst(true)
        picker.showDatePicker(this@CompleteProfileActivity, "yyyy-MM-dd", 0, endDate.time, startDate.time)
    }

    /**
     * The date string is written unchanged, in the yyyy-MM-dd format requested from the picker,
     * which is also the format sent as birth_date.
     */
    override fun onDatePicked(date: String?) {
        edtBirthDate.setText(date)
    }

    /**
     * Chooses between downloading the Truecaller avatar and drawing what is already stored. A
     * download starts only when no image path is stored and the profile has a non-empty avatarUrl;
     * the result then arrives through handler. Every other case calls setProfileImage directly.
     */
    fun saveImage() {
        val profileImagePath = PreferenceUtil.getInstance(this, AppConstants.CAMERA_PREF)!!.getString(AppConstants.KEY_PROFILE_IMAGE_PATH)

        if (Utils.isEmptyString(profileImagePath)) {
            if (trueProfile != null) {
                if (!Utils.isEmptyString(trueProfile?.avatarUrl)) {
                    download = DownloadImage(this, handler)
                    download?.execute(trueProfile?.avatarUrl)
                } else {
                    setProfileImage()
                }
            } else {
                setProfileImage()
            }
        } else {
            setProfileImage()
        }

    }

    private fun setUserProfileData() {
        // The first name field receives both names joined by a space; the last name field is not
        // set here.
        edtFirstName.setText(trueProfile?.firstName.toString() + " " + trueProfile?.lastName)
        atvCity.setText(trueProfile?.city)

    }

    /**
     * Returns true below Android M or when both storage permissions are held. Otherwise it shows a
     * custom alert and returns false at once. Only a tap on btnPositive requests the missing
     * permissions, with the caller's requestCode, and that result goes to
     * onRequestPermissionsResult.
     */
    private fun checkAndRequestPermissions(requestCode: Int): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val storagePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            val storagePermissionRead = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
            val listPermissionsNeeded = ArrayList<String>()

            if (storagePermission != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }

            if (storagePermissionRead != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE)
            }
            if (!listPermissionsNeeded.isEmpty()) {
                val btnPositiveClick = View.OnClickListener {
                    when (it.id) {
                        R.id.btnPositive -> {
                            //ask for permission
                            requestPermissions(listPermissionsNeeded.toTypedArray(), requestCode)
                        }
                    }
                }
                Utils.ShowPermissionAlertCustom(this, R.drawable.camera_graphic, getString(R.string.permission_title), getString(R.string.camera_permission_msg), getString(R.string.im_ok), getString(R.string.not_now), btnPositiveClick)
                return false
            }
        }
        return true
    }

    /**
     * Guests skip the sync entirely. The country id comes from the local database using the user's
     * country code. Each successful page can enqueue the next page with the server's nextPage and
     * datetime, so a sync of three pages makes three calls and builds the adapter once, after the
     * third. An error response ends the chain without building an adapter.
     */
    private fun syncCitiesData(udid: String, page: Long?, datetime: Long?) {
        if (NorviRex.getApp().isGuestUser)
            return
        val user = NorviRex.getApp().currentUser
        var countryId = NorviRex.getApp().database.getCountryIdFromCode(user.countryCode)

        ApiCallManager.enqueue("get_metadata", NorviRex.apiClient.getCities(udid, countryId, page, datetime, 1000), object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                if (err != null) {
                    Logger.d(err.message)
                    return
                }
                Logger.d("Cities" + response?.jsonArray.toString())
                try {
                    val cities: JSONArray? = response?.jsonArray
                    if (cities != null && cities.length() > 0) {
                        // Each page is parsed twice per row: once into ContentValues for a single
                        // bulk insert into CityMaster, and once into the in-memory list.
                        val values = arrayOfNulls<ContentValues>(cities.length())

                        for (i in 0 until cities.length()) {
                            values[i] = City(cities.getJSONObject(i)).contentValue
                            this@CompleteProfileActivity.cities.add(City(cities.getJSONObject(i)))
                        }

                        NorviRex.getApp().database.insert(NorviRexContract.CityMaster.TABLE, values)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                // A next page continues the recursion; only the final page builds the autocomplete
                // adapter.
                if (response!!.hasPage() && response.page.hasNextPage()) {
                    syncCitiesData(udid, response.page.nextPage, response.page.datetime)
                } else {
                    setAdapterForCityTown()
                }
            }
        })
    }

    /**
     * With no cities loaded it returns early and leaves the field as plain text, so the save step
     * will find no match and cityId stays 0.
     */
    private fun setAdapterForCityTown() {

        Logger.d("set adapter " + this.cities.size)
        if (this.cities.isEmpty()) {
            return
        }

        val items = arrayOfNulls<String>(cities.size)
        for (i in 0 until cities.size) {
            items[i] = cities[i].cityName
        }

        val adapter = ArrayAdapter<String>(this, R.layout.raw_autocomplete_city_item, items)
        // A threshold of 1 shows suggestions after the first typed character.
        atvCity.threshold = 1
        atvCity.setAdapter(adapter)
        Logger.d("set adapter")
        // Maps the tapped name back to an id by comparing it case-insensitively with every city.
        // When two cities share a name, the last one in the list wins here, while validateFullName
        // stops at the first match on save.
        atvCity.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            Utils.hideSoftKeyboard(this)
            for (city in cities) {
                val item = adapter.getItem(position)!!
                if (item.equals(city.cityName, true)) {
                    cityId = city.pkCityId
                }
            }

        }
    }

    /**
     * Runs on every onResume, so each step here must be safe to repeat.
     */
    private fun initPageControl() {
        if (intent.hasExtra("phone_no")) {
            phoneNo = intent.getStringExtra("phone_no")
            countryCode = intent.getStringExtra("country_code")
        }

        // profile_flow_started stays true until gotoDashboard clears it after a successful save.
        if (newUser) {
            PreferenceUtil.getInstance(this, AppConstants.APP_PREF)!!.putBoolean("profile_flow_started", true)
            tvCircleOverlayButton.text = getString(R.string.btn_add)
            tvAddTeamLogoText.text = getString(R.string.add_your_photo)
            btnSave.text = getString(R.string.btn_let_s_player)
        } else {
            // Existing users do not set a PIN here and see their current photo loaded from its
            // URL; a newly cropped local image drawn afterwards by setProfileImage replaces it.
            lnrPin.visibility = View.GONE
            tvCircleOverlayButton.text = getString(R.string.btn_change)
            tvAddTeamLogoText.text = getString(R.string.change_your_photo)
            btnSave.text = getString(R.string.btn_update)
            Utils.setImageFromUrl(this, NorviRex.getApp().currentUser.photo, imgProfilePicture, false, false, -1, false, null, "s", "user/")
        }

        mSize = Point()
        windowManager.defaultDisplay.getSize(mSize)

        // Replaces the gallery-only listener from onCreate with the source chooser.
        imgProfilePicture.setOnClickListener {
            selectImage()
        }
        tvShowPin.setOnClickListener(this)
        btnSave.setOnClickListener(this)

        if (!NorviRex.getApp().isGuestUser) {
            if (Utils.isEmptyString(edtFirstName.text.toString())) edtFirstName.setText(NorviRex.getApp().currentUser.firstName)
            if (Utils.isEmptyString(edtLastName.text.toString())) edtLastName.setText(NorviRex.getApp().currentUser.lastName)
            if (Utils.isEmptyString(atvCity.text.toString())) atvCity.setText(NorviRex.database.getCityFromId(NorviRex.getApp().currentUser.cityId))
            // The stored birth date has the form yyyy-MM-dd'T'HH:mm:ss and is cut to yyyy-MM-dd,
            // the format the picker and the API use.
            if (Utils.isEmptyString(edtBirthDate.text.toString())) edtBirthDate.setText(Utils.changeDateformate(NorviRex.getApp().currentUser.birthDate, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"))
        }
    }

    override fun onClick(view: View) {

        when (view.id) {
            R.id.btnSave -> {
                Utils.hideKeyboard(this, view)
                updateUserProfile()

            }

            R.id.tvShowPin -> {
                // The toggle reads the current label to decide direction: while it equals show_pin
                // (ignoring case) the PIN is revealed and the label becomes hide_pin, otherwise
                // the reverse.
                if (tvShowPin.text.toString().equals(getString(R.string.show_pin), true)) {
                    setVisibility(true)
                    tvShowPin.text = getString(R.string.hide_pin)
                } else {
                    setVisibility(false)
                    tvShowPin.text = getString(R.string.show_pin)
                }
            }
        }
    }

    //back press
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Sends the toolbar up arrow through onBackPressed so it finishes with the same slide
        // transition as the back key.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        Utils.finishActivitySlide(this)
    }


    /**
     * Nothing happens when validation fails or there is no current user. On success the progress
     * dialog opens and the form goes out as JSON: is_new is 1 or 0, city_id is the non-zero id
     * found by validation, and pin is the hidden PIN text. An error response closes the dialog and
     * shows a toast; success leads on to the photo upload.
     */
    fun updateUserProfile() {

        if (!validateFullName())
            return
        val user = NorviRex.getApp().currentUser
        if (user != null) {
            progressDialog = Utils.showProgress(this, getString(R.string.updating_profile), false)
            val query = JsonObject()
            query.addProperty("user_id", user.userId)
            query.addProperty("first_name", edtFirstName.text.toString())
            query.addProperty("last_name", edtLastName.text.toString())
            query.addProperty("city_id", cityId)
            query.addProperty("birth_date", edtBirthDate.text.toString())
            query.addProperty("is_new", if (newUser) 1 else 0)
            query.addProperty("pin", mPinHiddenEditText.text.toString())

            ApiCallManager.enqueue("update_profile",NorviRex.apiClient.updateUserProfile(Utils.udid(this), user.accessToken, query), object : CallbackAdapter() {
                override fun onApiResponse(error: ErrorResponse?, result: BaseResponse?) {
                    if (error != null) {
                        Utils.hideProgress(progressDialog)
                        Utils.showToast(this@CompleteProfileActivity, error.message, Toast.LENGTH_LONG, false)
                        return
                    }
                    try {
                        // A failure to log the sign_up analytics event is caught so it cannot stop
                        // the save.
                        FirebaseHelper.getInstance(this@CompleteProfileActivity).logEvent("sign_up", "item_name", "OTP", "value", "true")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    //is Set Pin
                    PreferenceUtil.getInstance(this@CompleteProfileActivity, AppConstants.APP_PREF)!!.putBoolean("pref_is_set_pin", true)

                    val user = NorviRex.getApp().currentUser
                    Logger.d("response" + result?.data)
                    val response = result?.data as JsonObject
                    val jsonObject = result!!.jsonObject
                    // Only the fields present in the response overwrite the cached user; missing
                    // keys keep their old values.
                    if (response.has("name")) {
                        user.name = response.get("name").asString
                    }

                    if (response.has("first_name")) {
                        user.firstName = response.get("first_name").asString
                    }

                    if (response.has("last_name")) {
                        user.lastName = response.get("last_name").asString
                    }

                    // optInt yields 0 when a bonus key is absent, so MainActivity receives 0
                    // instead of a missing extra.
                    isSignupBonusEnable = jsonObject.optInt("is_signup_bonus_enable")
                    signupBonusAmount = jsonObject.optInt("signup_bonus_amount")
                    if (response.has(ApiConstant.UpdateUserProfile.CITY_ID)) {
                        user.cityId = response.get(ApiConstant.UpdateUserProfile.CITY_ID).asInt
                    }

                    if (response.has("birth_date")) {
                        user.birthDate = response.get("birth_date").asString
                    }
                    // The updated user is persisted and the pending Truecaller profile is cleared
                    // before the upload, so a failed upload does not undo the profile update.
                    NorviRex.getApp().loginUser(user.toJson())
                    NorviRex.getApp().clearTrueProfile()


                    uploadProfilePictureAndGotoDashboard()
                }
            })
        }
    }

    /**
     * Cancels the two save calls by the tags given to enqueue; the city sync under get_metadata is
     * left running.
     */
    override fun onStop() {
        ApiCallManager.cancelCall("upload_media")
        ApiCallManager.cancelCall("update_profile")
        super.onStop()
    }

    /**
     * Uploads the stored image path, if any, before leaving. A blank path such as "" or "  " skips
     * the upload and goes straight to the dashboard, while "/files/crop.jpg" is sent as a
     * multipart file.
     */
    private fun uploadProfilePictureAndGotoDashboard() {
        val path = PreferenceUtil.getInstance(this, AppConstants.CAMERA_PREF)!!.getString(AppConstants.KEY_PROFILE_IMAGE_PATH)
        Logger.d("Profile pic file path: %s" + path)
        val user = NorviRex.getApp().currentUser
        if (path != null && path.trim { it <= ' ' }.isEmpty()) {
            Utils.hideProgress(progressDialog)
            gotoDashboard()
            return
        }

        // Without a current user the dialog is closed and the screen stays open.
        if (user == null) {
            Utils.hideProgress(progressDialog)
            return
        }

        val filePart = ProgressRequestBody.createMultipartBodyPart(File(path), null)
        // Sent as a USER media item keyed by the user id. On success the returned url becomes the
        // user's photo, the user is persisted, and the stored path is emptied so the same file is
        // not uploaded again. On error the screen stays open with a toast.
        ApiCallManager.enqueue("upload_media",NorviRex.apiClient.uploadMedia(Utils.udid(this), NorviRex.getApp().accessToken, "USER", user.userId, null, null, null, filePart), object : CallbackAdapter() {
            override fun onApiResponse(error: ErrorResponse?, result: BaseResponse?) {
                Utils.hideProgress(progressDialog)
                if (error != null) {
                    Utils.showToast(this@CompleteProfileActivity, error.message, Toast.LENGTH_LONG, false)
                    return
                }
                NorviRex.getApp().clearTrueProfile()
                Logger.d("Upload response: %s" + result)
                val response = result?.data as JsonObject
                user.photo = response.get("url").asString

                NorviRex.getApp().loginUser(user.toJson())
                PreferenceUtil.getInstance(this@CompleteProfileActivity, AppConstants.CAMERA_PREF)!!.putString(AppConstants.KEY_PROFILE_IMAGE_PATH, "")

                gotoDashboard()
            }
        })
    }

    /**
     * Writes the user row into UserMaster and clears both flow flags. MainActivity is then started
     * with CLEAR_TASK and NEW_TASK, so back navigation cannot return to this screen, and it
     * receives the new-user, bonus and city extras.
     */
    private fun gotoDashboard() {
        val user = NorviRex.getApp().currentUser
        NorviRex.getApp().database.insert(NorviRexContract.UserMaster.TABLE, arrayOf(user.getContentValue()))
        PreferenceUtil.getInstance(this, AppConstants.APP_PREF)!!.putBoolean("profile_flow_started", false)
        PreferenceUtil.getInstance(this, AppConstants.APP_PREF)!!.putBoolean("pref_is_campaign_start", false)
        val intent = Intent(this@CompleteProfileActivity, MainActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        intent.putExtra("new_user", newUser)
        intent.putExtra("is_sign_up_bonus", isSignupBonusEnable)
        intent.putExtra("sign_up_bonus_amount", signupBonusAmount)
        intent.putExtra("cityId", cityId)
        startActivity(intent)
        finish()

    }

    /**
     * Rebuilds cityId from the trimmed city text, matched case-insensitively with the first hit
     * winning, so "pune " matches "Pune" while "Pun" leaves 0. It then checks first name, last
     * name, city text, matched city and birth date in that order. The first failure focuses a
     * field, shows a 3000 ms bottom snackbar and returns false.
     */
    private fun validateFullName(): Boolean {

        cityId = 0
        if (cities != null) {
            for (city in cities) {
                if (atvCity.text.toString().trim { it <= ' ' }.equals(city.cityName, true)) {
                    cityId = city.pkCityId
                    break
                }
            }
        }


        Utils.hideSoftKeyboard(this)
        if (!Utils.hasText(edtFirstName)) {
            edtFirstName.requestFocus()
            Utils.showSnackBar(this, Flashbar.Gravity.BOTTOM, 3000, "", getString(R.string.error_enter_first_name), AppConstants.TOAST_ERROR, true, "", null, "", null)
            return false
        } else if (!Utils.hasText(edtLastName)) {
            edtLastName.requestFocus()
            Utils.showSnackBar(this, Flashbar.Gravity.BOTTOM, 3000, "", getString(R.string.error_enter_last_name), AppConstants.TOAST_ERROR, true, "", null, "", null)
            return false
        } else if (Utils.isEmptyString(atvCity.text.toString())) {
            atvCity.requestFocus()
            Utils.showSnackBar(this, Flashbar.Gravity.BOTTOM, 3000, "", getString(R.string.error_enter_city), AppConstants.TOAST_ERROR, true, "", null, "", null)
            return false
        } else if (cityId == 0) {
            atvCity.requestFocus()
            Utils.showSnackBar(this, Flashbar.Gravity.BOTTOM, 3000, "", getString(R.string.city_no_available), AppConstants.TOAST_ERROR, true, "", null, "", null)
            return false
        } else if (!Utils.hasText(edtBirthDate)) {
            edtLastName.requestFocus()
            Utils.showSnackBar(this, Flashbar.Gravity.BOTTOM, 3000, "", getString(R.string.err_select_date_of_birth), AppConstants.TOAST_ERROR, true, "", null, "", null)
            return false
        } else {
            return true
        }
    }


    override fun onResume() {
        super.onResume()
        // initPageControl runs on every resume: the name, city and birth date fields that are still
        // empty are filled from the current user, so what the user typed or Truecaller filled stays
        // when the screen returns, and the photo click listener set in onCreate is replaced by selectImage.
        initPageControl()
        // Runs after initPageControl, so a stored local image is drawn over the URL photo loaded
        // there.
        setProfileImage()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the shared path means the next instance of this screen starts without a
        // leftover photo.
        PreferenceUtil.getInstance(this, AppConstants.CAMERA_PREF)!!.putString(AppConstants.KEY_PROFILE_IMAGE_PATH, "")
    }

    /**
     * Method to set player profile image where user can change from camera section
     */
    private fun setProfileImage() {
        // A non-empty path is decoded and then passed to setImageBlur. An empty path shows the
        // default drawable only for new users; existing users keep whatever initPageControl
        // loaded.
        val pref = PreferenceUtil.getInstance(this, AppConstants.CAMERA_PREF)
        val path = pref.getString(AppConstants.KEY_PROFILE_IMAGE_PATH)
        if (newUser) {
            if (path.equals("", true)) {
                imgProfilePicture.setImageResource(R.drawable.profile_default)

            } else {
                imgProfilePicture.setImageBitmap(BitmapFactory.decodeFile(path))
                Utils.setImageBlur(this, "", -1, File(path), -1, -1, imgProfilePicture)

            }
        } else {
            if (!Utils.isEmptyString(path)) {
                imgProfilePicture.setImageBitmap(BitmapFactory.decodeFile(path))
                Utils.setImageBlur(this, "", -1, File(path), -1, -1, imgProfilePicture)

            }
        }
    }

    /**
     * Chains the two helpers: a selected file goes to the cropper with an 800 by 800 output, a 1:1
     * aspect and scaling. A successful crop stores its path as the profile image path and displays
     * it. An empty file name or a selector or cropper error shows a bottom error bar.
     */
    private fun initPicker() {
        val selectFileCallback = object : ImageFileSelector.Callback {
            override fun onSuccess(file: String) {
                if (!Utils.isEmptyString(file)) {
                    mCurrentSelectFile = File(file)
                    Logger.e("mCurrentSelectFile ", "- $mCurrentSelectFile")
                    mImageCropper!!.setOutPut(800, 800)
                    mImageCropper!!.setOutPutAspect(1, 1)
                    mImageCropper!!.setScale(true)
                    mImageCropper!!.cropImage(mCurrentSelectFile)
                } else {
                    showBottomErrorBar(this@CompleteProfileActivity, "select image file error")
                }
            }

            override fun onError() {
                showBottomErrorBar(this@CompleteProfileActivity, "select image file error")
            }
        }
        mImageFileSelector = ImageFileSelector(this)
        mImageFileSelector!!.setCallback(selectFileCallback)

        val cropperCallback = ImageCropper.ImageCropperCallback { result, _, _, uri ->
            mCurrentSelectFile = null
            if (result === ImageCropper.CropperResult.success) {

                if (uri != null && !Utils.isEmptyString(uri.toString())) {
                    imagePath = uri.path
                    PreferenceUtil.getInstance(this, AppConstants.CAMERA_PREF)!!.putString(AppConstants.KEY_PROFILE_IMAGE_PATH, imagePath)
                    Utils.setImageFromUri(this, uri, imgProfilePicture, true, true)
                }
            } else if (result === ImageCropper.CropperResult.error_illegal_input_file) {
                showBottomErrorBar(this@CompleteProfileActivity, "input file error")
            } else if (result === ImageCropper.CropperResult.error_illegal_out_file) {
                showBottomErrorBar(this@CompleteProfileActivity, "output file error")
            }
        }
        mImageCropper = ImageCropper(this)
        mImageCropper!!.setCallback(cropperCallback)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK results are forwarded, and to both helpers, which pick out their own
        // request codes; a cancelled pick or crop is ignored.
        if (resultCode == Activity.RESULT_OK) {
            mImageFileSelector!!.onActivityResult(requestCode, resultCode, data)
            mImageCropper!!.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCameraClick() {
        // Camera choices go through the permission check, which either takes the photo or asks for
        // permission first.
        checkCameraPermission()
    }

    override fun onGalleryClick() {

        // Gallery picks are requested at a 1000 by 1000 output size before cropping.
        mImageFileSelector!!.setOutPutImageSize(1000, 1000)
        mImageFileSelector!!.selectImage(this)
    }

    /**
     * The remaining OnPhotoSelect and date picker callbacks have no behaviour on this screen.
     */
    override fun onMultiPhotoClick() {

    }

    override fun onVideoClick() {

    }

    override fun onPdfClick() {

    }

    override fun onTimePicked(time: String?) {

    }

    override fun onDateTimePicked(dateTime: String?) {

    }

    private fun selectImage() {
        // Shows the photo source chooser with this activity as the OnPhotoSelect receiver, so the
        // choice returns to onCameraClick or onGalleryClick.
        Utils.selectImage(this, this, false, false, getString(R.string.title_select_photo))
    }


    internal fun takePicture() {
        // Camera photos use the same 1000 by 1000 output size as gallery picks, then follow the
        // same crop path.
        mImageFileSelector!!.setOutPutImageSize(1000, 1000)
        mImageFileSelector!!.takePhoto(this)
    }

    private fun requestCameraPermission() {
        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), requestCameraCode)
    }

    /**
     * With the permission already granted the photo is taken at once; otherwise the request uses
     * requestCameraCode, and the result resumes in onRequestPermissionsResult.
     */
    internal fun checkCameraPermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestCameraPermission()
        } else {
            //open camera
            takePicture()
        }
    }

    /**
     * Saves the selector and cropper state so a pick or crop in progress survives activity
     * recreation; onRestoreInstanceState restores it in the same order.
     */
    public override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mImageFileSelector!!.onSaveInstanceState(outState)
        mImageCropper!!.onSaveInstanceState(outState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        mImageFileSelector!!.onRestoreInstanceState(savedInstanceState)
        mImageCropper!!.onRestoreInstanceState(savedInstanceState)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == requestCameraCode) {
            // Takes the photo only when exactly one result came back and it is a grant; a denial
            // or a dismissed dialog shows the error bar.
            if (grantResults.size == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePicture()
            } else {
                showBottomErrorBar(this@CompleteProfileActivity, "You need to grant camera permission to use camera")
            }
        } else {
            // All other request codes, including REQUEST_STORAGE_PERMISSION from the onCreate
            // dialog, are passed to the image selector.
            mImageFileSelector!!.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }
}
