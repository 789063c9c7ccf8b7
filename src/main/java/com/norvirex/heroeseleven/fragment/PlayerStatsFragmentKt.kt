/*
 * Shows a match's player statistics as a paged list in a RecyclerView, reusing the contests-list
 * layout. initData reads the match and contest from the hosting activity's intent, and the match
 * id goes into every request. In the shown code, data is loaded only by initAPIData or a swipe
 * refresh, both through getMatchPlayerStats. The first successful response creates the adapter.
 * Later responses either replace the data (refresh) or append a page (load more). baseResponse
 * keeps the last page info, which onLoadMoreRequested reads to ask for the next page.
 */
package com.norvirex.heroeseleven.fragment

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.norvirex.heroeseleven.NorviRex
import com.norvirex.heroeseleven.R
import com.norvirex.heroeseleven.adapter.PlayerStatsAdapterKt
import com.norvirex.heroeseleven.api.ApiCallManager
import com.norvirex.heroeseleven.api.CallbackAdapter
import com.norvirex.heroeseleven.api.response.BaseResponse
import com.norvirex.heroeseleven.api.response.ErrorResponse
import com.norvirex.heroeseleven.model.MatchInfo
import com.norvirex.heroeseleven.model.PlayerDataModel
import com.norvirex.heroeseleven.util.showBottomErrorBar
import com.norvirex.heroeseleven.util.Utils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.orhanobut.logger.Logger

import java.lang.reflect.Type

import kotlinx.android.synthetic.main.fragment_contests_list.*

import org.json.JSONException

