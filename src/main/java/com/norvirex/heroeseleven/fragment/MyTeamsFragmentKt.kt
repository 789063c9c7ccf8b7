/*
 * Shows the user's teams for one match in a paged list with pull-to-refresh. onViewCreated sets up
 * the views and click handlers, but nothing in this class loads data on its own: loading starts
 * from onRefresh or from the public initAPIData, and both ask for the first page. Load-more
 * requests reuse the page cursor kept from the last response. The shared callback builds the
 * adapter on the first success, later replaces or appends items, and switches between the list and
 * the empty view. onStop cancels the pending request by its tag.
 */
package com.norvirex.heroeseleven.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.norvirex.android.view.Button
import com.norvirex.android.view.TextView
import com.norvirex.heroeseleven.NorviRex
import com.norvirex.heroeseleven.R
import com.norvirex.heroeseleven.activity.ActivityCreateTeamKt
import com.norvirex.heroeseleven.activity.ActivityMatchContestKt
import com.norvirex.heroeseleven.activity.ActivityTeamPreview
import com.norvirex.heroeseleven.adapter.MyTeamsAdapterKt
import com.norvirex.heroeseleven.api.ApiCallManager
import com.norvirex.heroeseleven.api.CallbackAdapter
import com.norvirex.heroeseleven.api.response.BaseResponse
import com.norvirex.heroeseleven.api.response.ErrorResponse
import com.norvirex.heroeseleven.model.MatchInfo
import com.norvirex.heroeseleven.model.TeamData
import com.norvirex.heroeseleven.util.changeActivityForResultWithSlide
import com.norvirex.heroeseleven.util.changeActivityFromBottomToUp
import com.norvirex.heroeseleven.util.showBottomWarningBar
import com.norvirex.heroeseleven.util.Utils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.orhanobut.logger.Logger
import org.json.JSONException
import java.util.Locale

