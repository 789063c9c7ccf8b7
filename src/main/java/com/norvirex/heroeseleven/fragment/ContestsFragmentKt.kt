/*
 * Shows one match's contests in a paged list with pull-to-refresh. It lists either all contests
 * or, when contestType is "my_contest", only the user's own. getMatchContestList sends the request
 * through ApiCallManager, and the response handler builds ContestAdapterKt on the first answer,
 * then replaces or appends rows after that. onRefresh, initAPIData and onLoadMoreRequested start
 * these loads, and the page info in the stored baseResponse decides whether another page is asked
 * for. Every screen opened from here carries the host's matchInfo, so the fragment must sit inside
 * ActivityMatchContestKt. After a non-empty load, a two-step guide (public, then private) is
 * shown, with each step's seen flag kept in app preferences.
 */
package com.norvirex.heroeseleven.fragment

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.norvirex.android.showcase.ShowcaseListener
import com.norvirex.android.showcase.ShowcaseViewBuilder
import com.norvirex.android.tooltip.Tooltip
import com.norvirex.heroeseleven.NorviRex
import com.norvirex.heroeseleven.R
import com.norvirex.heroeseleven.activity.ActivityContestDetailsKt
import com.norvirex.heroeseleven.activity.ActivityCreateTeamKt
import com.norvirex.heroeseleven.activity.ActivityMatchContestKt
import com.norvirex.heroeseleven.activity.ActivityTeamsSelectionKt
import com.norvirex.heroeseleven.activity.CreateContestActivityKt
import com.norvirex.heroeseleven.activity.JoinContestViaCodeActivityKt
import com.norvirex.heroeseleven.adapter.ContestAdapterKt
import com.norvirex.heroeseleven.api.ApiCallManager
import com.norvirex.heroeseleven.api.CallbackAdapter
import com.norvirex.heroeseleven.api.response.BaseResponse
import com.norvirex.heroeseleven.api.response.ErrorResponse
import com.norvirex.heroeseleven.model.ContestData
import com.norvirex.heroeseleven.util.AESUtils
import com.norvirex.heroeseleven.util.AppConstants
import com.norvirex.heroeseleven.util.PreferenceUtil
import com.norvirex.heroeseleven.util.Utils
import com.norvirex.heroeseleven.util.changeActivityForResultWithSlide
import com.norvirex.heroeseleven.util.showBottomErrorBar
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.orhanobut.logger.Logger
import kotlinx.android.synthetic.main.fragment_contests_list.*
import org.json.JSONException
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/**
 * Acts as its own load-more, refresh and tooltip callback, so the adapter, the swipe layout and
 * every tooltip report back to this one instance.
 */
