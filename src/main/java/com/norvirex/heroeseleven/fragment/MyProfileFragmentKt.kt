/*
 * Shows the current user's profile. initData fills the name, mobile number, city, birth date and
 * photo from the app's stored user, and it sets the stats grid's layout manager. The edit button
 * opens CompleteProfileActivity with the user's phone details. getUserProfile, when called,
 * fetches the profile from the API, overwrites the city from the response and replaces the stats
 * list shown in the grid. The grid only lays out the items it gets from getUserProfile once
 * initData has set its layout manager.
 */
package com.norvirex.heroeseleven.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norvirex.android.view.CircleImageView
import com.norvirex.android.view.TextView
import com.norvirex.heroeseleven.NorviRex
import com.norvirex.heroeseleven.R
import com.norvirex.heroeseleven.api.ApiCallManager
import com.norvirex.heroeseleven.api.CallbackAdapter
import com.norvirex.heroeseleven.api.response.BaseResponse
import com.norvirex.heroeseleven.api.response.ErrorResponse
import com.norvirex.heroeseleven.norvirex.StatesAdapter
import com.norvirex.heroeseleven.login.CompleteProfileActivity
import com.norvirex.heroeseleven.model.ContestPriceModel
import com.norvirex.heroeseleven.model.StatesModel
import com.norvirex.heroeseleven.util.showBottomErrorBar
import com.norvirex.heroeseleven.util.Utils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.orhanobut.logger.Logger

class MyProfileFragmentKt: Fragment() {

    /**
     * Each parsed response replaces this list as a whole; new items are not appended.
     */
    private var stats: ArrayList<StatesModel> = arrayListOf()

    companion object {
        fun newInstance(contestPriceList: ArrayList<ContestPriceModel>) = MyProfileFragmentKt()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.fragment_my_profile, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
        bindWidgetEventHandler()
    }

    private fun bindWidgetEventHandler() {
        // The extras mark the user as existing ("new_user" false) and pass along the stored
        // country code and mobile number. The slide animation runs after startActivity.
        requireView().findViewById<TextView>(R.id.tvEdit).setOnClickListener {
            if (NorviRex.getApp().isGuestUser) {
            } else {
                val intent = Intent(activity, CompleteProfileActivity::class.java)
                intent.putExtra("country_code", NorviRex.getApp().currentUser.countryCode)
                intent.putExtra("phone_no", NorviRex.getApp().currentUser.mobile)
                intent.putExtra("new_user", false)
                startActivity(intent)
                Utils.activityChangeAnimationSlide(activity, true)
            }
        }
    }

    fun getUserProfile() {
        // The dialog is hidden on every path: when the fragment is detached, on error, and after a
        // success body is handled, even when data or its jsonObject is null.
        val progressDialog = Utils.showProgress(activity, true)
        val call = NorviRex.apiClient.getUserProfile(Utils.udid(activity), NorviRex.getApp().accessToken)
        ApiCallManager.enqueue("getUserProfile", call, object : CallbackAdapter() {
            override fun onApiResponse(error: ErrorResponse?, data: BaseResponse?) {
                // The response can arrive after the fragment is detached, and requireView would
                // throw then, so the callback stops here once the progress indicator is hidden.
                if (!isAdded) {
                    Utils.hideProgress(progressDialog)
                    return
                }
                if (error != null) {
                    Utils.hideProgress(progressDialog)
                    Logger.d("getUserProfile err $error")
                    // The error bar is shown only if the fragment still has an activity.
                    activity?.let { it.showBottomErrorBar(error.message) }
                } else {
                    data?.let {
                        if (it.jsonObject != null) {
                            Logger.d("getUserProfile " + it.jsonObject)
                            val gson = Gson()
                            // optJSONArray returns null when "stats" is missing or is not an
                            // array, and then the stats list is left unchanged.
                            val statsArray =
                                    it.jsonObject.optJSONArray("stats")
                            // The city is read from my_profile_data.data, and the view is only set
                            // when both objects are present.
                            val profileObject = it.jsonObject.optJSONObject("my_profile_data")?.optJSONObject("data")
                            if (profileObject != null) {
                                requireView().findViewById<TextView>(R.id.tvCity).text = profileObject.optString("city_name")
                            }

                            // An empty or missing array leaves the previous stats and adapter in
                            // place. Each pass turns the whole array into a StatesModel list,
                            // stores it in stats and sets a new StatesAdapter on the grid; for
                            // example, a three-item array gives a three-item list.
                            if (statsArray != null && statsArray.length() > 0) {
                                var i = 0
                                val statsCount = statsArray.length()
                                while (i < statsCount) {
                                    // The anonymous TypeToken subclass keeps the
                                    // ArrayList<StatesModel> element type at runtime, so Gson
                                    // builds StatesModel objects instead of plain maps.
                                    val entityType = object : TypeToken<ArrayList<StatesModel>>() {

                                    }.type
                                    stats = gson.fromJson(statsArray.toString(), entityType)
                                    requireView().findViewById<RecyclerView>(R.id.rvStates).adapter = StatesAdapter(activity, R.layout.raw_user_states, stats)
                                    i++
                                }
                            }
                        }
                    }
                    Utils.hideProgress(progressDialog)
                }
            }
        })
    }

    private fun initData() {
        // Guest users get none of the profile fields filled in, but the grid setup below runs for
        // every user.
        if (NorviRex.getApp().isGuestUser) {
        } else {
            requireView().findViewById<TextView>(R.id.tvName).text = NorviRex.getApp().currentUser.name
            requireView().findViewById<TextView>(R.id.tvMobileNumber).text = NorviRex.getApp().currentUser.mobile
            // The city name is looked up from the stored city id in the local database; a later
            // getUserProfile response replaces it with city_name.
            requireView().findViewById<TextView>(R.id.tvCity).text = NorviRex.database.getCityFromId(NorviRex.getApp().currentUser.cityId)
            // The stored timestamp is parsed with the full date-time pattern and shown with only
            // the year, month and day.
            requireView().findViewById<TextView>(R.id.tvBirthDate).text = Utils.changeDateformate(NorviRex.getApp().currentUser.birthDate, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd")

            // The photo is loaded only when the stored URL is neither null nor blank; otherwise
            // the layout's image stays as it is.
            if (!NorviRex.getApp().currentUser.photo.isNullOrBlank()) {
                Utils.setImageFromUrl(activity, NorviRex.getApp().currentUser.photo, requireView().findViewById<CircleImageView>(R.id.imgUserProfile), false, false, -1, false, null, "s", "user/")
            }
        }
        // The column count comes from Utils.calculateNoOfColumns with 120 as its size argument, so
        // the number of stats per row depends on the device.
        requireView().findViewById<RecyclerView>(R.id.rvStates).layoutManager = GridLayoutManager(activity, Utils.calculateNoOfColumns(activity, 120F))
        requireView().findViewById<RecyclerView>(R.id.rvStates).isNestedScrollingEnabled = true

    }
}