class MyTeamsFragmentKt : Fragment(), BaseQuickAdapter.RequestLoadMoreListener,
    SwipeRefreshLayout.OnRefreshListener {

    /**
     * Last response without an error. onLoadMoreRequested reads its page cursor (nextPage,
     * datetime) to build the next request.
     */
    private var baseResponse: BaseResponse? = null
    /**
     * Stays false until a response has been handled. Until then, load-more requests do nothing and
     * do not end loading either.
     */
    private var loadmore = false
    /**
     * onLoadMoreRequested fetches only while this is false. The response handler clears it.
     */
    private var loadingData = false
    /**
     * Handed to the adapter when the adapter is created. The empty-state check after each response
     * reads this list.
     */
    var myTeamsList: ArrayList<TeamData> = arrayListOf()
    /**
     * When null, requests use match id -1 and the adapter gets an empty match type.
     */
    var matchInfo: MatchInfo? = null
    var myTeamsAdapterKt: MyTeamsAdapterKt? = null

    companion object {
        /**
         * Sets matchInfo straight on the new instance's field.
         */
        fun newInstance(matchInfo: MatchInfo?): MyTeamsFragmentKt {
            val fragment = MyTeamsFragmentKt()
            fragment.matchInfo = matchInfo
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Reuses the contests list layout. initData hides its header and relabels its primary
        // button.
        return inflater.inflate(R.layout.fragment_contests_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both helpers call requireView(), which works here because the view already exists.
        initData()
        bindWidgetEventHandler()

    }

    private fun bindWidgetEventHandler() {

        // Opens team creation for a result with REQUEST_CREATE_TEAM, so the host activity receives
        // the outcome.
        requireView().findViewById<Button>(R.id.btnPrimary).setOnClickListener {
            val intent = Intent(activity, ActivityCreateTeamKt::class.java)
            intent.putExtra("extraMatchInfo", matchInfo)
            activity?.changeActivityForResultWithSlide(
                intent, ActivityMatchContestKt.REQUEST_CREATE_TEAM, true
            )
        }
        // Forwards to the primary button, so both buttons share one create-team path.
        requireView().findViewById<Button>(R.id.btnEmptyViewPrimaryAction).setOnClickListener {
            requireView().findViewById<Button>(R.id.btnPrimary).callOnClick()
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView)
            .addOnItemTouchListener(object : OnItemClickListener() {
                override fun onSimpleItemClick(
                    adapter: BaseQuickAdapter<*, *>?,
                    view: View?,
                    position: Int
                ) {
                    // The nullable cast means a missing adapter or data list leaves teamData null,
                    // and the tap is ignored.
                    val teamData = adapter?.data?.get(position) as TeamData?
                    teamData?.let {
                        val intent = Intent(activity, ActivityTeamPreview::class.java)
                        intent.putExtra("extraTeamId", teamData.userTeamId)
                        intent.putExtra("extraMatchInfo", matchInfo)
                        activity?.changeActivityFromBottomToUp(intent, true)
                    }
                }

                override fun onItemChildClick(
                    adapter: BaseQuickAdapter<*, *>?,
                    view: View?,
                    position: Int
                ) {
                    super.onItemChildClick(adapter, view, position)
                    val teamData = adapter?.data?.get(position) as TeamData?
                    if (teamData != null) {
                        // Edit reuses the create-team screen with the team id, so it edits that
                        // team. Copy and share only show a warning bar.
                        if (view!!.id == R.id.lnrEdit) {
                            val intent = Intent(activity, ActivityCreateTeamKt::class.java)
                            intent.putExtra("extraTeamId", teamData.userTeamId)
                            intent.putExtra("extraMatchInfo", matchInfo)
                            activity?.changeActivityForResultWithSlide(
                                intent,
                                ActivityMatchContestKt.REQUEST_CREATE_TEAM, true
                            )
                        } else if (view.id == R.id.lnrCopy) {
                            activity?.showBottomWarningBar(getString(R.string.under_development))
                        } else if (view.id == R.id.lnrShare) {
                            activity?.showBottomWarningBar(getString(R.string.under_development))
                        }
                    }
                }
            })
    }

    private fun initData() {

        requireView().findViewById<LinearLayout>(R.id.lnrHeader).visibility =
            View.GONE

        requireView().findViewById<Button>(R.id.btnPrimary).apply {
            text = getString(R.string.create_your_team)
        }

        requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        }
        // A swipe calls onRefresh, which reloads from the first page.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout)
            .setOnRefreshListener(this)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout).setColorSchemeResources(
            R.color.colorPrimary,
            R.color.green_background_color,
            R.color.orange_dark,
            R.color.blue
        )
    }

    override fun onRefresh() {
        getMyTeamList(null, null, true)
    }

    fun initAPIData() {
        getMyTeamList(null, null, true)
    }

    private fun getMyTeamList(page: Long?, datetime: Long?, isRefresh: Boolean) {
        // Each request shows its own dialog. It is hidden on the error path and after the success
        // path finishes.
        val progressDialog = Utils.showProgress(activity, true)
        // The tag must match the one used in onStop. The first page sends null page and datetime,
        // and the page size is 15.
        ApiCallManager.enqueue("getMyTeamList", NorviRex.apiClient.getMyTeamList(
            Utils.udid(activity), NorviRex.getApp().accessToken,
            matchInfo?.matchId ?: -1,
            page, datetime, 15
        ), object : CallbackAdapter(){
            override fun onApiResponse(err: ErrorResponse?, baseResponse: BaseResponse?) {
                // A reply can arrive after the fragment is detached. The requireView() calls below
                // would then throw.
                if (!isAdded) {
                    return
                }
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout).isRefreshing =
                    false
                // On an error, the empty view shows the error's message as its title.
                if (err != null)  {
                    Utils.hideProgress(progressDialog)
                    Logger.d("getMyTeamList err $err")
                    emptyViewVisibility(true, err.message)
                    return
                }

                // Stored before parsing, so the next load-more uses this response's cursor even if
                // parsing fails.
                this@MyTeamsFragmentKt.baseResponse = baseResponse
                try {
                    val jsonArray = baseResponse?.jsonArray
                    var pageTeams: ArrayList<TeamData> = arrayListOf()
                    // A null or empty array leaves pageTeams empty. That lets a match with no
                    // teams reach the empty-state branch below.
                    if (jsonArray != null && jsonArray.length() > 0) {
                        Logger.d("getMyTeamList $jsonArray")

                        val gson = Gson()
                        val listType = object : TypeToken<ArrayList<TeamData>>() {

                        }.type
                        pageTeams =
                            gson.fromJson(jsonArray.toString(), listType)

                    }

                    // Only the first successful response builds the adapter. Every later one,
                    // whether a refresh or a load-more, takes the else branch.
                    if (myTeamsAdapterKt == null) {
                        this@MyTeamsFragmentKt.myTeamsList.clear()
                        this@MyTeamsFragmentKt.myTeamsList.addAll(pageTeams)
                        myTeamsAdapterKt = MyTeamsAdapterKt(
                            R.layout.raw_team_list_item,
                            this@MyTeamsFragmentKt.myTeamsList,
                            matchInfo?.matchType?.lowercase(Locale.getDefault()) ?: ""
                        )
                        myTeamsAdapterKt?.setEnableLoadMore(true)
                        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.adapter =
                            myTeamsAdapterKt

                        myTeamsAdapterKt?.setOnLoadMoreListener(
                            this@MyTeamsFragmentKt,
                            requireView().findViewById(R.id.recyclerView)
                        )

                        // With no page information there is nothing more to fetch, so load-more is
                        // ended straight away.
                        if (baseResponse != null && !baseResponse!!.hasPage()) {
                            myTeamsAdapterKt?.loadMoreEnd(true)
                        }
                    } else {
                        // A refresh replaces the contents and turns load-more back on. A load-more
                        // appends the page and marks that load complete.
                        if (isRefresh) {
                            myTeamsAdapterKt?.data?.clear()
                            this@MyTeamsFragmentKt.myTeamsList.clear()
                            this@MyTeamsFragmentKt.myTeamsList.addAll(pageTeams)
                            myTeamsAdapterKt?.setNewData(pageTeams)
                            myTeamsAdapterKt?.setEnableLoadMore(true)
                        } else {
                            myTeamsAdapterKt?.addData(pageTeams)
                            myTeamsAdapterKt?.loadMoreComplete()
                        }
                        // A nextPage of 0 means this was the last page. For example, nextPage 0
                        // ends load-more, while nextPage 3 lets the next scroll fetch page 3.
                        if (baseResponse != null && baseResponse!!.hasPage()) {
                            if (baseResponse!!.page.nextPage == 0L) {
                                myTeamsAdapterKt?.loadMoreEnd(true)
                            }
                        }
                    }
                    // From now on, onLoadMoreRequested may either fetch or end loading.
                    loadmore = true
                    loadingData = false
                    // With zero teams, the empty view shows the "no teams" message. Otherwise the
                    // list is shown.
                    if (this@MyTeamsFragmentKt.myTeamsList.isEmpty()) {
                        emptyViewVisibility(true, getString(R.string.msg_empty_my_teams))
                    } else {
                        emptyViewVisibility(false, "")
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                Utils.hideProgress(progressDialog)
            }

        })
    }

    /**
     * Switches between the empty view and lnrMainData. It also tells the host activity to hide or
     * show its own create-team button. The cast requires the host to be ActivityMatchContestKt.
     */
    private fun emptyViewVisibility(isShow: Boolean, msg: String) {

        if (isShow) {
            requireView().findViewById<View>(R.id.viewEmpty).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.lnrMainData).visibility =
                View.GONE
            requireView().findViewById<AppCompatImageView>(R.id.ivEmptyViewImage).visibility =
                View.VISIBLE
            requireView().findViewById<AppCompatImageView>(R.id.ivEmptyViewImage)
                .setImageResource(R.drawable.my_teams_blank_state_graphic)
            requireView().findViewById<Button>(R.id.btnEmptyViewPrimaryAction).visibility =
                View.VISIBLE
            requireView().findViewById<Button>(R.id.btnEmptyViewPrimaryAction).text =
                getString(
                    R.string.create_your_team
                )
            (activity as ActivityMatchContestKt).setCreateTeamButton(false)
            // On an error this holds the server's error message. On an empty result it holds the
            // "no teams" string.
            requireView().findViewById<TextView>(R.id.tvEmptyViewTitle).text = msg

            requireView().findViewById<TextView>(R.id.tvEmptyViewDescription).visibility =
                View.GONE
            requireView().findViewById<LinearLayout>(R.id.layBottom)?.visibility = View.GONE
        } else {
            requireView().findViewById<View>(R.id.viewEmpty).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.lnrMainData).visibility =
                View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.layBottom).visibility = View.VISIBLE
            (activity as ActivityMatchContestKt).setCreateTeamButton(true)
        }
    }

    override fun onLoadMoreRequested() {
        // It fetches only after a first response whose page reports a next page. For example, a
        // response with nextPage 2 leads to a request for page 2 that also carries that response's
        // datetime.
        if (!loadingData && loadmore && baseResponse != null && baseResponse!!.hasPage() && baseResponse!!.page.hasNextPage()) {
            getMyTeamList(
                baseResponse!!.page.nextPage,
                baseResponse!!.page.datetime,
                false
            )
        } else {
            // After data has loaded with no further page, loading is ended. Before the first
            // response nothing happens, so a later response can still enable paging.
            if (loadmore)    myTeamsAdapterKt?.loadMoreEnd(true)
        }
    }

    override fun onStop() {
        super.onStop()
        // Cancels by tag, so a reply does not arrive while the fragment is stopped. A later
        // refresh sends a new call.
        ApiCallManager.cancelCall("getMyTeamList")
    }

}
