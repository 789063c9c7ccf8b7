/*
 * Shows a paged list of the user's matches of one type (upcoming, live or past), with
 * pull-to-refresh and load-more. initAPIData or onRefresh calls getMatchList for the first page.
 * getMatchList picks the endpoint by matchType and queues the call under a tag built from that
 * type. Its callback parses the JSON array into MatchInfo rows and then builds the adapter,
 * replaces its rows, or appends them. The last response's page data and the loadmore flag decide
 * what onLoadMoreRequested asks for next, and onStop cancels the tagged call.
 */
package com.norvirex.heroeseleven.fragment

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.norvirex.android.view.CustomViewPager
import com.norvirex.heroeseleven.NorviRex
import com.norvirex.heroeseleven.MainActivity
import com.norvirex.heroeseleven.R
import com.norvirex.heroeseleven.activity.ActivityMatchContestKt
import com.norvirex.heroeseleven.adapter.MatchListAdapterKt
import com.norvirex.heroeseleven.api.ApiCallManager
import com.norvirex.heroeseleven.api.CallbackAdapter
import com.norvirex.heroeseleven.api.response.BaseResponse
import com.norvirex.heroeseleven.api.response.ErrorResponse
import com.norvirex.heroeseleven.api.response.Page
import com.norvirex.heroeseleven.model.MatchInfo
import com.norvirex.heroeseleven.util.Utils
import com.norvirex.heroeseleven.util.changeActivityWithSlide
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.orhanobut.logger.Logger

import java.lang.reflect.Type

import kotlinx.android.synthetic.main.fragment_contests_list.*

import org.json.JSONException

