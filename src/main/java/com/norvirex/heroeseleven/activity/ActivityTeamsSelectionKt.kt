/*
 * Lists the user's teams for one match and contest, lets the user pick one or several, and returns
 * the picks to the calling screen. onCreate reads the match and contest from the launching intent,
 * wires the clicks, then loads the first page through getMyTeamList. Later pages come through
 * onLoadMoreRequested, using the paging data kept in baseResponse. Selection lives in two places:
 * the isSelected flag of each TeamData in myTeamsList, which the adapter draws, and selectedTeams,
 * which the primary button returns. onAddRemoveTeam keeps the two in step.
 */
package com.norvirex.heroeseleven.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.norvirex.android.showcase.ShowcaseListener
import com.norvirex.android.showcase.ShowcaseViewBuilder
import com.norvirex.heroeseleven.BaseActivity
import com.norvirex.heroeseleven.NorviRex
import com.norvirex.heroeseleven.R
import com.norvirex.heroeseleven.adapter.MyTeamsAdapterKt
import com.norvirex.heroeseleven.api.ApiCallManager
import com.norvirex.heroeseleven.api.CallbackAdapter
import com.norvirex.heroeseleven.api.response.BaseResponse
import com.norvirex.heroeseleven.api.response.ErrorResponse
import com.norvirex.heroeseleven.model.ContestData
import com.norvirex.heroeseleven.model.MatchInfo
import com.norvirex.heroeseleven.model.TeamData
import com.norvirex.heroeseleven.util.AppConstants
import com.norvirex.heroeseleven.util.PreferenceUtil
import com.norvirex.heroeseleven.util.Utils
import com.norvirex.heroeseleven.util.changeActivityForResultWithSlide
import com.norvirex.heroeseleven.util.changeActivityFromBottomToUp
import com.norvirex.heroeseleven.util.finishActivityWithSlide
import com.norvirex.heroeseleven.util.showBottomErrorBar
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.orhanobut.logger.Logger
import kotlinx.android.synthetic.main.activity_select_team_list.*
import java.io.Serializable
import org.json.JSONException

/**
 * The refresh listener is registered in initData, but the swipe layout is disabled there, so pull
 * gestures reach onRefresh only if something enables the layout again.
 */
