/*
 * Shows one player's batting and bowling statistics in a two-page pager, plus a "current form"
 * list of recent matches, and lets the user narrow both through a separate filter screen. onCreate
 * reads the intent extras, applies the default one-inning filter and builds the pager; the pager
 * setup ends in the eight-argument setData, which stores the filter fields and, after a short
 * delay, calls callStatsApi. The stats response is split into four lists by setStateArray, and the
 * batting and bowling lists are handed to the two page fragments. The spinner switches pages and
 * reloads current form through getCurrentForm. The filter badge first loads the filter options,
 * then opens FilterPlayerProfileActivity, whose result rebuilds the comma-joined filter strings
 * and filterCount and reloads both views.
 */
package com.norvirex.heroeseleven.norvirex

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView

import androidx.core.content.ContextCompat

import com.norvirex.android.view.TextView
import com.norvirex.heroeseleven.BaseActivity
import com.norvirex.heroeseleven.NorviRex
import com.norvirex.heroeseleven.R
import com.norvirex.heroeseleven.adapter.CommonPagerAdapter
import com.norvirex.heroeseleven.adapter.MiniProfileStatementsAdapterKt
import com.norvirex.heroeseleven.api.ApiCallManager
import com.norvirex.heroeseleven.api.CallbackAdapter
import com.norvirex.heroeseleven.api.response.BaseResponse
import com.norvirex.heroeseleven.api.response.ErrorResponse
import com.norvirex.heroeseleven.norvirex.adapter.LastMatchesAdapter
import com.norvirex.heroeseleven.model.FilterModel
import com.norvirex.heroeseleven.model.FilterPlayerProfile
import com.norvirex.heroeseleven.model.LastMatch
import com.norvirex.heroeseleven.model.PlayerDataModel
import com.norvirex.heroeseleven.model.StatesModel
import com.norvirex.heroeseleven.model.User
import com.norvirex.heroeseleven.util.Utils
import com.norvirex.heroeseleven.util.finishActivityWithSlide
import com.norvirex.heroeseleven.util.showBottomErrorBar
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.orhanobut.logger.Logger

import java.util.ArrayList
import java.util.HashMap

import kotlinx.android.synthetic.main.fragment_player_stats.*

import org.json.JSONException
import org.json.JSONObject

class PlayerStatsActivityKt : BaseActivity() {
    /**
     * Request code for the filter screen; onActivityResult only acts on results carrying this
     * code.
     */
    val RC_FILTER = 501

    var rootView: View? = null
    /**
     * Cached page fragments, looked up lazily by the no-argument setData; they are reset to null
     * before each stats call so the next response is pushed to the fragments again.
     */
    var frgBatList: StatesListFragment? = null
    var frgBowlList: StatesListFragment? = null
    var statesPagerAdapter: CommonPagerAdapter? = null

    /**
     * Filled by setStateArray from the "statistics" object; only the batting and bowling lists are
     * passed on to fragments here.
     */
    private val stateListBat = ArrayList<StatesModel>()
    private val stateListBowl = ArrayList<StatesModel>()
    private val stateListField = ArrayList<StatesModel>()
    private val stateListCaptain = ArrayList<StatesModel>()

    /**
     * Current filter values sent unchanged to the stats and current-form requests; null means no
     * filter for that field, and multi-value filters are comma-joined ids such as "3,8".
     */
    private var playerId: Int = 0
    private var teamId: String? = null
    private var tournamentId: String? = null
    private var ballType: String? = null
    private var matchInning: String? = null
    private var overs: String? = null
    private var year: String? = null
    var playerDataModel: PlayerDataModel? = null