@Suppress("NAME_SHADOWING")
class MatchesFragmentKt : Fragment(), BaseQuickAdapter.RequestLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Stays null until the first successful response, and the callback uses that null to choose
     * between building the adapter and updating it.
     */
    var matchListAdapter: MatchListAdapterKt? = null
    /**
     * A separate copy of the rows, filled only on the first load and on refresh; appended pages go
     * to the adapter alone, so the empty-state check looks only at the first page.
     */
    var matchList: ArrayList<MatchInfo>? = ArrayList()
    /**
     * "2" picks upcoming, "1" live, and anything else past; the value is also passed to the
     * adapter, added to the call tag and handed to the parent when the list is empty.
     */
    private var matchType = ""
    private var loadingData = false
    /**
     * Stays false until a response succeeds, so load-more requests made before then do nothing.
     */
    private var loadmore = false
    /**
     * The last successful response; its page gives nextPage and datetime for the following
     * request.
     */
    private var baseResponse: BaseResponse? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_contests_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
        bindWidgetEventHandler()
    }

    private fun bindWidgetEventHandler() {
        recyclerView.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>?, v: View?, position: Int) {
                // The tapped row is sent to ActivityMatchContestKt under the extra
                // "extraMatchInfo".
                val info = adapter?.data?.get(position) as MatchInfo
                info.let {
                    val intent = Intent(this@MatchesFragmentKt.activity, ActivityMatchContestKt::class.java)
                    intent.putExtra("extraMatchInfo", it)
                    this@MatchesFragmentKt.activity?.changeActivityWithSlide(intent, true)
                }
            }
        })
        btnEmptyViewPrimaryAction.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The empty-state button moves the host MainActivity's pager to its first page,
                // and does nothing in any other host.
                if (this@MatchesFragmentKt.activity is MainActivity) {
                    (this@MatchesFragmentKt.activity as MainActivity).findViewById<CustomViewPager>(R.id.viewPager).currentItem = 0
                }
            }
        })
    }

    /**
     * A null page and datetime ask for the first page, and each request asks for 15 rows;
     * isRefresh decides whether rows are replaced or appended and how an error is shown.
     */
    private fun getMatchList(page: Long?, datetime: Long?, isRefresh: Boolean) {
        var progressDialog: Dialog? = Utils.showProgress(activity, true)
        // "2" = upcoming, "1" = live, anything else = past matches
        val matchListCall = if (matchType == "2") {
            NorviRex.apiClient.getMyUpcomingMatches(Utils.udid(activity), NorviRex.getApp().accessToken, page, datetime, 15)
        } else if (matchType == "1") {
            NorviRex.apiClient.getMyLiveMatches(Utils.udid(activity), NorviRex.getApp().accessToken, page, datetime, 15)
        } else {
            NorviRex.apiClient.getMyPastMatches(Utils.udid(activity), NorviRex.getApp().accessToken, page, datetime, 15)
        }
        // The tag carries matchType, so onStop cancels only this type's request.
        ApiCallManager.enqueue("getContestMatchList$matchType", matchListCall, object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                // The callback can arrive after the fragment is detached. Touching the synthetic
                // views or calling getString then would fail, so the response is dropped, and
                // only the progress dialog is hidden.
                if (!isAdded) {
                    Utils.hideProgress(progressDialog)
                    return
                }
                swipeLayout.isRefreshing = false

                if (err != null) {
                    Utils.hideProgress(progressDialog)
                    Logger.d("getMatches err $err")
                    // A failed later page keeps the rows shown and marks the footer failed, so the
                    // page can be asked for again.
                    if (isRefresh) emptyViewVisibility(true, err.message) else matchListAdapter?.loadMoreFail()
                } else {
                    baseResponse = response
                    try {
                        val jsonArray = response?.jsonArray

                        var list = ArrayList<MatchInfo>()

                        // A null or empty array leaves the list empty, which leads to the empty
                        // state below.
                        if (jsonArray != null && jsonArray.length() > 0) {
                            Logger.d("getMatches $jsonArray")
                            val gson = Gson()
                            val type: Type = object : TypeToken<ArrayList<MatchInfo>?>() {}.type
                            list = gson.fromJson(jsonArray.toString(), type)
                        }

                        // The adapter's list and matchList are two separate lists holding the same
                        // rows.
                        if (matchListAdapter == null) {
                            matchList?.clear()
                            matchList?.addAll(list)
                            matchListAdapter = MatchListAdapterKt(R.layout.raw_match_list_item, list, matchType)
                            matchListAdapter?.setEnableLoadMore(true)
                            recyclerView.adapter = matchListAdapter
                            matchListAdapter?.setOnLoadMoreListener(this@MatchesFragmentKt, recyclerView)

                            // A first response with no page data is treated as the only page, so
                            // load-more ends at once.
                            if (baseResponse != null && !baseResponse!!.hasPage()) {
                                matchListAdapter?.loadMoreEnd(true)
                            }
                        } else {
                            if (isRefresh) {
                                matchListAdapter?.data?.clear()
                                matchList?.clear()
                                matchList?.addAll(list)
                                // On refresh the old rows are dropped and load-more is turned back
                                // on, since an earlier loadMoreEnd may have turned it off.
                                matchListAdapter?.setNewData(list)
                                matchListAdapter?.setEnableLoadMore(true)
                            } else {
                                // A later page is appended and the footer is reset for the next
                                // page.
                                matchListAdapter?.addData(list)
                                matchListAdapter?.loadMoreComplete()
                            }

                            if (baseResponse != null && baseResponse!!.hasPage()) {
                                val page: Page = baseResponse!!.page
                                // A nextPage of 0 means no more pages; for example, nextPage 3
                                // makes the next scroll to the end ask for page 3 with the same
                                // datetime.
                                if (page.nextPage == 0L) {
                                    matchListAdapter?.loadMoreEnd(true)
                                }
                            }
                        }

                        loadmore = true
                        loadingData = false

                        // The empty state is shown only when the first page or a refresh brings no
                        // rows, because appended pages never reach matchList.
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
                }
                // The dialog is hidden on every path. On error this repeats the earlier hide.
                Utils.hideProgress(progressDialog)
            }
        })
    }

    /**
     * Another page is fetched only after a successful response whose page data reports a next
     * page; otherwise, once a response has arrived, the footer is ended.
     */
    override fun onLoadMoreRequested() {
        if (!loadingData && loadmore && baseResponse != null && baseResponse!!.hasPage(
                ) && baseResponse!!.page.hasNextPage()) {
            getMatchList(baseResponse!!.page.nextPage, baseResponse!!.page.datetime, false)
        } else {
            if (loadmore && matchListAdapter != null) {
                // In BaseQuickAdapter, passing true hides the end-of-list footer.
                matchListAdapter?.loadMoreEnd(true)
            }
        }
    }

    private fun emptyViewVisibility(isShow: Boolean, msg: String) {
        if (isShow) {
            viewEmpty.visibility = View.VISIBLE
            lnrMainData.visibility = View.GONE
            ivEmptyViewImage.visibility = View.VISIBLE
            ivEmptyViewImage.setImageResource(R.drawable.my_contests_blank_state_graphic)
            btnEmptyViewPrimaryAction.visibility = View.VISIBLE
            btnEmptyViewPrimaryAction.text = getString(R.string.join_now)
            tvEmptyViewTitle.text = msg
            tvEmptyViewDescription.visibility = View.GONE

            // When the parent is MyMatchesFragmentKt, it is told this type's list is empty.
            if(this.parentFragment is MyMatchesFragmentKt) {
                (this.parentFragment as MyMatchesFragmentKt).nullCurrentFragment(matchType)
            }
        } else {
            viewEmpty.visibility = View.GONE
            lnrMainData.visibility = View.VISIBLE
        }
    }

    /**
     * This needs the inflated view, because it reaches the synthetic views; the header row is
     * hidden in this list.
     */
    private fun initData() {
        lnrHeader.visibility = View.GONE
        recyclerView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        swipeLayout.setOnRefreshListener(this)
        swipeLayout.setColorSchemeResources(R.color.colorPrimary,
            R.color.green_background_color,
            R.color.orange_dark,
            R.color.blue)
    }

    /**
     * A pull-to-refresh reloads from the first page, as a refresh.
     */
    override fun onRefresh() {
        getMatchList(null, null, true)
    }

    /**
     * Any pending request for this match type is cancelled when the fragment stops.
     */
    override fun onStop() {
        super.onStop()
        ApiCallManager.cancelCall("getContestMatchList$matchType")
    }

    /**
     * The host calls this to set the type and load the first page; the view should already exist,
     * since the response updates swipeLayout and recyclerView.
     */
    fun initAPIData(matchType : String) {
        this.matchType = matchType
        getMatchList(null, null, true)
    }
}