class ActivityTeamsSelectionKt : BaseActivity(), BaseQuickAdapter.RequestLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Stays null until the first successful response; getMyTeamList uses that null to decide
     * whether to build the adapter or update the existing one.
     */
    var myTeamsAdapterKt: MyTeamsAdapterKt? = null

    /**
     * Request code for the create-team screen, matched again in onActivityResult.
     */
    private val REQUEST_CREATE_TEAM = 1
    var matchInfo: MatchInfo? = null
    var contestData: ContestData? = null
    /**
     * Backing list handed to the adapter, so flag changes on its items show up after
     * notifyDataSetChanged.
     */
    var myTeamsList: ArrayList<TeamData>? = ArrayList()

    /**
     * Returned under "teamSelection"; contains and remove compare entries with TeamData equality.
     */
    var selectedTeams: ArrayList<TeamData> = ArrayList()
    private var loadingData = false
    /**
     * Set true after the first successful response; until then onLoadMoreRequested does nothing.
     */
    private var loadmore = false
    /**
     * Latest response, kept for its paging fields (hasPage, nextPage, datetime).
     */
    private var baseResponse: BaseResponse? = null

    var itemSetting: View? = null
    /**
     * Kept so that a new showcase first hides the previous one.
     */
    var showcaseViewBuilder: ShowcaseViewBuilder? = null


    /**
     * The layout must be set before initData touches its views, and initData must fill matchInfo
     * and contestData before initAPIData sends their ids.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_team_list)
        initData()
        bindWidgetEventHandler()
        initAPIData()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.add_team, menu)
        return true
    }

    private fun bindWidgetEventHandler() {
        btnPrimary.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // With nothing picked, the screen shows an error and stays open instead of
                // returning an empty result.
                if (selectedTeams == null || selectedTeams.isEmpty()) {
                    showBottomErrorBar(this@ActivityTeamsSelectionKt, getString(R.string.please_select_team))
                } else {
                    val intent = Intent()
                    intent.putExtra("teamSelection", selectedTeams)
                    // The cast lets a null contest id still go through the Serializable overload
                    // of putExtra.
                    intent.putExtra("extraContestId", contestData?.matchContestId as Serializable?)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
        })
        recyclerView.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                val teamData = adapter?.data?.get(position) as TeamData?
            }

            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                super.onItemChildClick(adapter, view, position)
                val teamData = adapter?.data?.get(position) as TeamData?
                teamData?.let {
                    // Only two child views react: the check icon toggles the selection, and the
                    // card opens a preview of that team.
                    when (view!!.id) {
                        R.id.imgIsChecked -> {
                            onAddRemoveTeam(position)
                        }

                        R.id.cardView -> {
                            run {
                                val teamPreviewIntent = Intent(this@ActivityTeamsSelectionKt, ActivityTeamPreview::class.java)
                                teamPreviewIntent.putExtra("extraTeamId", it.userTeamId)
                                teamPreviewIntent.putExtra("extraMatchInfo", matchInfo)
                                changeActivityFromBottomToUp(this@ActivityTeamsSelectionKt, teamPreviewIntent, true)
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * Toggles the row at position and mirrors the change into selectedTeams. In multi-entry
     * contests, the free slots are howManyEntries minus totalJoinedTeam. For example, with 5
     * entries and 2 already joined, a fourth tap while 3 are selected shows the limit text and
     * returns before any flag changes. A null howManyEntries never equals the size, so there is
     * then no limit.
     */
    fun onAddRemoveTeam(position: Int) {
        // Single-entry contests keep exactly one team selected
        if (contestData?.isSingleEntry == 1) {
            // Both the list and every flag are cleared first so the earlier pick loses its check;
            // the header then shows the team name instead of a count.
            selectedTeams.clear()
            unselectAllTeams()
            myTeamsList?.get(position)?.isSelected = true
            myTeamsList?.get(position)?.let { selectedTeams.add(it) }
            tvTeamNameNumber.text = myTeamsList?.get(position)?.teamName
        } else {
            // The row's current flag picks the branch: a checked row is removed, an unchecked row
            // is added if the limit allows.
            if (myTeamsList?.get(position)?.isSelected!!) {
                if (selectedTeams.contains(myTeamsList?.get(position))) {
                    selectedTeams.remove(myTeamsList?.get(position))
                }
            } else {
                if (contestData?.howManyEntries?.minus(contestData?.totalJoinedTeam ?: 0) == selectedTeams.size) {
                    showBottomErrorBar(this@ActivityTeamsSelectionKt, tvTeamSelectionLimit.text.toString())
                    return
                } else {
                    if (!selectedTeams.contains(myTeamsList?.get(position))) {
                        selectedTeams.add(myTeamsList?.get(position)!!)
                    }
                }
            }
            // The flag is flipped only after the checks; the limit branch has already returned, so
            // a refused tap leaves it unchanged.
            myTeamsList?.get(position)?.isSelected = !myTeamsList?.get(position)?.isSelected!!
            tvTeamNameNumber.text = selectedTeams.size.toString()
        }
        myTeamsAdapterKt?.notifyDataSetChanged()
    }

    private fun unselectAllTeams() {
        for (i in 0 until myTeamsList!!.size) {
            myTeamsList!![i].isSelected = false
        }
    }

    /**
     * Sets up the toolbar and the disabled swipe layout, reads the extras, and fills the limit and
     * header labels according to the contest type.
     */
    private fun initData() {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        swipeLayout.setOnRefreshListener(this)
        swipeLayout.isEnabled = false
        swipeLayout.setColorSchemeResources(R.color.colorPrimary, R.color.green_background_color, R.color.orange_dark, R.color.blue)

        // Both extras are optional. With no contest, the labels keep their layout text, -1 is sent
        // as the contest id, and onAddRemoveTeam takes the multi-entry path with no limit.
        if ((intent != null) && (intent!!.hasExtra("extraMatchInfo")))
            matchInfo = intent!!.extras?.getParcelable("extraMatchInfo")
        if ((intent != null) && (intent!!.hasExtra("extraContestInfo")))
            contestData = intent!!.extras?.getParcelable("extraContestInfo")

        contestData?.let {
            if (it.isSingleEntry == 1) {
                tvTeamSelectionLimit.text = getString(R.string.you_can_enter_upto_single_team)
                title = getString(R.string.select_team)
                tvJoinWith.text = getString(R.string.join_with)
            } else {
                tvTeamSelectionLimit.text = getString(R.string.you_can_enter_upto_multiple_team,
                    contestData?.howManyEntries.toString())
                title = getString(R.string.select_teams)
                tvJoinWith.text = getString(R.string.no_of_teams)
            }
        }

    }

    override fun onRefresh() {
        getMyTeamList(null, null, true)
    }

    fun initAPIData() {
        getMyTeamList(null, null, true)
    }

    /**
     * Fetches one page of 15 teams; page and datetime are null for the first page. The callback
     * marks teams already in selectedTeams as checked, then builds, replaces or extends the
     * adapter's rows. It updates the paging state and switches between the list and the empty
     * view.
     */
    private fun getMyTeamList(page: Long?, datetime: Long?, isRefresh: Boolean) {
        // The dialog is hidden on the error path and again after the try block, so parse failures
        // do not leave it on screen.
        val dialog = Utils.showProgress(this@ActivityTeamsSelectionKt, true)
        ApiCallManager.enqueue("getMyTeamList",
            NorviRex.apiClient.getMyTeamList(Utils.udid(this@ActivityTeamsSelectionKt),
                NorviRex.getApp().accessToken,
                matchInfo?.matchId ?: -1,
                contestData?.matchContestId ?: -1, page, datetime, 15), object : CallbackAdapter() {
                override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                    // Stops the spinner for both success and error.
                    swipeLayout.isRefreshing = false
                    if (err != null) {
                        Utils.hideProgress(dialog)
                        Logger.d("getMyTeamList err $err")
                        showBottomErrorBar(this@ActivityTeamsSelectionKt, err.message)
                        // Marks any pending load-more as failed before leaving without touching
                        // the rows.
                        myTeamsAdapterKt?.loadMoreFail()
                        return
                    }
                    // Called on every success, but it returns early once its preference flag is
                    // set.
                    displayAddTeamHelp()
                    baseResponse = response
                    try {
                        val json = response?.jsonArray
                        var list = ArrayList<TeamData>()
                        // A null or empty array leaves list empty, which later leads to the empty
                        // view.
                        if (json != null && json.length() > 0) {
                            Logger.d("getMyTeamList $json")
                            list = Gson().fromJson(
                                json.toString(), object : TypeToken<ArrayList<TeamData>>() {}.type
                            )
                        }
                        // Teams already chosen stay checked when a reload brings them as new rows.
                        list.forEach { if (selectedTeams.contains(it)) it.isSelected = true }

                        // The first response builds the adapter around myTeamsList; later ones
                        // either replace the rows (refresh) or append them (next page).
                        if (myTeamsAdapterKt == null) {
                            myTeamsList?.clear()
                            myTeamsList?.addAll(list)

                            myTeamsAdapterKt = this@ActivityTeamsSelectionKt.myTeamsList?.let {
                                MyTeamsAdapterKt(R.layout.raw_team_list_item,
                                    it, "teamSelection")
                            }
                            myTeamsAdapterKt?.setEnableLoadMore(true)
                            recyclerView.adapter = myTeamsAdapterKt
                            myTeamsAdapterKt?.setOnLoadMoreListener(this@ActivityTeamsSelectionKt, recyclerView)

                            // A response without paging data means there is nothing more to load.
                            if ((baseResponse != null) && !baseResponse!!.hasPage()) {
                                myTeamsAdapterKt?.loadMoreEnd(true)
                            }
                        } else {
                            if (isRefresh) {
                                myTeamsAdapterKt?.data?.clear()
                                myTeamsList?.clear()
                                myTeamsList?.addAll(list)
                                myTeamsAdapterKt?.setNewData(myTeamsList)
                                myTeamsAdapterKt?.setEnableLoadMore(true)
                            } else {
                                myTeamsAdapterKt?.addData(list)
                                myTeamsAdapterKt?.loadMoreComplete()
                            }
                            // nextPage of 0 marks the last page, whether this call was a refresh
                            // or an append.
                            if ((baseResponse != null) && baseResponse!!.hasPage() && (baseResponse!!.page.nextPage == 0L)) {
                                myTeamsAdapterKt?.loadMoreEnd(true)
                            }
                        }

                        loadmore = true
                        loadingData = false

                        // Chooses between the list and the empty view according to whether
                        // myTeamsList holds anything.
                        if (myTeamsList.isNullOrEmpty()) {
                            emptyViewVisibility(true, getString(R.string.msg_empty_my_teams))
                        } else {
                            emptyViewVisibility(false, "")
                        }

                    } catch (je: JSONException) {
                        je.printStackTrace()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    Utils.hideProgress(dialog)
                }
            })
    }

    /**
     * Showing the empty view also hides the bottom bar with the primary button; msg is used only
     * when isShow is true.
     */
    private fun emptyViewVisibility(isShow: Boolean, msg: String) {
        if (isShow) {
            viewEmpty.visibility = View.VISIBLE
            lnrMainData.visibility = View.GONE
            ivEmptyViewImage.visibility = View.VISIBLE

            ivEmptyViewImage.setImageResource(R.drawable.my_teams_blank_state_graphic)
            btnEmptyViewPrimaryAction.visibility = View.VISIBLE
            btnEmptyViewPrimaryAction.text = getString(R.string.create_your_team)
            tvEmptyViewTitle.text = msg
            tvEmptyViewDescription.visibility = View.GONE
            layBottom.visibility = View.GONE
        } else {
            viewEmpty.visibility = View.GONE
            lnrMainData.visibility = View.VISIBLE
            layBottom.visibility = View.VISIBLE
        }
    }

    /**
     * Fetches the next page only once the first load is done and the response reports a next page,
     * passing its nextPage and datetime. Otherwise, after that first load, the adapter is told
     * that loading has ended.
     */
    override fun onLoadMoreRequested() {
        if (!loadingData && loadmore) {
            if ((baseResponse != null) && baseResponse!!.hasPage() && baseResponse!!.page.hasNextPage()) {
                getMyTeamList(baseResponse!!.page.nextPage,
                    baseResponse!!.page.datetime, false)
                return
            }
        }

        if (loadmore && (myTeamsAdapterKt != null)) {
            myTeamsAdapterKt!!.loadMoreEnd(true)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The pending list call is cancelled when the screen is destroyed, so its callback cannot
        // touch views after the screen is gone.
        ApiCallManager.cancelCall("getMyTeamList")
    }

    /**
     * A set deadline flag takes precedence over resultCode: the data goes back to this screen's
     * caller unchanged and this screen closes. Otherwise an OK result reloads the list from the
     * first page.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_CREATE_TEAM -> {
                if (checkIsDeadLinePassed(data)) {
                    setResult(Activity.RESULT_OK, data)
                    finish()
                    return
                }
                if (resultCode == Activity.RESULT_OK) {
                    getMyTeamList(null, null, true)
                }
            }
        }
    }

    private fun checkIsDeadLinePassed(data: Intent?): Boolean {
        // True only when the extra exists and holds true; a missing intent or extra counts as not
        // passed.
        return data != null && data.hasExtra("extra_is_deadline_passed") && data.extras!!.getBoolean("extra_is_deadline_passed", false)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
            R.id.action_add_team -> {
                val intent = Intent(this, ActivityCreateTeamKt::class.java)
                intent.putExtra("extraMatchInfo", matchInfo)
                // -1 sends no contest id to the create-team screen.
                intent.putExtra("extraContestId", -1)
                changeActivityForResultWithSlide(this, intent, REQUEST_CREATE_TEAM, true)
            }
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Adds the slide transition after the default back handling.
        finishActivityWithSlide(this)
    }

    /**
     * Shows the add-team guide at most once. The flag is saved right after posting the delayed
     * lookup, so if the menu item view is still null after 600 ms, showAddTeamMenuHelp returns and
     * the guide will not be shown later.
     */
    fun displayAddTeamHelp() {
        if (PreferenceUtil.getInstance(this, AppConstants.APP_PREF).getBoolean("keyAddTeamsHelp", false)) {
            return
        }
        try {
            Handler().postDelayed({
                itemSetting = toolbar.findViewById(R.id.action_add_team)
                showAddTeamMenuHelp(itemSetting)
            }, 600)
            PreferenceUtil.getInstance(this, AppConstants.APP_PREF).putBoolean("keyAddTeamsHelp", true)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Points a rectangular showcase at view. Tapping the language label switches the guide
     * language, hides this showcase and rebuilds it on the same view, so the texts are read again
     * through getLocaleString.
     */
    private fun showAddTeamMenuHelp(view: View?) {
        if (view == null) {
            return
        }

        if (showcaseViewBuilder != null) {
            showcaseViewBuilder!!.hide()
        }
        val showCaseListener: ShowcaseListener = object : ShowcaseListener {
            override fun onViewClick(showCaseId: Int, clickedView: View?) {

                if (showCaseId == R.id.tvShowCaseLanguage) {


                    Utils.setAppGuideLanguage(this@ActivityTeamsSelectionKt)

                    showcaseViewBuilder!!.hide()
                    showAddTeamMenuHelp(view)

                }

            }
        }

        showcaseViewBuilder = ShowcaseViewBuilder(this, view)
        showcaseViewBuilder!!
            .setShowcaseShape(ShowcaseViewBuilder.SHAPE_RECTANGLE)
            .setTitle(Utils.getLocaleString(this, R.string.add_team))
            .setDescription(Utils.getLocaleString(this, R.string.add_teams_help))
            .setLanguage(Utils.getLocaleString(this, R.string.guide_language))
            .setShowcaseMargin(Utils.convertDp2Pixels(this, -4))
            .setHideOnTargetClick(view.id, showCaseListener)
            .addClickListenerOnView(R.id.tvShowCaseLanguage, showCaseListener)


        showcaseViewBuilder!!.show()

    }

}
