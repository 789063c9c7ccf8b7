/*
 * Shows the paged leaderboard of one contest inside the shared contests-list layout. Nothing loads
 * until initAPIData or a swipe refresh calls getLeaderboard for the first page; it must run after
 * onViewCreated, because every step reads views through requireView. Each successful response is
 * kept in baseResponse, and its page data drives later pages through onLoadMoreRequested. The
 * loadingData and loadmore flags make sure only one request is pending at a time. Tapping a row
 * opens that team's preview, and the download icon checks storage permission before it opens a
 * bottom sheet fed from the last response's info JSON.
 */
package com.norvirex.heroeseleven.fragment

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.norvirex.heroeseleven.NorviRex
import com.norvirex.heroeseleven.R
import com.norvirex.heroeseleven.activity.ActivityTeamPreview
import com.norvirex.heroeseleven.adapter.LeaderBoardAdapterKt
import com.norvirex.heroeseleven.api.ApiCallManager
import com.norvirex.heroeseleven.api.CallbackAdapter
import com.norvirex.heroeseleven.api.response.BaseResponse
import com.norvirex.heroeseleven.api.response.ErrorResponse
import com.norvirex.heroeseleven.dialog.DownloadTeamsBottomSheetFragmentKt
import com.norvirex.heroeseleven.model.LeaderBoardModel
import com.norvirex.heroeseleven.model.MatchInfo
import com.norvirex.heroeseleven.util.changeActivityFromBottomToUp
import com.norvirex.heroeseleven.util.showBottomErrorBar
import com.norvirex.heroeseleven.util.Utils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.orhanobut.logger.Logger

import kotlinx.android.synthetic.main.fragment_contests_list.view.*

import org.json.JSONException
import org.json.JSONObject

/**
 * Registered as the adapter's load-more listener and the swipe layout's refresh listener, so both
 * paging and refreshing come back into getLeaderboard.
 */
