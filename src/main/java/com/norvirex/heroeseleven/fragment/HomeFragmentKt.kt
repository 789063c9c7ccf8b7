/*
 * Home screen that shows two match lists: a horizontal row of the user's own matches and a paged
 * vertical list of upcoming matches that can be narrowed by tournament and location. On view
 * creation it loads the user's matches first, then asks for the first page of upcoming matches
 * whether or not that call succeeded, so the lower list always waits for the upper one. Paging
 * runs through the adapter's load-more callback, which reads the page data kept in baseResponse
 * from the last response. Filter choices are fetched from the server, edited in a separate
 * activity and returned through onActivityResult. They are then turned into comma-separated id
 * strings that every later match request sends.
 */
package com.norvirex.heroeseleven.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.norvirex.android.view.GravitySnapHelper
import com.norvirex.heroeseleven.NorviRex
import com.norvirex.heroeseleven.R
import com.norvirex.heroeseleven.activity.ActivityMatchContestKt
import com.norvirex.heroeseleven.activity.FilterUpcomingMatchesActivity
import com.norvirex.heroeseleven.adapter.MatchListAdapterKt
import com.norvirex.heroeseleven.api.ApiCallManager
import com.norvirex.heroeseleven.api.CallbackAdapter
import com.norvirex.heroeseleven.api.response.BaseResponse
import com.norvirex.heroeseleven.api.response.ErrorResponse
import com.norvirex.heroeseleven.model.FilterModel
import com.norvirex.heroeseleven.model.MatchInfo
import com.norvirex.heroeseleven.util.changeActivityWithSlide
import com.norvirex.heroeseleven.util.showBottomErrorBar
import com.norvirex.heroeseleven.util.Utils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.orhanobut.logger.Logger

import java.util.ArrayList

import kotlinx.android.synthetic.main.fragment_home.*

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Pull-to-refresh and load-more both come back into this class: onRefresh reloads both lists, and
 * onLoadMoreRequested asks for the next page of upcoming matches.
 */