    /**
     * Filter options loaded from the server; while non-empty, the badge opens the filter screen
     * directly instead of requesting them again.
     */
    private val filterData = ArrayList<FilterPlayerProfile>()
    private val filterMap = HashMap<Int, String>()
    /**
     * When both are null every filter row is kept; otherwise only rows whose association ids match
     * are kept, and their tournaments are added to tournamentId.
     */
    var associationYearId: String? = null
    var associationId: String? = null
    var user: User? = null
    var matchInnings = ArrayList<FilterModel>()
    /**
     * Number of checked filter values, shown on the toolbar badge; it starts at 1 for the default
     * inning filter.
     */
    private var filterCount: Int = 0
    var ballTypes = ArrayList<FilterModel>()
    var teams = ArrayList<FilterModel>()
    var tournaments = ArrayList<FilterModel>()
    var oversList = ArrayList<FilterModel>()
    var years = ArrayList<FilterModel>()
    private var txtViewCount: TextView? = null
    /**
     * Backing list for the current-form adapter; each successful response replaces its whole
     * contents.
     */
    private val currentFormList = ArrayList<LastMatch>()
    private var currentFormAdapter: LastMatchesAdapter? = null
    private var baseResponse: BaseResponse? = null

    private var loadingData: Boolean = false
    /**
     * When true, the next getCurrentForm skips showing the progress bar; it is set after a failed
     * current-form call.
     */
    private var loadmore: Boolean = false

    /**
     * Passed to StatesListFragment.newInstance; only BATTING and BOWLING pages are created in this
     * screen.
     */
    enum class StateType {
        BATTING, BOWLING, FIELDING, CAPTAIN
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_player_stats)
        tabLayout.setBackgroundColor(resources.getColor(R.color.transparent))
        // The tab strip stays hidden; the spinner selects the page instead, since paging by swipe
        // is turned off in initStatsViewPager.
        tabLayout.visibility = View.GONE
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        // Without this extra playerId stays 0, and that value is sent in every request.
        if (intent.hasExtra("extraPlayerId")) {
            playerId = intent.getIntExtra("extraPlayerId", 0)
        }

        if (intent.hasExtra("extraPlayerName")) {
            title = intent.getStringExtra("extraPlayerName")
        }

        if (intent.hasExtra("extraPlayerData")) {
            // The cast accepts a missing extra as null but throws ClassCastException if the extra
            // holds another type.
            playerDataModel = intent.extras?.get("extraPlayerData") as PlayerDataModel?
            setPlayerInfo()
        }
        // Must run before initStatsViewPager, because that method passes matchInning and
        // filterCount into setData, which starts the first stats request; reversing them would
        // send a null inning and a count of 0.
        setDefaultFilter()
        initStatsViewPager()