class PlayerStatsFragmentKt : Fragment(), BaseQuickAdapter.RequestLoadMoreListener,
    SwipeRefreshLayout.OnRefreshListener {

    /**
     * Set true after the first successfully handled response; until then onLoadMoreRequested does
     * nothing.
     */
    private var loadmore: Boolean = false
    private var loadingData: Boolean = false
    var playerStatsAdapterKt: PlayerStatsAdapterKt? = null
    /**
     * The list given to the adapter when it is created; a refresh clears and refills it.
     */
    var playerList: ArrayList<PlayerDataModel>? = ArrayList()
    /**
     * Stays -1 when the intent has no contest id extra.
     */
    var contestId = -1
    var matchInfo: MatchInfo? = null
    /**
     * Last successful response; its page info decides whether another page is requested or the
     * list is marked ended.
     */
    private var baseResponse: BaseResponse? = null
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_contests_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout).setOnRefreshListener(this)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout).setColorSchemeResources(
            R.color.colorPrimary,
            R.color.green_background_color, R.color.orange_dark, R.color.blue
        )
    }

    override fun onRefresh() {
        // Asks for the first page again (null page and datetime) and replaces the current rows
        // instead of appending.
        getMatchPlayerStats(null, null, true)
    }

    fun initAPIData() {
        // Without an adapter yet, this first response builds it from the returned rows.
        getMatchPlayerStats(null, null, false)
    }


    private fun initData() {
        // The layout is shared with the contests list, so the contest header and bottom bar are
        // hidden and the player stats header is shown.
        this.lnrHeader.visibility = View.GONE
        this.layBottom.visibility = View.GONE
        this.lnrPlayerStatsHeader.visibility = View.VISIBLE

        recyclerView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        recyclerView.setPadding(0, Utils.convertDp2Pixels(activity, 6), 0, 0)
        // Without this extra, matchInfo stays null and the request sends match id -1.
        if (activity?.intent != null && activity?.intent!!.hasExtra("extraMatchInfo")) {
            matchInfo = activity?.intent?.extras?.getParcelable("extraMatchInfo")
        }
        if (activity?.intent != null && activity?.intent!!.hasExtra("extraContestId")) {
            contestId = activity?.intent?.extras?.getInt("extraContestId", -1) ?: -1
        }
    }


    private fun getMatchPlayerStats(
        page: Long?,
        datetime: Long?,
        isRefresh: Boolean
    ) {
        // One progress dialog per request; both the error branch and the end of the success path
        // hide it.
        val dialog: Dialog? = Utils.showProgress(activity, true)
        // onStop cancels the request by this tag.
        ApiCallManager.enqueue(
            "getMatchPlayerStats",
            NorviRex.apiClient.getMatchPlayerStats(
                Utils.udid(activity),
                NorviRex.getApp().accessToken,
                matchInfo?.matchId ?: -1,
                page,
                datetime,
                15
            ),
            object : CallbackAdapter() {
                override fun onApiResponse(error: ErrorResponse?, response: BaseResponse?) {
                    // A response can arrive after the fragment is detached, and requireView would
                    // then throw.
                    if (!isAdded) {
                        return
                    }
                    // The refresh spinner is stopped whether the call failed or succeeded.
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout).isRefreshing = false
                    if (error == null) {
                        baseResponse = response
                        try {
                            val jsonArray = response?.jsonArray

                            Logger.d("getMatchPlayerStats $jsonArray")

                            // A null or empty array leaves this list empty, so an empty result
                            // still creates or clears the adapter.
                            var list = ArrayList<PlayerDataModel>()

                            if (jsonArray != null && jsonArray.length() > 0) {
                                Logger.d("getMatchPlayerStats $jsonArray")
                                val gson = Gson()
                                // The TypeToken keeps the ArrayList<PlayerDataModel> element type,
                                // so Gson builds PlayerDataModel objects.
                                var listType: Type = object : TypeToken<ArrayList<PlayerDataModel>>() {

                                }.type
                                list = gson.fromJson(jsonArray.toString(), listType)
                            }

                            // First response: the adapter is built over playerList, and load-more
                            // is wired to this fragment.
                            if (playerStatsAdapterKt == null) {
                                playerList?.clear()
                                playerList?.addAll(list)
                                playerStatsAdapterKt =
                                    PlayerStatsAdapterKt(R.layout.raw_player_stats_item, playerList!!)
                                playerStatsAdapterKt?.setEnableLoadMore(true)
                                requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter =
                                    playerStatsAdapterKt
                                if (playerStatsAdapterKt!=null) {
                                    playerStatsAdapterKt!!.setOnLoadMoreListener(
                                        this@PlayerStatsFragmentKt,
                                        requireView().findViewById<RecyclerView>(R.id.recyclerView)
                                    )
                                }

                                // A response with no page info is treated as the whole list, so
                                // the footer shows that the end was reached.
                                if (baseResponse != null && !baseResponse!!.hasPage()) {
                                    playerStatsAdapterKt?.loadMoreEnd(true)
                                }
                            } else {
                                // Refresh replaces the data and turns load-more on again, since an
                                // earlier loadMoreEnd may have turned it off.
                                if (isRefresh) {
                                    playerStatsAdapterKt?.data?.clear()
                                    playerList?.clear()
                                    playerList?.addAll(list)
                                    playerStatsAdapterKt?.setNewData(list)
                                    playerStatsAdapterKt?.setEnableLoadMore(true)
                                } else {
                                    // A later page is appended and the footer's loading state is
                                    // finished.
                                    playerStatsAdapterKt?.addData(list)
                                    playerStatsAdapterKt?.loadMoreComplete()
                                }

                                // A nextPage of 0 means this was the last page, e.g. page info
                                // {nextPage = 0} ends the list.
                                if (baseResponse != null && baseResponse!!.hasPage() && baseResponse!!.page.nextPage == 0L) {
                                    playerStatsAdapterKt?.loadMoreEnd(true)
                                }
                            }
                            // A parse failure skips these assignments, so loadmore keeps its
                            // previous value.
                            loadmore = true
                            loadingData = false
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    } else {
                        // On error the dialog is hidden here because the return skips the
                        // hideProgress call at the end. A failed later page marks the load-more
                        // footer failed, so the page can be asked for again.
                        Utils.hideProgress(dialog)
                        Logger.d("getMatchPlayerStats err $error")
                        if (!isRefresh) playerStatsAdapterKt?.loadMoreFail()
                        if (activity != null) {
                            activity!!.showBottomErrorBar(error.message)
                        }
                        return
                    }

                    Utils.hideProgress(dialog)
                }


            })
    }

    override fun onLoadMoreRequested() {
        // The next page and datetime come from the last response. If no next page is known and
        // data has loaded once, the footer is marked ended; before the first load nothing happens.
        if (!loadingData && loadmore && baseResponse != null && baseResponse!!.hasPage() && baseResponse!!.page.hasNextPage()) {
            getMatchPlayerStats(baseResponse!!.page.nextPage, baseResponse!!.page.datetime, false)
        } else if (loadmore) {
            playerStatsAdapterKt?.loadMoreEnd(true)
        }
    }

    override fun onStop() {
        super.onStop()
        // Cancels the request enqueued under the same tag when the fragment stops.
        ApiCallManager.cancelCall("getMatchPlayerStats")
    }
}