class ContestsFragmentKt : Fragment(), BaseQuickAdapter.RequestLoadMoreListener,
    SwipeRefreshLayout.OnRefreshListener, Tooltip.Callback {
    /**
     * Last successful list response. Its page data (hasPage, nextPage, datetime) decides when the
     * list has ended and what the next page request sends.
     */
    private var baseResponse: BaseResponse? = null
    var contestAdapterKt: ContestAdapterKt? = null
    /**
     * Rows handed to the adapter when it is first built, then cleared and refilled on refresh. Its
     * emptiness decides whether the empty view is shown.
     */
    var contestList: ArrayList<ContestData?>? = ArrayList()

    /**
     * Checked before another page is asked for, and set back to false after each successful
     * response.
     */
    private var loadingData = false

    /**
     * Stays false until the first successful response, so load-more requests before then do
     * nothing at all.
     */
    private var loadmore = false

    /**
     * Set to the tapped contest when Join opens team selection or team creation.
     */
    var selectedContestData: ContestData? = null
    private var tfRegular: Typeface? = null
    var showcaseViewBuilder: ShowcaseViewBuilder? = null
    /**
     * "my_contest" switches to the user's own contests and hides the header. Any other value lists
     * all contests of the match.
     */
    var contestType: String = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_contests_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
        bindWidgetEventHandler()
    }

    private fun initData() {
        // The argument wins over the field, so a rebuilt fragment gets back the value newInstance
        // stored. Without arguments the field keeps its current value.
        contestType = arguments?.getString("contestType") ?: contestType
        recyclerView.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        swipeLayout.setOnRefreshListener(this)
        swipeLayout.setColorSchemeResources(
            R.color.colorPrimary,
            R.color.green_background_color,
            R.color.orange_dark,
            R.color.blue
        )
        // Used only as the typeface of the info tooltips.
        tfRegular = Typeface.createFromAsset(activity?.assets, getString(R.string.font_roboto_regular))
    }

    override fun onRefresh() {
        // A refresh always reloads from the start: null page and datetime with isRefresh true
        // replace every row.
        getMatchContestList(null, null, true)
    }

    private fun bindWidgetEventHandler() {
        recyclerView.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(
                adapter: BaseQuickAdapter<*, *>?,
                view: View,
                position: Int
            ) {
                // The cast assumes the rows are ContestData. A null row opens nothing.
                val contestData = adapter?.data?.get(position) as ContestData?
                if (contestData != null) {
                    val intent = Intent(activity, ActivityContestDetailsKt::class.java)
                    intent.putExtra(
                        "extraMatchInfo",
                        (activity as ActivityMatchContestKt).matchInfo
                    )
                    intent.putExtra("extraContestId", contestData.matchContestId)
                    activity?.changeActivityForResultWithSlide(
                        intent,
                        ActivityMatchContestKt.REQUEST_CONTEST_DETAILS,
                        true
                    )
                }
            }

            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, *>?,
                view: View,
                position: Int
            ) {
                super.onItemChildClick(adapter, view, position)
                val cData = adapter?.data?.get(position) as ContestData?
                when {
                    view.id == R.id.lnrJoin -> {
                        // The spots check comes first, so a null contest counts as 0 spots and
                        // gets the full message. After that, a single-entry contest the user has
                        // already joined is refused.
                        if ((cData?.spotsRemain ?: 0) > 0) {
                            if (cData?.isSingleEntry == 1 && cData.isUserJoinThis == 1) {
                                activity?.showBottomErrorBar(getString(R.string.already_joined))
                                return
                            }
                            // Users who already have at least one team pick from their teams.
                            // Users with none go to team creation, which gets only the contest id.
                            if ((cData?.totalTeam ?: 0) > 0) {
                                selectedContestData = cData
                                val intent = Intent(activity, ActivityTeamsSelectionKt::class.java)
                                intent.putExtra(
                                    "extraMatchInfo",
                                    (activity as ActivityMatchContestKt).matchInfo
                                )
                                intent.putExtra("extraContestInfo", cData)
                                activity?.changeActivityForResultWithSlide(
                                    intent,
                                    ActivityMatchContestKt.REQUEST_JOIN_TEAM,
                                    true
                                )
                            } else {
                                selectedContestData = cData
                                val intent = Intent(activity, ActivityCreateTeamKt::class.java)
                                intent.putExtra(
                                    "extraMatchInfo",
                                    (activity as ActivityMatchContestKt).matchInfo
                                )
                                intent.putExtra("extraContestId", cData?.matchContestId)
                                activity?.changeActivityForResultWithSlide(
                                    intent,
                                    ActivityMatchContestKt.REQUEST_CREATE_JOIN_TEAM,
                                    true
                                )
                            }
                        } else {
                            activity?.showBottomErrorBar(getString(R.string.contest_full_msg))
                        }
                    }
                    view.id == R.id.lnrShare -> {
                        if (cData != null) {
                            shareContest(cData)
                        }
                    }
                    view.id == R.id.imgWinningBreakUpInfo -> {
                        showToolTip(view, getString(R.string.winnings_info), 0L)
                    }
                    view.id == R.id.imgWinningBreakUpInfoFirst -> {
                        showToolTip(view, getString(R.string.first_price_info, cData?.prize), 0L)
                    }
                    view.id == R.id.imgEntryInfo -> {
                        // Single-entry contests always show 1 in the text; the others show
                        // howManyEntries.
                        showToolTip(
                            view,
                            if (cData?.isSingleEntry == 1)
                                getString(R.string.single_entry_info, "1")
                            else
                                getString(
                                    R.string.multi_entry_info,
                                    cData?.howManyEntries.toString()
                                ),
                            0L
                        )
                    }
                }
            }
        })

        // Switches the host to page 0. Unlike the other handlers, this one checks the host type
        // before casting.
        btnEmptyViewPrimaryAction.setOnClickListener {
            if (activity is ActivityMatchContestKt) {
                (activity as ActivityMatchContestKt).setCurrentPosition(0)
            }
        }
        // Creating a contest and joining by code both return with
        // REQUEST_CREATE_JOIN_CONTEST_CODE, so the host cannot tell their results apart by request
        // code.
        tvCreateContest.setOnClickListener {
            val intent = Intent(activity, CreateContestActivityKt::class.java)
            intent.putExtra(
                "extraMatchInfo",
                (activity as ActivityMatchContestKt).matchInfo
            )
            activity?.changeActivityForResultWithSlide(
                intent,
                ActivityMatchContestKt.REQUEST_CREATE_JOIN_CONTEST_CODE,
                true
            )
        }

        tvEnterContestCode.setOnClickListener {
            val intent = Intent(activity, JoinContestViaCodeActivityKt::class.java)
            intent.putExtra(
                "extraMatchInfo",
                (activity as ActivityMatchContestKt).matchInfo
            )
            activity?.changeActivityForResultWithSlide(
                intent,
                ActivityMatchContestKt.REQUEST_CREATE_JOIN_CONTEST_CODE,
                true
            )
        }
    }

    /**
     * Builds the share text from the two teams' short names, the encrypted contest id and an
     * invite link made of the match id and the encrypted id. It then passes the text to
     * Utils.startShare as text/plain.
     */
    private fun shareContest(contestData: ContestData) {
        var encryptStr = ""
        try {
            // If encryption throws, the error is only printed and sharing still goes ahead.
            encryptStr = AESUtils.encrypt(contestData.matchContestId.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val c: Calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"))
        val timeStamp = c.time.time.toString()

        Logger.d("encypt str $encryptStr")
        Logger.d("timeStamp str $timeStamp")

        val shareText = getString(
            R.string.msg_share_contest,
            ((activity as ActivityMatchContestKt).matchInfo?.teamAShortName + " vs " + (activity as ActivityMatchContestKt).matchInfo?.teamBShortName),
            encryptStr,
            "https://share.example/invite-contest/" + (activity as ActivityMatchContestKt).matchInfo?.matchId + "/" + encryptStr
        )

        Utils.startShare(activity, null, "text/plain", getString(R.string.share_contest), shareText, false, "", "")
    }

    /**
     * Every tooltip uses builder id 101, sits below the tapped view, fits to the screen and closes
     * on any touch, which consumes that touch. Its callbacks come to this fragment, where all four
     * are empty.
     */
    fun showToolTip(view: View, msg: String, autoHideDuration: Long) {
        Tooltip.make(
            activity,
            Tooltip.Builder(101)
                .withStyleId(R.style.ToolTipLayout)
                .anchor(view, Tooltip.Gravity.BOTTOM)
                .closePolicy(Tooltip.ClosePolicy.TOUCH_ANYWHERE_CONSUME, autoHideDuration)
                .fitToScreen(true)
                .text(msg)
                .withCallback(this)
                .withOverlay(false)
                .withArrow(true)
                .typeface(tfRegular)
                .build()
        ).show()
    }

    override fun onTooltipHidden(view: Tooltip.TooltipView?) {
    }

    override fun onTooltipClose(
        view: Tooltip.TooltipView?,
        fromUser: Boolean,
        containsTouch: Boolean
    ) {
    }

    override fun onTooltipFailed(view: Tooltip.TooltipView?) {
    }

    override fun onTooltipShown(view: Tooltip.TooltipView?) {
    }

    /**
     * Called by the host to load the first page. Hiding the header for my contests also keeps the
     * private guide from showing, since that guide needs a visible header.
     */
    fun initAPIData() {
        lnrHeader.visibility = if (contestType.equals("my_contest")) View.GONE else View.VISIBLE
        getMatchContestList(null, null, true)
    }

    private fun getMatchContestList(page: Long?, datetime: Long?, isRefresh: Boolean) {
        // A progress dialog opens for every request, including refreshes and later pages, and the
        // response handler closes it.
        val dialog = Utils.showProgress(activity, true)
        // Both endpoints take the same arguments. A missing matchInfo or matchId is sent as -1.
        val contestListCall = if (contestType.equals("my_contest"))
            NorviRex.apiClient.getMyContestList(
                Utils.udid(activity),
                NorviRex.getApp().accessToken,
                (activity as ActivityMatchContestKt).matchInfo?.matchId ?: -1,
                page,
                datetime,
                15
            )
        else
            NorviRex.apiClient.getMatchContestList(
                Utils.udid(activity),
                NorviRex.getApp().accessToken,
                (activity as ActivityMatchContestKt).matchInfo?.matchId ?: -1,
                page,
                datetime,
                15
            )
        // The call is tagged so onStop can cancel it by the same name.
        ApiCallManager.enqueue("getMatchContestList", contestListCall, object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                // Responses that arrive after the fragment is detached are dropped before any view
                // is touched.
                if (!isAdded) {
                    return
                }
                swipeLayout?.isRefreshing = false
                // On error the progress dialog is hidden here because the early return skips the
                // hideProgress at the end. A failed later page keeps the rows shown and marks the
                // load-more footer failed, so the page can be asked for again.
                if (err != null) {
                    Utils.hideProgress(dialog)
                    Logger.d("getMatchContestList err $err")

                    if (isRefresh) emptyViewVisibility(true, err.message) else contestAdapterKt?.loadMoreFail()
                    return
                }
                // Stored before parsing, so onLoadMoreRequested sees this response's page info.
                baseResponse = response
                try {
                    val contestArray = response?.jsonArray
                    var contests = ArrayList<ContestData?>()
                    // An empty or missing array leaves contests empty, which ends up showing the
                    // empty state instead of failing.
                    if (contestArray != null && contestArray.length() > 0) {
                        Logger.d("getMatches $contestArray")
                        contests = Gson().fromJson(
                            contestArray.toString(),
                            object : TypeToken<ArrayList<ContestData?>>() {}.type
                        )
                    }
                    // First successful response: copy the rows into contestList and build the
                    // adapter on that list. The matchType is lowercased and defaults to "2" when
                    // missing. Load more is on from the start and is ended at once if the response
                    // has no page data.
                    if (contestAdapterKt == null) {
                        contestList?.clear()
                        contestList?.addAll(contests)
                        contestAdapterKt = contestList?.let {
                            ContestAdapterKt(
                                R.layout.raw_contest_list_item,
                                it,
                                contestType,
                                (activity as ActivityMatchContestKt).matchInfo?.matchType?.lowercase(Locale.getDefault()) ?: "2"
                            )
                        }
                        contestAdapterKt?.setEnableLoadMore(true)
                        recyclerView.adapter = contestAdapterKt
                        contestAdapterKt?.setOnLoadMoreListener(this@ContestsFragmentKt, recyclerView)
                        if (baseResponse != null) {
                            if (!baseResponse!!.hasPage()) {
                                contestAdapterKt?.loadMoreEnd(true)
                            }
                        }
                    } else {
                        // A refresh replaces all rows and turns load more back on after any
                        // earlier end. A later page is appended and the footer is marked complete.
                        if (isRefresh) {
                            contestAdapterKt?.data?.clear()
                            contestList?.clear()
                            contestList?.addAll(contests)
                            contestAdapterKt?.setNewData(contests)
                            contestAdapterKt?.setEnableLoadMore(true)
                        } else {
                            contestAdapterKt?.addData(contests)
                            contestAdapterKt?.loadMoreComplete()
                        }
                        if (baseResponse != null) {
                            if (baseResponse!!.hasPage()) {
                                // A nextPage of 0 marks the last page. For example, nextPage 0
                                // ends the footer, while nextPage 3 leaves it open for
                                // onLoadMoreRequested.
                                if (baseResponse!!.page.nextPage == 0L) {
                                    contestAdapterKt?.loadMoreEnd(true)
                                }
                            }
                        }
                    }
                    // Set after any successful parse; this is what first lets onLoadMoreRequested
                    // fetch.
                    loadmore = true
                    loadingData = false
                    // The empty state follows contestList and uses the my-contests message for
                    // both contest types.
                    if (contestList.isNullOrEmpty())
                        emptyViewVisibility(
                            true,
                            getString(R.string.msg_empty_my_contest)
                        )
                    else {
                        // The guide starts half a second later so the rows can be laid out first.
                        // displayPublicContestHelp then waits another 100 ms before it looks up
                        // the first row.
                        Handler().postDelayed({
                            displayPublicContestHelp()
                        }, 500)
                        emptyViewVisibility(false, "")
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                Utils.hideProgress(dialog)
            }
        })
    }

    /**
     * A next page is asked for only after a first response, and only when the last response has
     * page data with a next page. That response's page number and datetime are sent back.
     * Otherwise, once data has loaded, the footer is ended so it stops asking.
     */
    override fun onLoadMoreRequested() {
        if (!loadingData && loadmore && baseResponse != null && baseResponse!!.hasPage() && baseResponse!!.page.hasNextPage()) {
            getMatchContestList(
                baseResponse!!.page.nextPage,
                baseResponse!!.page.datetime,
                false
            )
            return
        }
        if (loadmore) contestAdapterKt?.let { contestAdapterKt?.loadMoreEnd(true) }
    }

    override fun onStop() {
        super.onStop()
        // Cancels any pending list call when the fragment stops, using the tag given to enqueue.
        ApiCallManager.cancelCall("getMatchContestList")
    }

    /**
     * First guide step. It runs after each non-empty load but goes straight to the private step
     * once the public flag is set.
     */
    fun displayPublicContestHelp() {
        val dataManager = PreferenceUtil.getInstance(
            activity,
            AppConstants.APP_PREF
        )

        // Once the public contest guide has been seen, move on to the private contest guide
        if (dataManager.getBoolean(
                "pref_key_public_contest_help",
                false
            )
        ) {
            displayPrivateContestHelp()
            return
        }

        try {
            // The first row's view is the anchor. If that row is not on screen after the delay,
            // the step is skipped for this load.
            Handler().postDelayed({
                if (!isAdded) {
                    return@postDelayed
                }
                if (recyclerView.layoutManager != null) {
                    if (recyclerView.layoutManager?.findViewByPosition(0) != null) {
                        showPublicContestHelp(recyclerView.layoutManager?.findViewByPosition(0))
                    }
                }
            }, 100L)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The flag is set before the anchor is checked, so a null anchor still counts as seen.
     */
    private fun showPublicContestHelp(anchorView: View?) {
        val dataManager = PreferenceUtil.getInstance(activity, AppConstants.APP_PREF)
        dataManager.putBoolean("pref_key_public_contest_help", true)

        if (anchorView == null)
            return

        // Tapping the language option changes the guide language and shows this step again.
        // Tapping the anchor row moves on to the private step; the overlay or skip just close it.
        val showCaseListener = object : ShowcaseListener {
            override fun onViewClick(id: Int, view: View?) {
                if (id == R.id.tvShowCaseLanguage) {
                    Utils.setAppGuideLanguage(activity)
                    hideShowCase()
                    showPublicContestHelp(anchorView)
                } else if (id == anchorView.id) {
                    hideShowCase()
                    displayPrivateContestHelp()
                } else if (id == R.id.overlay) {
                    hideShowCase()
                } else if (id == R.id.btnSkip) {
                    hideShowCase()
                }
            }
        }

        // Closes any guide already on screen so two never overlap.
        if (showcaseViewBuilder != null) hideShowCase()

        if (activity == null)
            return

        showcaseViewBuilder = ShowcaseViewBuilder(activity, anchorView)
        // This step uses a margin of -4 dp; the header step uses +4 dp.
        showcaseViewBuilder?.setShowcaseShape(ShowcaseViewBuilder.SHAPE_RECTANGLE)
            ?.setTitle(Utils.getLocaleString(activity, R.string.public_contests_title))
            ?.setDescription(Utils.getLocaleString(activity, R.string.public_contests_help))
            ?.setLanguage(Utils.getLocaleString(activity, R.string.guide_language))
            ?.addClickListenerOnView(R.id.tvShowCaseLanguage, showCaseListener)
            ?.setHideOnTargetClick(anchorView.id, showCaseListener)
            ?.setShowcaseMargin(Utils.convertDp2Pixels(activity!!, -4))
        showcaseViewBuilder?.show()
    }

    /**
     * Second guide step. It is shown only once, is anchored on the header and needs the header to
     * be visible, so my-contest lists never get it.
     */
    fun displayPrivateContestHelp() {
        val dataManager = PreferenceUtil.getInstance(activity, AppConstants.APP_PREF)
        if (dataManager.getBoolean(
                "pref_key_private_contest_help",
                false
            )
        ) {
            return
        }

        try {
            Handler().postDelayed({
                if (!isAdded) {
                    return@postDelayed
                }
                if (lnrHeader != null) {
                    if (lnrHeader.visibility == View.VISIBLE) {
                        showPrivateContestHelp(lnrHeader)
                    }
                }
            }, 100L)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Follows the same flow as the public step, except that tapping the anchor only closes the
     * guide, which ends it.
     */
    private fun showPrivateContestHelp(anchorView: View?) {
        val dataManager = PreferenceUtil.getInstance(activity, AppConstants.APP_PREF)
        dataManager.putBoolean("pref_key_private_contest_help", true)

        if (anchorView == null)
            return

        val showCaseListener = object : ShowcaseListener {
            override fun onViewClick(id: Int, view: View?) {
                if (id == R.id.tvShowCaseLanguage) {
                    Utils.setAppGuideLanguage(activity)
                    hideShowCase()
                    showPrivateContestHelp(anchorView)
                } else if (id == anchorView.id) {
                    hideShowCase()
                } else if (id == R.id.overlay) {
                    hideShowCase()
                } else if (id == R.id.btnSkip) {
                    hideShowCase()
                }
            }
        }

        if (showcaseViewBuilder != null) hideShowCase()

        if (activity == null)
            return

        showcaseViewBuilder = ShowcaseViewBuilder(activity, anchorView)
        showcaseViewBuilder?.setShowcaseShape(ShowcaseViewBuilder.SHAPE_RECTANGLE)
            ?.setTitle(Utils.getLocaleString(activity, R.string.private_contests_title))
            ?.setDescription(Utils.getLocaleString(activity, R.string.private_contests_help))
            ?.setLanguage(Utils.getLocaleString(activity, R.string.guide_language))
            ?.addClickListenerOnView(R.id.tvShowCaseLanguage, showCaseListener)
            ?.setHideOnTargetClick(anchorView.id, showCaseListener)
            ?.setShowcaseMargin(Utils.convertDp2Pixels(activity, 4))
        showcaseViewBuilder?.show()
    }

    /**
     * Hides the current guide but keeps the builder; the next step replaces it.
     */
    fun hideShowCase() {
        if (showcaseViewBuilder != null) {
            showcaseViewBuilder!!.hide()
        }
    }

    /**
     * Switches between the empty view and the list. The Join now button shows only when the
     * lowercased matchType equals "2", so a null matchType hides it. The description line is
     * always hidden.
     */
    fun emptyViewVisibility(isShow: Boolean, msg: String) {
        if (isShow) {
            viewEmpty.visibility = View.VISIBLE
            lnrMainData.visibility = View.GONE
            ivEmptyViewImage?.visibility = View.VISIBLE
            ivEmptyViewImage?.setImageResource(R.drawable.my_contests_blank_state_graphic)
            btnEmptyViewPrimaryAction.visibility =
                if ((activity as ActivityMatchContestKt).matchInfo?.matchType?.lowercase(Locale.getDefault())
                        .equals("2")
                ) View.VISIBLE else View.GONE
            btnEmptyViewPrimaryAction.text = getString(R.string.join_now)
            tvEmptyViewTitle.text = msg
            tvEmptyViewDescription.visibility = View.GONE
        } else {
            viewEmpty.visibility = View.GONE
            lnrMainData.visibility = View.VISIBLE
        }
    }

    companion object {
        /**
         * contestType is kept in the arguments too, so a fragment the system rebuilds lists the
         * same contests.
         */
        fun newInstance(contestType: String): ContestsFragmentKt {
            val frag = ContestsFragmentKt()
            frag.contestType = contestType
            frag.arguments = Bundle().apply { putString("contestType", contestType) }
            return frag
        }
    }
}