        bindWidgetEventHandler()

    }

    /**
     * Preselects inning "1" and marks its FilterModel checked, so the filter screen opens with
     * that option ticked and the badge reads 1.
     */
    private fun setDefaultFilter() {
        matchInning = "1"
        filterCount = 1
        matchInnings.add(FilterModel("1", getString(R.string.one_inning), true))
        matchInnings.add(FilterModel("2", getString(R.string.two_inning), false))
    }

    private fun bindWidgetEventHandler() {

        spinnerFilter.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Position 0 is the batting page and position 1 the bowling page, matching the
                // pager order; the matching form header is shown and current form reloads from the
                // start.
                viewPager.currentItem = position
                lnrBattingFormHeader.visibility = if (spinnerFilter.selectedItemPosition == 0) View.VISIBLE else View.GONE
                lnrBowlingFormHeader.visibility = if (spinnerFilter.selectedItemPosition == 1) View.VISIBLE else View.GONE
                getCurrentForm(null, null, true)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        })
    }

    private fun setPlayerInfo() {
        if (playerDataModel != null) {
            tvPlayerName.text = playerDataModel!!.playerName
            tvTeamName.text = playerDataModel!!.teamName
            tvPlayerRole.text = playerDataModel!!.playingRole
            // The role label is hidden when the role is null or empty, so no blank row is left.
            tvPlayerRole.visibility = if (playerDataModel!!.playingRole.isNullOrEmpty()) View.GONE else View.VISIBLE

            // A non-empty photo URL is loaded through Utils; otherwise the default profile
            // drawable is shown.
            if (playerDataModel!!.photo.isNullOrEmpty().not())
                Utils.setImageFromUrl(this, playerDataModel!!.photo, imgPlayerIcon, true, true, -1, false, null, "m", "fantasy_player_profile/")
            else
                imgPlayerIcon.setImageResource(R.drawable.profile_default)

            if (!playerDataModel!!.statements.isNullOrEmpty())
                MiniProfileStatementsAdapterKt(R.layout.raw_statements, playerDataModel!!.statements!!)

        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        // The up arrow is routed through onBackPressed so it gets the same slide-out transition as
        // the back key.
        if (id == android.R.id.home) {
            onBackPressed()
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Applies the slide-out transition after the default back handling has run.
        finishActivityWithSlide(this)
    }

    @SuppressLint("InvalidateOptionsMenu", "ClickableViewAccessibility")
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_filter, menu)
        val item = menu.findItem(R.id.action_filter)

        item.isVisible = true

        val filterItem = menu.findItem(R.id.action_filter)
        // The filter item's action view is the badge layout holding the count text.
        val badgeLayout = filterItem.actionView
        txtViewCount = badgeLayout.findViewById<View>(R.id.txtCount) as TextView
        // The badge is refreshed from filterCount every time the menu is rebuilt, which
        // invalidateOptionsMenu triggers.
        updateFilterCount(filterCount)
        badgeLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // First tap with no options loaded fetches them; getPlayerFilterData then opens
                // the filter screen itself.
                if (filterData.size > 0)
                    onFilterActivity()
                else
                    getPlayerFilterData()
            }
        })
        return true
    }

    /**
     * Passes the option lists with their current check states; the filter screen returns them
     * under the same keys, which onActivityResult reads back.
     */
    fun onFilterActivity() {
        val filterActivity = Intent(this, FilterPlayerProfileActivity::class.java)
        filterActivity.putExtra("filterMap", filterMap)
        filterActivity.putExtra("playerId", playerId)
        filterActivity.putExtra("title", "Stats")
        filterActivity.putExtra("tournaments", tournaments)
        filterActivity.putExtra("teams", teams)
        filterActivity.putExtra("ball_type", ballTypes)
        filterActivity.putExtra("match_inning", matchInnings)
        filterActivity.putExtra("overs", oversList)
        filterActivity.putExtra("year", years)
        filterActivity.putParcelableArrayListExtra("filter_data", filterData)
        filterActivity.putExtra("is_player_profile", true)
        startActivityForResult(filterActivity, RC_FILTER)
        overridePendingTransition(R.anim.activity_in, R.anim.activity_out)
    }

    /**
     * Loads filter options behind a progress dialog; on error it shows the message and returns
     * with filterData empty, so the next badge tap tries again.
     */
    fun getPlayerFilterData() {

        val progressDialog = Utils.showProgress(this, true) //show progress dialog

        val playerFilterReq = NorviRex.norviRexApiClient.getPlayerFilter(
            Utils.udid(this),
            null,
            playerId
        )
        ApiCallManager.enqueue("player_filter_data", playerFilterReq, object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                Utils.hideProgress(progressDialog) //hide progress dialog if showing

                if (err != null) {
                    Logger.d("err $err")
                    showBottomErrorBar(
                        this@PlayerStatsActivityKt,
                        err.message
                    )
                    return
                }

                try {
                    val data = response?.jsonArray
                    Logger.d("", "onApiResponse: $data")
                    // filterData is rebuilt from scratch on each successful response.
                    filterData.clear()
                    if (data != null) {
                        for (i in 0 until data.length()) {
                            var rowAssociationId = data.getJSONObject(i).optString("association_id")
                            var rowAssociationYearId = data.getJSONObject(i).optString("association_year_id")

                            // With no association ids set, every row is kept as is, without
                            // changing tournamentId or filterCount.
                            if ((associationYearId == null && associationId == null) || (rowAssociationId == null && rowAssociationYearId == null)
                            ) {
                                val player = FilterPlayerProfile(data.getJSONObject(i))
                                filterData.add(player)
                            } else if (rowAssociationId.equals(associationId, true) && rowAssociationYearId.equals(
                                    associationYearId,
                                    true
                                )
                            ) {
                                val player = FilterPlayerProfile(data.getJSONObject(i))
                                // Each newly seen tournament of a matching row is appended and
                                // counted; e.g. tournamentId null, then rows for tournaments 12
                                // and 15 give "12,15" and raise filterCount by 2.
                                if (Utils.isEmptyString(tournamentId)) {
                                    filterCount++
                                    tournamentId = player.tournamentId
                                } else if (!tournamentId!!.contains(player.tournamentId)) {
                                    filterCount++
                                    tournamentId = tournamentId.plus("," + player.tournamentId)
                                }
                                filterData.add(player)
                            }
                        }
                    }

                    // Rebuilds the menu so the badge shows the updated count, then opens the
                    // filter screen.
                    invalidateOptionsMenu()
                    onFilterActivity()

                } catch (e: JSONException) {
                    // A malformed row stops parsing, and the filter screen is not opened.
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * Does nothing before the menu exists; onCreateOptionsMenu applies filterCount later. A count
     * of 0 hides the badge, any other value shows the number.
     */
    fun updateFilterCount(filterCount: Int) {
        if (txtViewCount != null) {
            this@PlayerStatsActivityKt.runOnUiThread({
                if (filterCount == 0) {
                    if (txtViewCount != null)
                        txtViewCount!!.visibility = View.GONE
                } else {
                    if (txtViewCount != null)
                        txtViewCount!!.visibility = View.VISIBLE
                    if (txtViewCount != null)
                        txtViewCount!!.text = filterCount.toString()
                }
            })
        }
    }

    /**
     * Runs only while both batting and bowling lists are empty; callStatsApi clears all four lists
     * just before calling it, so each stats response passes. An entry that fails to parse is
     * skipped on its own without dropping the rest.
     */
    private fun setStateArray(jsonObjectStates: JSONObject?) {
        if (stateListBat.isEmpty() && stateListBowl.isEmpty()) {
            stateListBat.clear()
            stateListBowl.clear()
            stateListField.clear()
            stateListCaptain.clear()
            frgBatList = null
            frgBowlList = null
            val jsonArrayBat = jsonObjectStates?.optJSONArray("batting")
            val jsonArrayBowl = jsonObjectStates?.optJSONArray("bowling")
            val jsonArrayField = jsonObjectStates?.optJSONArray("fielding")
            val jsonArrayCaptain = jsonObjectStates?.optJSONArray("captain")

            // A missing statistics object or array leaves its list empty.
            for (i in 0 until (jsonArrayBat?.length() ?: 0)) {
                try {
                    val state = StatesModel(jsonArrayBat!!.getJSONObject(i))
                    stateListBat.add(state)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }

            for (i in 0 until (jsonArrayBowl?.length() ?: 0)) {
                try {
                    val state = StatesModel(jsonArrayBowl!!.getJSONObject(i))
                    stateListBowl.add(state)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }

            for (i in 0 until (jsonArrayField?.length() ?: 0)) {
                try {
                    val state = StatesModel(jsonArrayField!!.getJSONObject(i))
                    stateListField.add(state)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }

            if (jsonArrayCaptain != null) {
                for (i in 0 until jsonArrayCaptain.length()) {
                    try {
                        val state = StatesModel(jsonArrayCaptain.getJSONObject(i))
                        stateListCaptain.add(state)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }

            // Showing the pager marks the stats as loaded; onRestart uses this visibility to
            // decide whether to request them again.
            viewPager.visibility = View.VISIBLE
            progressBar!!.visibility = View.GONE
            // Pushes the new lists to the page fragments.
            setData()
        }
    }


    override fun onStop() {
        // Cancels the stats and filter-option calls by their enqueue tags.
        ApiCallManager.cancelCall("get_player_stat")
        ApiCallManager.cancelCall("player_filter_data")
        super.onStop()
    }

    /** A stats call that onStop cancelled before it answered is made again when the user returns. */
    override fun onRestart() {
        super.onRestart()
        if (viewPager.visibility != View.VISIBLE) callStatsApi()
    }

    /**
     * Chooses the batting or bowling current-form endpoint from the spinner position and requests
     * 5 matches; every caller shown passes null paging values with isRefresh true.
     */
    private fun getCurrentForm(lastMatchId: Long?, dateTimeUtc: Long?, isRefresh: Boolean) {
        if (!loadmore) {
            progressBar.visibility = View.VISIBLE
        }
        loadmore = false
        loadingData = true
        val call =
            if (spinnerFilter.selectedItemPosition == 0)
                NorviRex.norviRexApiClient.getBattingInsightsAllCurrentForm(
                    Utils.udid(this),
                    null,
                    playerId, teamId, tournamentId, ballType, matchInning, overs, year, lastMatchId, dateTimeUtc, 5
                )
            else
                NorviRex.norviRexApiClient.getBowlingInsightsAllCurrentForm(
                    Utils.udid(this),
                    null,
                    playerId, teamId, tournamentId, ballType, matchInning, overs, year, lastMatchId, dateTimeUtc, 5
                )

        ApiCallManager.enqueue("getBattingInsightsAllCurrentForm", call, object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                progressBar.visibility = View.GONE
                if (err != null) {
                    // On error only a refresh clears the list and shows the server message in the
                    // empty view; the progress bar is skipped on the next call.
                    loadmore = true
                    loadingData = false

                    if (isRefresh) {
                        emptyViewVisibility(true, err.message)
                        currentFormList.clear()
                        currentFormAdapter?.notifyDataSetChanged()
                    }
                } else {
                    baseResponse = response
                    Logger.d("getBattingInsightsAllCurrentForm JSON $response")
                    try {
                        // Hidden here and shown again below if the parsed list turns out empty.
                        emptyViewVisibility(false, "")
                        val jsonArray = response?.jsonArray
                        val battingList = ArrayList<LastMatch>()
                        val gson = Gson()

                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (i in 0 until jsonArray.length()) {
                                val obj = jsonArray.getJSONObject(i)
                                // Each JSON object is converted to LastMatch by passing its text
                                // through Gson.
                                val match = gson.fromJson(obj.toString(), LastMatch::class.java)
                                battingList.add(match)
                            }
                        }
                        currentFormList.clear()
                        currentFormList.addAll(battingList)
                        // A new adapter is built on every response, using the bowler layout and
                        // flag for position 1 and the batting layout otherwise.
                        currentFormAdapter =
                            if (spinnerFilter.selectedItemPosition == 0)
                                LastMatchesAdapter(
                                    R.layout.raw_last_matches,
                                    currentFormList, false
                                )
                            else
                                LastMatchesAdapter(
                                    R.layout.raw_last_matches_bowler,
                                    currentFormList, true
                                )
                        rvLastMatches.adapter = currentFormAdapter

                        if (currentFormList.size == 0)
                            // An empty success shows the fixed "empty current form" text rather
                            // than a server message.
                            emptyViewVisibility(true, getString(R.string.empty_current_form))
                        else
                            emptyViewVisibility(false, "")

                    } catch (e: JSONException) {
                        e.printStackTrace()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        })
    }

    /**
     * Hides the pager and shows progress while loading; on error the pager stays hidden, so
     * onRestart will request the stats again.
     */
    private fun callStatsApi() {
        progressBar!!.visibility = View.VISIBLE
        viewPager!!.visibility = View.GONE
        val call =
            NorviRex.norviRexApiClient.getPlayerStats(
                Utils.udid(this),
                null,
                playerId, teamId, tournamentId, ballType, matchInning, overs, year
            )

        ApiCallManager.enqueue("get_player_stat", call, object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                progressBar!!.visibility = View.GONE
                if (err != null) {
                    Logger.d("err $err")
                    progressBar!!.visibility = View.GONE
                    return
                }
                val jsonObject = response?.jsonObject
                Logger.d("JSON $jsonObject")
                try {
                    // The response is parsed again from its text; a missing "statistics" object
                    // passes null into setStateArray, which then leaves the lists empty.
                    val jsonObject = JSONObject(jsonObject.toString())
                    // Clearing first lets setStateArray pass its both-lists-empty check.
                    stateListBat.clear()
                    stateListBowl.clear()
                    stateListField.clear()
                    stateListCaptain.clear()
                    setStateArray(jsonObject.optJSONObject("statistics"))
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            }
        })
    }

    private fun initStatsViewPager() {
        rvLastMatches.setNestedScrollingEnabled(false)
        statesPagerAdapter = CommonPagerAdapter(supportFragmentManager)
        // Batting goes at index 0 and bowling at index 1; setData fetches fragments by these
        // indexes, and the spinner positions match them.
        statesPagerAdapter?.addFragment(
            StatesListFragment.newInstance(StateType.BATTING),
            getString(R.string.batting)
        )
        statesPagerAdapter?.addFragment(
            StatesListFragment.newInstance(StateType.BOWLING),
            getString(R.string.bowling)
        )

        tabLayout.tabGravity = TabLayout.GRAVITY_CENTER
        tabLayout.tabMode = TabLayout.MODE_FIXED

        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(poTab: TabLayout.Tab) {
                val lLayoutCustomView = poTab.customView
                if (lLayoutCustomView != null) {
                    lLayoutCustomView.setBackgroundResource(R.drawable.round_corner_green_fill)
                    val lTextView = lLayoutCustomView.findViewById(R.id.tvTabText) as TextView
                    lTextView.setTextColor(ContextCompat.getColor(this@PlayerStatsActivityKt, R.color.white))
                    lTextView.setPadding(10, 10, 10, 10)

                }
            }

            override fun onTabUnselected(poTab: TabLayout.Tab) {
                val lLayoutCustomView = poTab.customView
                if (lLayoutCustomView != null) {
                    lLayoutCustomView.setBackgroundResource(R.drawable.round_corner_white_fill)
                    val lTextView = lLayoutCustomView.findViewById(R.id.tvTabText) as TextView
                    lTextView.setTextColor(ContextCompat.getColor(this@PlayerStatsActivityKt, R.color.black_text))
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }

        })
        tabLayout.setupWithViewPager(viewPager)
        viewPager.setAdapter(statesPagerAdapter)
        // Swiping is off, so the page changes only through the spinner.
        viewPager.setPagingEnabled(false)

        // Keeps both pages alive so setData can reach the off-screen fragment too.
        viewPager.setOffscreenPageLimit(statesPagerAdapter!!.count)
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))


        for (i in 0 until tabLayout.tabCount) {
            val lTab = tabLayout.getTabAt(i)
            if (lTab != null) {
                // Each tab gets a custom view from the adapter; the selection listener above
                // restyles it.
                lTab.customView = statesPagerAdapter!!.getTabView(i, this)
            }
        }
        tabLayout.visibility = View.GONE

        // Passes the current fields back into themselves; the real effect is starting the first
        // delayed stats request.
        setData(playerId, teamId, tournamentId, ballType, matchInning, overs, year, filterCount)

    }


    /**
     * Looks up each fragment only while its reference is null, and passes data only when the
     * fragment is attached to an activity.
     */
    private fun setData() {
        if (frgBatList == null) {
            frgBatList = statesPagerAdapter?.getFragment(0) as StatesListFragment?
            if (frgBatList != null && frgBatList?.activity != null) {
                frgBatList?.setData(stateListBat, filterCount, overs, playerId)
            }
        }
        if (frgBowlList == null) {
            frgBowlList = statesPagerAdapter?.getFragment(1) as StatesListFragment?
            if (frgBowlList != null && frgBowlList?.activity != null
            ) {
                frgBowlList?.setData(stateListBowl, filterCount, overs, playerId)
            }
        }
    }

    /**
     * Stores the given filter values, shows the progress bar, and after 400 ms resets the fragment
     * references and starts callStatsApi.
     */
    private fun setData(
        playerId: Int,
        teamId: String?,
        tournamentId: String?,
        ballType: String?,
        matchInning: String?,
        overs: String?,
        year: String?,
        filterCount: Int
    ) {
        this.playerId = playerId
        this.teamId = teamId
        this.tournamentId = tournamentId
        this.ballType = ballType
        this.matchInning = matchInning
        this.overs = overs
        this.year = year
        this.filterCount = filterCount

        tabLayout!!.visibility = View.GONE
        progressBar!!.visibility = View.VISIBLE

        // Handler() binds to the calling thread's looper, the main thread here, so the delayed
        // call runs on the UI thread.
        Handler().postDelayed({
            frgBatList = null
            frgBowlList = null
            callStatsApi()
        }, 400)
    }

    /**
     * false shows the list with the header for the selected mode; true hides the list and headers
     * and shows the mode's blank-state image with msg as the title.
     */
    private fun emptyViewVisibility(isShowEmptyView: Boolean, msg: String) {
        if (!isShowEmptyView) {
            viewCurrentFormEmpty.visibility = View.GONE
            rvLastMatches.visibility = View.VISIBLE
            lnrBattingFormHeader.visibility = if (spinnerFilter.selectedItemPosition == 0) View.VISIBLE else View.GONE
            lnrBowlingFormHeader.visibility = if (spinnerFilter.selectedItemPosition == 1) View.VISIBLE else View.GONE
        } else {
            rvLastMatches.visibility = View.GONE
            lnrBattingFormHeader.visibility = View.GONE
            lnrBowlingFormHeader.visibility = View.GONE
            viewCurrentFormEmpty.visibility = View.VISIBLE
            ivEmptyViewImage.visibility = View.VISIBLE

            if (spinnerFilter.selectedItemPosition == 0)
                ivEmptyViewImage.setImageResource(R.drawable.batting_blank_state_graphic)
            else
                ivEmptyViewImage.setImageResource(R.drawable.bowling_blank_state_graphic)
            tvEmptyViewTitle.text = msg
            tvEmptyViewDescription.visibility = View.GONE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only a successful result from the filter screen with data is handled; each list extra is
        // required and throws if missing.
        if (resultCode == Activity.RESULT_OK && requestCode == RC_FILTER && data != null) {
            // Reset because getFilterIds and getFilterBallType add one per checked entry; e.g. two
            // checked tournaments plus one inning give filterCount 3.
            filterCount = 0
            tournaments = data.getParcelableArrayListExtra("tournaments")!!
            teams = data.getParcelableArrayListExtra("teams")!!
            ballTypes = data.getParcelableArrayListExtra("ball_type")!!
            matchInnings = data.getParcelableArrayListExtra("match_inning")!!
            oversList = data.getParcelableArrayListExtra("overs")!!
            years = data.getParcelableArrayListExtra("year")!!

            tournamentId = getFilterIds(tournaments)
            teamId = getFilterIds(teams)
            ballType = getFilterBallType()
            matchInning = getFilterIds(matchInnings)
            overs = getFilterIds(oversList)
            year = getFilterIds(years)

            if (filterCount > 0)
                updateFilterCount(filterCount)
            else
                updateFilterCount(0)

            // Updates the badge, then reloads both the stats and current form with the new
            // filters.
            invalidateOptionsMenu()
            setData(playerId, teamId, tournamentId, ballType, matchInning, overs, year, filterCount)
            getCurrentForm(null, null, true)
        }
    }

    /**
     * Joins the ids of checked entries with commas and returns null when none is checked; e.g. ids
     * 3 (checked), 5 (unchecked), 8 (checked) give "3,8" and add 2 to filterCount.
     */
    private fun getFilterIds(list: ArrayList<FilterModel>?): String? {
        var id: String? = null
        if (list != null && list!!.size > 0) {
            for (i in 0 until list!!.size) {
                val st = list!!.get(i)
                if (st.isCheck) {
                    filterCount++
                    if (Utils.isEmptyString(id))
                        id = (st.id)
                    else
                        id = id.plus("," + st.id)
                }
            }
        }
        return id
    }

    /**
     * Same joining and counting as getFilterIds, applied to the ballTypes field.
     */
    private fun getFilterBallType(): String? {
        var id: String? = null
        if (ballTypes.size > 0) {
            for (i in 0 until ballTypes.size) {
                val st = ballTypes.get(i)
                if (st.isCheck) {
                    filterCount++
                    if (Utils.isEmptyString(id))
                        id = (st.id)
                    else
                        id = id.plus("," + st.id)
                }
            }
        }
        return id
    }
}