class LeaderboardFragmentKt : Fragment(), BaseQuickAdapter.RequestLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Replaced in initData by the parcel in the arguments when there is one, so this field only
     * matters if the arguments lack it.
     */
    var matchInfo: MatchInfo? = null
    var leaderBoardAdapterKt: LeaderBoardAdapterKt? = null
    /**
     * Filled only on the first page and on refresh, then handed to the adapter when it is created;
     * the empty-state check after each response reads this list.
     */
    var leaderBoardList: ArrayList<LeaderBoardModel>? = arrayListOf()
    /**
     * The last successful response; onLoadMoreRequested takes the next page number and datetime
     * from it, so a failed request keeps the previous page data.
     */
    private var baseResponse: BaseResponse? = null
    /**
     * Stays null until a response carries info and the match type is not "2"; until then
     * openDownloadSheet passes a null download string.
     */
    private var infoJson: JSONObject? = null
    /**
     * Stays -1 when the host activity's intent has no contest extra, and is sent to the API
     * unchanged.
     */
    var contestId: Int = -1
    /**
     * True from the start of a request until its callback runs, or until onStop resets it; while
     * true, getLeaderboard returns at once.
     */
    private var loadingData: Boolean = false
    private var loadmore: Boolean = false

    companion object {
        /**
         * matchInfo is kept in the arguments too, so a fragment the system recreates still has it.
         */
        fun newInstance(matchInfo: MatchInfo?): LeaderboardFragmentKt {
            val fragment = LeaderboardFragmentKt()
            fragment.apply {
                this.matchInfo = matchInfo
                arguments = Bundle().apply { putParcelable("extraMatchInfo", matchInfo) }
            }
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_contests_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
        bindWidgetEventHandler()
    }

    private fun bindWidgetEventHandler() {

        requireView().recyclerView.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>?, v: View?, position: Int) {
                // A null adapter or empty slot gives a null model, and the let below then does
                // nothing.
                val leaderBoardModel: LeaderBoardModel? = adapter?.data?.get(position) as LeaderBoardModel?
                leaderBoardModel?.let {
                    // The safe calls make a null matchType compare as null, so it counts as not
                    // "2" and any row opens.
                    if (matchInfo?.matchType?.toLowerCase().equals("2")) {
                        //check it's your team
                        val currentUserId = NorviRex.getApp().currentUser.userId
                        // For match type "2", only the current user's own rows open; any other row
                        // shows an error bar and returns before the intent is built.
                        if (currentUserId != leaderBoardModel.userId) {
                            activity?.let { it1 -> showBottomErrorBar(it1, this@LeaderboardFragmentKt.getString(R.string.view_others_team_err)) }
                            return
                        }
                    }
                    val teamIntent = Intent(activity, ActivityTeamPreview::class.java)
                    teamIntent.putExtra("extraMatchInfo", matchInfo)
                    teamIntent.putExtra("extraTeamId", leaderBoardModel.userTeamId)
                    activity?.changeActivityFromBottomToUp(teamIntent, true)
                }
            }
        })

        //open download bottom sheet
        requireView().imgDownload.setOnClickListener {
            // Below Android M the permission is granted at install, so the sheet opens with no
            // runtime check.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                openDownloadSheet()
            } else {
                if (ContextCompat.checkSelfPermission(activity!!, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                    openDownloadSheet()
                } else {
                    Utils.ShowPermissionAlertCustom(activity, R.drawable.files_graphic, this.getString(R.string.permission_title),
                            this.getString(R.string.file_permission_msg), this.getString(R.string.im_ok), this.getString(R.string.not_now),
                            View.OnClickListener { view ->
                                if (view.id == R.id.btnPositive) {
                                    // Code 102 is the value onRequestPermissionsResult matches;
                                    // asking through the fragment sends the result back here
                                    // rather than to the activity.
                                    requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 102)
                                }
                            })
                }
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // Checks the permission's real state instead of grantResults, so an empty result from
            // a dismissed dialog falls through to the error bar.
            102 -> if (ContextCompat.checkSelfPermission(activity!!, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                openDownloadSheet()
            } else {
                activity?.let { showBottomErrorBar(it, this.getString(R.string.permission_not_granted)) }
            }
        }
    }

    private fun openDownloadSheet() {
        // Reads download_team from the info JSON of the last successful response.
        val bottomSheetFragment = DownloadTeamsBottomSheetFragmentKt.newInstance(matchInfo, infoJson?.optString("download_team"))
        bottomSheetFragment.isCancelable = true
        bottomSheetFragment.show(childFragmentManager, bottomSheetFragment.tag)
    }

    private fun initData() {
        // Falls back to the field set by newInstance when the arguments have no parcel.
        matchInfo = arguments?.getParcelable("extraMatchInfo") ?: matchInfo
        // The layout is shared with the contests list, so its header and bottom bar are hidden and
        // the leaderboard header is shown instead.
        requireView().lnrHeader.visibility = View.GONE
        requireView().layBottom.visibility = View.GONE
        requireView().lnrLeaderBoardHeader.visibility = View.VISIBLE
        requireView().recyclerView.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)

        //get contest id
        if (activity?.intent != null && activity?.intent!!.hasExtra("extraContestId")) {
            contestId = activity?.intent?.extras?.getInt("extraContestId", -1) ?: -1
        }

        //refresh list
        requireView().swipeLayout.setOnRefreshListener(this)
        requireView().swipeLayout.setColorSchemeResources(R.color.colorPrimary, R.color.green_background_color, R.color.orange_dark, R.color.blue)
        // INVISIBLE rather than GONE keeps the header columns in place while the points and rank
        // headings are hidden for match type "2".
        requireView().tvLeaderboardPoints.visibility = if (matchInfo?.matchType?.toLowerCase().equals("2")) {
            View.INVISIBLE
        } else {
            View.VISIBLE
        }
        requireView().tvLeaderboardRank.visibility = if (matchInfo?.matchType?.toLowerCase().equals("2")) {
            View.INVISIBLE
        } else {
            View.VISIBLE
        }
    }


    override fun onRefresh() {
        // Asks for the first page again; if a request is already pending the guard drops this
        // call, although the swipe spinner stays on until that request answers.
        getLeaderboard(null, null, true)
    }

    /**
     * A null page and datetime ask for the first page; the later arguments are the page values
     * from the previous response and a fixed page size of 15.
     */
    private fun getLeaderboard(page: Long?, datetime: Long?, isRefresh: Boolean) {
        if (loadingData)
            return
        loadingData = true
        // The progress bar shows only before any response has been handled. After that, load-more
        // uses the adapter's footer and refresh uses the swipe spinner.
        if (!loadmore)
            requireView().progressBar.visibility = View.VISIBLE
        // loadmore is cleared until this response is handled. onLoadMoreRequested therefore cannot
        // start another page, or end paging, while a request is pending or after a failed first
        // page or refresh.
        loadmore = false
        ApiCallManager.enqueue("getMatchContestLeaderBoard",
            NorviRex.apiClient.getMatchContestLeaderBoard(Utils.udid(activity),
                NorviRex.getApp().accessToken, contestId, page, datetime, 15),
            object : CallbackAdapter() {
                override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                    // Stops before any view is touched once the fragment is detached, since
                    // requireView would throw.
                    if (!isAdded) return
                    loadingData = false
                    requireView().progressBar.visibility = View.GONE
                    requireView().swipeLayout.isRefreshing = false
                    if (err != null) {
                        Logger.d("getMatchContestLeaderBoard err $err")
                        // A failed later page keeps the rows shown and marks the footer failed;
                        // loadmore is set again, so the same page can be asked for again.
                        if (isRefresh) emptyViewVisibility(true, err.message) else {
                            loadmore = true
                            leaderBoardAdapterKt?.loadMoreFail()
                        }
                        return
                    }

                    baseResponse = response
                    try {
                        Logger.d("getMatchContestLeaderBoard $baseResponse")
                        // Compares without regard to case, so the last-updated line appears for
                        // every match type except "2".
                        if (baseResponse?.info != null && !matchInfo?.matchType.equals("2", true)) {
                            requireView().lnrLeaderBoardLastUpdated.visibility = View.VISIBLE
                            infoJson = JSONObject(baseResponse?.info.toString())
                            requireView().tvLastUpdatedOn.text = getString(R.string.points_last_updated_on, infoJson?.optString("last_updated_point_at"))
                        }
                        val jsonArray = response?.jsonArray
                        // A missing or empty array leaves an empty list, so the response still
                        // reaches the adapter and the empty-state check.
                        var leaderBoardListData = arrayListOf<LeaderBoardModel>()
                        jsonArray?.let {
                            if (jsonArray.length() > 0) {
                                Logger.d("getMatchContestLeaderBoard $it")
                                val gson = Gson()
                                val listType = object : TypeToken<ArrayList<LeaderBoardModel>>() {}.type
                                leaderBoardListData = gson.fromJson<ArrayList<LeaderBoardModel>>(it.toString(), listType)
                            }
                        }
                        // The first successful response builds the adapter and attaches the
                        // load-more listener once; every later response goes to the else branch.
                        if (leaderBoardAdapterKt == null) {
                            leaderBoardList?.clear()
                            leaderBoardList?.addAll(leaderBoardListData)
                            leaderBoardAdapterKt = LeaderBoardAdapterKt(R.layout.raw_leader_board_item, leaderBoardList!!, matchInfo?.matchType)
                            leaderBoardAdapterKt?.setEnableLoadMore(true)
                            requireView().recyclerView.adapter = leaderBoardAdapterKt
                            leaderBoardAdapterKt?.setOnLoadMoreListener(this@LeaderboardFragmentKt, requireView().recyclerView)

                            baseResponse?.let {
                                // A first page with no page block has nothing more to load, so the
                                // footer ends at once.
                                if (!it.hasPage()) {
                                    leaderBoardAdapterKt?.loadMoreEnd(true)
                                }
                            }
                        } else {
                            if (isRefresh) {
                                // Refresh clears the adapter's data and the backing list, then
                                // swaps in the new rows and enables paging again after a previous
                                // end.
                                leaderBoardAdapterKt?.data?.clear()
                                leaderBoardList?.clear()
                                leaderBoardList?.addAll(leaderBoardListData)
                                leaderBoardAdapterKt?.setNewData(leaderBoardListData)
                                leaderBoardAdapterKt?.setEnableLoadMore(true)
                            } else {
                                // A later page is added to the adapter's rows, and the footer is
                                // set back to idle.
                                leaderBoardAdapterKt?.addData(leaderBoardListData)
                                leaderBoardAdapterKt?.loadMoreComplete()
                            }
                            baseResponse?.let {
                                // A next page of 0 marks the last page. For example, after page 3
                                // reports nextPage 0, the footer ends and no fourth request is
                                // made.
                                if (it.hasPage() && it.page.nextPage == 0L) {
                                    leaderBoardAdapterKt?.loadMoreEnd(true)
                                }
                            }
                        }

                        // Paging is allowed again only after a successful response has been
                        // applied.
                        loadmore = true
                        loadingData = false

                        if (leaderBoardList.isNullOrEmpty()) {
                            emptyViewVisibility(true, getString(R.string.msg_empty_leader_board))
                        } else {
                            emptyViewVisibility(false, "")
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
    }

    /**
     * With isShow true, the empty view is pinned to the top with a 25dp margin and the list area
     * is hidden; msg sets its title.
     */
    private fun emptyViewVisibility(isShow: Boolean, msg: String) {
        if (isShow) {
            requireView().viewEmpty.visibility = View.VISIBLE
            val params = requireView().viewEmpty.layoutParams as RelativeLayout.LayoutParams
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP)
            params.setMargins(0, Utils.convertDp2Pixels(activity, 25), 0, 0)
            requireView().viewEmpty.layoutParams = params
            requireView().lnrMainData.visibility = View.GONE

            requireView().ivEmptyViewImage.visibility = View.VISIBLE
            requireView().ivEmptyViewImage.setImageResource(R.drawable.my_teams_blank_state_graphic)
            requireView().btnEmptyViewPrimaryAction.visibility = View.GONE
            requireView().tvEmptyViewTitle.text = msg
            requireView().tvEmptyViewDescription.visibility = View.GONE

        } else {
            requireView().viewEmpty.visibility = View.GONE
            requireView().lnrMainData.visibility = View.VISIBLE
        }
    }

    override fun onLoadMoreRequested() {
        // Fetches only when no request is pending, the last response was handled and a next page
        // exists; the datetime from that response is sent back with the page number.
        if (!loadingData && loadmore && baseResponse != null) {
            if (baseResponse!!.hasPage() && baseResponse!!.page.hasNextPage()) {
                getLeaderboard(baseResponse!!.page.nextPage, baseResponse!!.page.datetime, false)
                return
            }
        }
        // Ends the footer when there is no next page. While loadmore is false (request pending or
        // first page failed) the footer is left alone.
        if (loadmore) {
            leaderBoardAdapterKt?.loadMoreEnd(true)
        }
    }

    /**
     * Any pending leaderboard call is cancelled so no callback runs while the fragment is stopped.
     * A cancelled call never answers, so loadingData and the refresh spinner are reset here, and a
     * refresh after the fragment starts again loads the list.
     */
    override fun onStop() {
        super.onStop()
        ApiCallManager.cancelCall("getMatchContestLeaderBoard")
        loadingData = false
        view?.swipeLayout?.isRefreshing = false
    }

    /**
     * Public entry for the first load; it needs the view, so it cannot run before onViewCreated.
     */
    fun initAPIData() {
        getLeaderboard(null, null, true)
    }
}