class HomeFragmentKt : Fragment(), BaseQuickAdapter.RequestLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Request code for the filter screen; onActivityResult acts only on results carrying this
     * code.
     */
    val RC_FILTER = 501
    var matchListAdapter: MatchListAdapterKt? = null
    var myMatchListAdapter: MatchListAdapterKt? = null
    /**
     * Both flags guard onLoadMoreRequested, and loadmore only turns true after a successful
     * upcoming-match response, so no further page is asked for before the first one has arrived.
     */
    private var loadingData: Boolean = false
    private var loadmore: Boolean = false
    /**
     * Holds the last successful response of either list call; getMatchList overwrites it, and its
     * page data decides whether and which next page is requested.
     */
    private var baseResponse: BaseResponse? = null
    /**
     * Pages appended by load-more go only into the adapter, so this list holds the rows of the
     * last first-page load and alone decides whether the empty view is shown.
     */
    var matchList: ArrayList<MatchInfo>? = ArrayList()
    /**
     * Filter options, filled by getUpcomingMatchFilterData or replaced by the filter screen's
     * result; each item's isCheck marks whether it is selected.
     */
    var tournaments: ArrayList<FilterModel> = ArrayList<FilterModel>()
    var locations: ArrayList<FilterModel> = ArrayList<FilterModel>()
    /**
     * Comma-separated ids of the checked items, or null when none are checked; both are sent with
     * every getMatches call.
     */
    private var tournamentIds: String? = null
    private var locationIds: String? = null
    /**
     * Number of checked tournaments plus locations; reset in onActivityResult and increased once
     * per checked item by getFilterIds.
     */
    var filterCount = 0
    /**
     * Clickable part of the upcoming-matches title, built by showFilterCount.
     */
    var headerTitleCity: String = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // initData runs first because it sets the layout manager and starts the first load before
        // the click listeners are bound.
        initData()

        bindWidgetEventHandler()

    }

    private fun bindWidgetEventHandler() {
        recyclerViewMyMatches.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                // The position indexes the adapter's current data, so the tapped row's MatchInfo
                // is passed to the contest screen under the key extraMatchInfo.
                val extraMatchInfo = myMatchListAdapter?.data?.get(position) as MatchInfo
                if (extraMatchInfo != null) {
                    val intent = Intent(activity, ActivityMatchContestKt::class.java)
                    intent.putExtra("extraMatchInfo", extraMatchInfo)
                    activity?.changeActivityWithSlide(intent, true)
                }
            }
        })

        recyclerView.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                val extraMatchInfo = matchListAdapter?.data?.get(position) as MatchInfo
                if (extraMatchInfo != null) {
                    val intent = Intent(activity, ActivityMatchContestKt::class.java)
                    intent.putExtra("extraMatchInfo", extraMatchInfo)
                    activity?.changeActivityWithSlide(intent, true)
                }
            }
        })

        // Button in the empty view; it opens the FAQ page in the in-app browser.
        btnEmptyViewPrimaryAction.setOnClickListener {
            Utils.openInAppBrowser(activity, "https://fantasy.example/faq")
        }

        tvUpcomingMatches.setOnClickListener {
        }
    }

    /**
     * Loads the user's own matches, then chains into the first page of upcoming matches; it is
     * also the refresh action.
     */
    fun getMyMatchList() {
        val dialog = Utils.showProgress(activity, true)

        ApiCallManager.enqueue(
                "getMyMatches", NorviRex.apiClient.getMyMatches(Utils.udid(activity), NorviRex.getApp().accessToken),
                object : CallbackAdapter() {
                    override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                        // The reply can arrive after the fragment has been detached, and touching
                        // its views then would fail, so it is dropped.
                        if (!isAdded)
                            return
                        swipeLayout.isRefreshing = false
                        // On error the header row is hidden and the upcoming list is still loaded,
                        // so a failed call here does not leave the screen blank.
                        if (err != null) {
                            Utils.hideProgress(dialog)
                            Logger.d("getMyMatches err $err")
                            lnrHeader.visibility = View.GONE
                            getMatchList(null, null, true)
                            return
                        }
                        baseResponse = response
                        try {
                            val jsonArray: JSONArray? = response?.jsonArray
                            var myMatches: ArrayList<MatchInfo> = ArrayList()
                            if (jsonArray != null && jsonArray.length() > 0) {
                                Logger.d("getMyMatches $jsonArray")
                                // The TypeToken carries the full generic list type, which Gson
                                // needs because the element type is erased at runtime.
                                myMatches =
                                        Gson().fromJson(jsonArray.toString(), object : TypeToken<ArrayList<MatchInfo>>() {}.type)

                            }
                            if (myMatches.isNotEmpty()) {
                                lnrHeader.visibility = View.VISIBLE
                                // A new adapter is built on every load, so a refresh replaces the
                                // row's content instead of appending to it.
                                myMatchListAdapter = MatchListAdapterKt(R.layout.raw_match_list_item, myMatches, "2")

                                recyclerViewMyMatches.adapter = myMatchListAdapter

                                // The indicator is attached to the row to show which card of the
                                // horizontal list is in view.
                                recyclerViewIndicator.attachToRecyclerView(recyclerViewMyMatches)
                            } else {
                                lnrHeader.visibility = View.GONE
                            }

                            // The upcoming list is requested only after this reply is handled, and
                            // with isRefresh true so its rows are replaced.
                            getMatchList(null, null, true)

                        } catch (e: JSONException) {
                            e.printStackTrace()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        // The catch blocks only print the error, so the dialog is hidden here even
                        // if parsing failed.
                        Utils.hideProgress(dialog)
                    }
                })
    }

    /**
     * page and datetime are null for the first page and come from the last response's page data
     * for later pages; each call shows its own progress dialog.
     */
    private fun getMatchList(page: Long?, datetime: Long?, isRefresh: Boolean) {
        val dialog = Utils.showProgress(activity, true)

        ApiCallManager.enqueue(
                "getMatches",
                NorviRex.apiClient.getMatches(
                    Utils.udid(activity),
                    NorviRex.getApp().accessToken,
                    tournamentIds,
                    locationIds,page, datetime, 2),object : CallbackAdapter() {
                    override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {

                        // Stops the pull-to-refresh spinner for first pages and later pages alike.
                        swipeLayout.isRefreshing = false

                        if (err != null) {
                            Utils.hideProgress(dialog)
                            Logger.d("getMatches err $err")
                            // A failed later page keeps the loaded rows and marks the footer
                            // failed, so the page can be asked for again.
                            if (!isRefresh) {
                                matchListAdapter?.loadMoreFail()
                                return
                            }
                            // A failed first page hides the title and shows the empty view with
                            // the server's message.
                            tvUpcomingMatches.visibility = View.GONE
                            emptyViewVisibility(true, err.getMessage())
                            return
                        }
                        baseResponse = response
                        try {
                            val jsonArray: JSONArray? = response?.jsonArray
                            var list: ArrayList<MatchInfo> = ArrayList()
                            if (jsonArray != null && jsonArray.length() > 0) {
                                Logger.d("getMatches $jsonArray")
                                list = Gson().fromJson(
                                        jsonArray.toString(),
                                        object : TypeToken<ArrayList<MatchInfo>>() {}.type
                                )
                            }
                            tvUpcomingMatches.visibility = View.VISIBLE
                            // The first successful reply builds the adapter and registers
                            // load-more; if that reply has no page data, loadMoreEnd(true) is
                            // called at once, so no further page is ever requested.
                            if (matchListAdapter == null) {
                                matchList?.clear()
                                matchList?.addAll(list)
                                matchListAdapter = MatchListAdapterKt(R.layout.raw_match_list_item, list, "2")
                                matchListAdapter?.setEnableLoadMore(true)
                                recyclerView.adapter = matchListAdapter
                                matchListAdapter?.setOnLoadMoreListener(this@HomeFragmentKt, recyclerView)

                                if (baseResponse != null && !baseResponse!!.hasPage()) {
                                    matchListAdapter?.loadMoreEnd(true)
                                }
                            } else {
                                // A refresh replaces all rows and re-enables load-more, which an
                                // earlier loadMoreEnd may have switched off; a later page is
                                // appended and its loading footer cleared.
                                if (isRefresh) {
                                    matchListAdapter?.data?.clear()
                                    matchList?.clear()
                                    matchList?.addAll(list)
                                    matchListAdapter?.setNewData(list)
                                    matchListAdapter?.setEnableLoadMore(true)
                                } else {
                                    matchListAdapter?.addData(list)
                                    matchListAdapter?.loadMoreComplete()
                                }

                                // A nextPage of 0 marks the last page: after page 3 arrives with
                                // nextPage 0, load-more is ended and no fourth request is made.
                                if (baseResponse != null && baseResponse!!.hasPage() && baseResponse!!.page.nextPage == 0L) {
                                    matchListAdapter?.loadMoreEnd(true)
                                }
                            }
                            loadmore = true
                            loadingData = false
                            // The title and the empty view follow matchList, so an empty first
                            // page shows the empty view even if later pages were loaded before.
                            tvUpcomingMatches.isVisible = !matchList.isNullOrEmpty()
                            if (matchList.isNullOrEmpty()) {
                                emptyViewVisibility(true, getString(R.string.msg_empty_my_contest))
                            } else {
                                emptyViewVisibility(false, "")
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        Utils.hideProgress(dialog)
                    }
                }
        )
    }

    /**
     * Asks for the next page using nextPage and datetime from the last response; when the guards
     * or the page data rule that out, the footer is switched to its end state.
     */
    override fun onLoadMoreRequested() {
        if (!loadingData && loadmore) {
            if (baseResponse != null && baseResponse!!.hasPage() && baseResponse!!.page.hasNextPage()) {
                val nextPage = baseResponse!!.page.nextPage
                getMatchList(nextPage, baseResponse!!.page.datetime, false)
                return
            }

        }

        if (loadmore && matchListAdapter != null) {
            matchListAdapter?.loadMoreEnd(true)
        }
    }

    /**
     * Opens the filter screen with the current option lists; its choice comes back to
     * onActivityResult under RC_FILTER.
     */
    fun onFilterActivity() {
        val intent = Intent(activity, FilterUpcomingMatchesActivity::class.java)
        intent.putExtra("tournaments", tournaments)
        intent.putExtra("location", locations)
        startActivityForResult(intent, RC_FILTER)
        Utils.activityChangeAnimationSlide(activity, true)
    }

    /**
     * Fetches the filter options, rebuilds both lists from them and then opens the filter screen.
     */
    private fun getUpcomingMatchFilterData() {
        val dialog = Utils.showProgress(activity, true)

        ApiCallManager.enqueue(
                "getUpcomingMatchFilter", NorviRex.apiClient.getUpcomingMatchFilter(
                Utils.udid(activity),
                NorviRex.getApp().accessToken
        ), object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {

                Utils.hideProgress(dialog)
                // This call is not cancelled in onStop; a detached fragment cannot open the filter
                // screen, so the answer is dropped then.
                if (!isAdded) return
                if (err != null) {
                    Logger.d("getUpcomingMatchFilter" + "err " + err)
                    activity?.let { showBottomErrorBar(it, err.getMessage()) }
                    return
                }

                try {
                    val jsonResult: JSONObject? = response?.jsonObject
                    Logger.d("getUpcomingMatchFilter $jsonResult")

                    // Both lists are cleared first, so a reply without either array leaves them
                    // empty, and the filter screen still opens.
                    tournaments.clear()
                    locations.clear()
                    if (jsonResult != null) {
                        val jsonArrayTournament = jsonResult.optJSONArray("tournaments")

                        if (jsonArrayTournament != null) {
                            for (i in 0 until jsonArrayTournament.length()) {
                                val tournament = FilterModel()
                                tournament.id = jsonArrayTournament.optJSONObject(i).optString("tournament_id")
                                tournament.name = jsonArrayTournament.optJSONObject(i).optString("name")
                                // Tournaments are set to unchecked here, while locations keep the
                                // FilterModel default.
                                tournament.isCheck = false
                                tournaments.add(tournament)
                            }
                        }

                        val jsonArrayLocation = jsonResult.optJSONArray("locations")

                        if (jsonArrayLocation != null) {
                            for (i in 0 until jsonArrayLocation.length()) {
                                val location = FilterModel()
                                location.id = jsonArrayLocation.optJSONObject(i).optString("city_id")
                                location.name = jsonArrayLocation.optJSONObject(i).optString("name")
                                locations.add(location)
                            }
                        }
                    }
                    onFilterActivity()
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * When shown, the content depends on lnrHeader. With own matches visible, the title stays and
     * msg is shown without the FAQ button. Without them, the title is hidden and the generic home
     * message is shown together with the FAQ button.
     */
    private fun emptyViewVisibility(isShow: Boolean, msg: String) {
        if (isShow) {
            viewEmpty.visibility = View.VISIBLE
            recyclerView.visibility = View.GONE
            tvUpcomingMatches.isVisible = lnrHeader.isVisible
            ivEmptyViewImage.visibility = View.VISIBLE
            ivEmptyViewImage.setImageResource(R.drawable.my_contests_blank_state_graphic)
            btnEmptyViewPrimaryAction.isVisible = !lnrHeader.isVisible
            btnEmptyViewPrimaryAction.text = getString(R.string.faqs)
            tvEmptyViewTitle.text = if (lnrHeader.isVisible) msg else getString(R.string.home_screen_empty_msg)
            tvEmptyViewDescription.visibility = View.GONE

        } else {
            viewEmpty.visibility = View.GONE
            recyclerView.visibility = View.VISIBLE
            tvUpcomingMatches.visibility = View.VISIBLE
        }
    }

    private fun initData() {
        // The upcoming list scrolls vertically; the own-matches row keeps its layout manager from
        // the layout.
        recyclerView.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)

        swipeLayout.setOnRefreshListener(this)

        swipeLayout.setColorSchemeResources(
                R.color.colorPrimary,
                R.color.green_background_color,
                R.color.orange_dark,
                R.color.blue
        )
        // Starts the chained load of both lists and sets the initial filter title, which is the
        // plain location string while filterCount is 0.
        getMyMatchList()
        showFilterCount()
        // SnapHelper.attachToRecyclerView throws IllegalStateException if a fling listener is
        // already set, so any existing one is cleared first.
        recyclerViewMyMatches.onFlingListener = null
        val snapHelper = GravitySnapHelper(Gravity.START, false)
        snapHelper.attachToRecyclerView(recyclerViewMyMatches)

    }

    override fun onRefresh() {
        getMyMatchList()
    }

    /**
     * Cancels both list calls by their tags, so their replies do not arrive while the fragment is
     * stopped.
     */
    override fun onStop() {
        super.onStop()
        ApiCallManager.cancelCall("getMatches")
        ApiCallManager.cancelCall("getMyMatches")

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an accepted result with data is used; filterCount is reset so getFilterIds can
        // count the new selection from zero.
        if (resultCode == Activity.RESULT_OK && requestCode == RC_FILTER && data != null) {
            filterCount = 0
            // The !! makes a missing extra throw instead of leaving the lists null.
            tournaments = data.getParcelableArrayListExtra("tournaments")!!
            locations = data.getParcelableArrayListExtra("location")!!

            tournamentIds = getFilterIds(tournaments)
            locationIds = getFilterIds(locations)

            showFilterCount()
            // The new filter ids take effect through a fresh first-page request that replaces the
            // rows.
            getMatchList(null, null, true)
        }
    }

    /**
     * Builds the link text from the selection. With filterCount 3 and a checked location named
     * City A it gives "City A + 2 more". With filterCount 2 and no checked location it gives the
     * location string followed by "+ 2 more". With 0 it gives just the location string.
     */
    private fun showFilterCount() {

        if (filterCount == 0) {
            headerTitleCity = getString(R.string.location_in_square)
        } else {
            headerTitleCity = ""
            if (locations.isNotEmpty()) {
                val size = locations.size
                for (i in 0 until size) {
                    if (locations[i].isCheck) {
                        headerTitleCity = locations[i].name.toString()
                        break
                    }
                }
            }
            headerTitleCity = if (headerTitleCity.isBlank()){
                "${getString(R.string.location_in_square)} + $filterCount more"
            }else{

                "$headerTitleCity${if (filterCount > 1) " + ${filterCount - 1} more" else ""}"
            }
        }

        setSpannedTextForFilter(headerTitleCity)

    }

    private fun setSpannedTextForFilter(headerTitleCity: String) {
        // The first tap fetches the options while both lists are still empty; after that the lists
        // already held are reused.
        val span: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                if (tournaments.isEmpty() && locations.isEmpty()) {
                    getUpcomingMatchFilterData()
                } else {
                    onFilterActivity()
                }
            }

        }
        // The header text is formatted into the title, and makeLinks receives the same text, so
        // that part of the title is the one made clickable.
        tvUpcomingMatches.text = getString(R.string.upcoming_matches_in, headerTitleCity)
        Utils.makeLinks(tvUpcomingMatches, arrayOf(headerTitleCity), arrayOf<ClickableSpan>(span))
    }

    /**
     * Joins the ids of the checked items with commas and adds one to filterCount for each; checked
     * ids 4 and 9 give "4,9" and raise filterCount by 2. It returns null for a null list, an empty
     * list or a list with no checked items.
     */
    private fun getFilterIds(arrayList: ArrayList<FilterModel>?): String? {
        var ids: String? = null
        if (arrayList != null && arrayList.size > 0) {
            for (i in 0 until arrayList.size) {
                val model = arrayList[i]
                if (model.isCheck) {
                    filterCount++
                    ids = if (Utils.isEmptyString(ids)) {
                        model.id
                    } else {
                        "$ids,${model.id}"
                    }
                }
            }
        }
        return ids
    }
}
