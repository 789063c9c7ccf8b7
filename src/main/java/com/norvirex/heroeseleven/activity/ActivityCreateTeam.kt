/*
 * Lets the user pick players for a match, one pager tab per role, and tracks the picks, the
 * per-team counts and the remaining credits. initData reads the intent extras and loads data. When
 * editing (teamId > 0), getTeamDetails runs first and then chains to getTeamPlayerList; otherwise
 * only getTeamPlayerList runs. The player-list response fills createTeamData, marks earlier picks
 * and builds the four role fragments. setTabCount then rebuilds the shared selection state from
 * those fragments. A valid selection is sent to the captain screen, and its OK result is passed
 * back to this activity's caller.
 */
package com.norvirex.heroeseleven.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.MenuItem
import android.view.View
import android.view.animation.AnimationUtils

import androidx.fragment.app.Fragment

import com.norvirex.heroeseleven.BaseActivity
import com.norvirex.heroeseleven.NorviRex
import com.norvirex.heroeseleven.R
import com.norvirex.heroeseleven.adapter.CommonPagerAdapter
import com.norvirex.heroeseleven.api.ApiCallManager
import com.norvirex.heroeseleven.api.CallbackAdapter
import com.norvirex.heroeseleven.api.response.BaseResponse
import com.norvirex.heroeseleven.api.response.ErrorResponse
import com.norvirex.heroeseleven.dialog.DeadlinePassedBottomSheetFragmentKt
import com.norvirex.heroeseleven.dialog.ExitTeamBottomSheetFragmentKt
import com.norvirex.heroeseleven.fragment.TeamPlayersFragmentKt
import com.norvirex.heroeseleven.model.CreateTeamData
import com.norvirex.heroeseleven.model.MatchInfo
import com.norvirex.heroeseleven.model.PlayerDataModel
import com.norvirex.heroeseleven.util.PlayerRole
import com.norvirex.heroeseleven.util.Utils
import com.norvirex.heroeseleven.util.changeActivityForResultWithSlide
import com.norvirex.heroeseleven.util.changeActivityFromBottomToUp
import com.norvirex.heroeseleven.util.finishActivityWithSlide
import com.norvirex.heroeseleven.util.getDynamicShow
import com.norvirex.heroeseleven.util.showBottomErrorBar
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.orhanobut.logger.Logger

import kotlinx.android.synthetic.main.activity_create_team.*

import org.json.JSONObject

class ActivityCreateTeamKt : BaseActivity(), TabLayout.OnTabSelectedListener {

    /**
     * Stays null until the player-list response builds the pager, so the validators and
     * setTabCount treat a null adapter as zero tabs.
     */
    private var pagerAdapter: CommonPagerAdapter?= null
    var matchInfo: MatchInfo? = null
    /**
     * Parsed player lists and selection rules from the server; while it is null, the limit checks
     * fall back to 11 players.
     */
    var createTeamData: CreateTeamData? = null
    /**
     * Filled only on the edit path (teamId > 0) and used to re-mark earlier picks and seed the
     * fragments.
     */
    var teamDetails: CreateTeamData? = null
    /**
     * Both per-team counts are recomputed in setTabCount from teamWiseCount and are never changed
     * elsewhere here.
     */
    var teamASelectedPlayerCount = 0
    var teamBSelectedPlayerCount = 0
    private val REQUEST_CREATE_TEAM = 1
    /**
     * Rebuilt from scratch by setTabCount out of each fragment's own selection; the captain and
     * preview intents, the credit total and the back-press prompt all read it.
     */
    val selectedPlayerList = ArrayList<PlayerDataModel>()
    /**
     * Both stay -1 when the matching extra is missing; a teamId above 0 switches initData to the
     * edit path.
     */
    var contestId = -1
    var teamId = -1
    /**
     * Keys are team ids as strings, for example {"12": 4, "30": 3}, so lookups must also use
     * toString().
     */
    var teamWiseCount: Map<String, Int> = HashMap()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_team)
        initData()
        bindWidgetEventHandler()
    }

    private fun bindWidgetEventHandler() {
        btnPrimary.setOnClickListener {
            // validateMinimumPlayer runs first and may switch the visible tab, and the && means
            // the total-count error appears only once every role minimum is met.
            if (validateMinimumPlayer() && validatePlayerCount()) {
                val intent = Intent(this@ActivityCreateTeamKt, ActivityCaptainVCSelectionKt::class.java)
                intent.putParcelableArrayListExtra("extraPlayerList", selectedPlayerList)
                intent.putExtra("extraMatchInfo", matchInfo)
                intent.putExtra("extraTeamId", teamId)
                intent.putExtra("extraContestId", contestId)

                // Using REQUEST_CREATE_TEAM lets onActivityResult recognise the captain screen's
                // reply and finish this screen with it.
                changeActivityForResultWithSlide(this@ActivityCreateTeamKt, intent, REQUEST_CREATE_TEAM, true)
            }
        }

        btnSecondary.setOnClickListener {
            if (validatePlayersForPreview()) {
                val bundle = Bundle()
                bundle.putParcelableArrayList("extraPlayerList", selectedPlayerList)
                changeActivityFromBottomToUp(this@ActivityCreateTeamKt, ActivityTeamPreview::class.java, bundle, true)
            }

        }

        // When the countdown to match start reaches zero, the blocking deadline dialog is shown.
        tvCountDownView.setOnCountdownEndListener {
            showDeadLinePassedDialog()
        }
    }

    fun showDeadLinePassedDialog() {
        val deadlinePassedBottomSheetFragment = DeadlinePassedBottomSheetFragmentKt.newInstance()
        // Not cancelable, so the user cannot dismiss it and keep editing after the deadline.
        deadlinePassedBottomSheetFragment.isCancelable = false
        deadlinePassedBottomSheetFragment.show(supportFragmentManager, deadlinePassedBottomSheetFragment.tag)
    }

    private fun validatePlayerCount(): Boolean {
        // Requires exactly the limit. For example, with a limit of 11 and 9 picks, the error text
        // gets "2" and "players"; with 10 picks it gets "1" and "player".
        val playerCount = createTeamData?.createTeamConfig?.playerSelectionLimit ?: 11

        if (selectedPlayerList.size != playerCount) {
            showBottomErrorBar(this, getString(R.string.error_select_more_player,(playerCount - selectedPlayerList.size).toString(), if ((playerCount - selectedPlayerList.size) > 1) "players" else "player"))
            return false
        }

        return true
    }

    private fun validatePlayersForPreview(): Boolean {
        // Preview needs only one picked player, not a complete team.
        if (selectedPlayerList.size == 0) {
            showBottomErrorBar(this, getString(R.string.error_min_player_minimum))
            return false
        }

        return true
    }

    private fun validateMinimumPlayer(): Boolean {
        // The visible tab is checked first, so its error shows without changing pages. Then every
        // tab is scanned, and the pager jumps to the first one that fails. A null fragment passes,
        // because null == false is false.
        val fragment = pagerAdapter?.getFragment(viewPager.currentItem) as TeamPlayersFragmentKt?
        if (fragment?.validateMinimumSelection() == false) {
            return false
        } else {
            for (i in 0 until (pagerAdapter?.count ?: 0)) {
                val frg = pagerAdapter?.getFragment(i) as TeamPlayersFragmentKt?
                if (frg?.validateMinimumSelection() == false) {
                    viewPager.currentItem = i
                    return false
                }
            }
        }

        return true
    }

    private fun getTeamPlayerList() {

        // The progress dialog is hidden on every response path below; missing match fields are
        // sent as -1.
        val dialog = Utils.showProgress(this, true)
        ApiCallManager.enqueue("getTeamPlayerList", NorviRex.apiClient.getTeamPlayerList(Utils.udid(this),
                NorviRex.getApp().accessToken, matchInfo?.tournamentId
                ?: -1, matchInfo?.matchId ?: -1, matchInfo?.teamAId
                ?: -1, matchInfo?.teamBId ?: -1), object: CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                // On error the pager is never built, so pagerAdapter stays null and the selection
                // buttons find no tabs.
                if (err != null) {
                    Utils.hideProgress(dialog)
                    Logger.d("getTeamPlayerList err $err")
                    showBottomErrorBar(this@ActivityCreateTeamKt, err.message)
                    return
                }

                val json: JSONObject? = response?.jsonObject
                if (json != null) {
                    Logger.d("getTeamPlayerList $json")
                    val gson = Gson()
                    // The whole JSON object is mapped onto CreateTeamData, replacing any earlier
                    // parse.
                    createTeamData = gson.fromJson(json.toString(), CreateTeamData::class.java)
                    tvMaximumPlayerNote.text = this@ActivityCreateTeamKt.getString(R.string.msg_maximum_player_selection_each_team, createTeamData?.createTeamConfig?.oneTeamMaxPlayer.toString())
                    // Earlier picks must be marked before setUpViewPager, because the fragments
                    // receive these same list objects.
                    if (teamId > 0 && teamDetails != null) {
                        updatePreviousSelection(createTeamData?.playerData?.wkList, teamDetails?.playerData?.wkList)
                        updatePreviousSelection(createTeamData?.playerData?.batsMenList, teamDetails?.playerData?.batsMenList)
                        updatePreviousSelection(createTeamData?.playerData?.arList, teamDetails?.playerData?.arList)
                        updatePreviousSelection(createTeamData?.playerData?.bowlerList, teamDetails?.playerData?.bowlerList)
                    }
                    // Each min/max rule is tagged with its role so that the fragment receiving it
                    // knows which role it limits.
                    createTeamData?.createTeamConfig?.minMaxWK?.type = PlayerRole.WK
                    createTeamData?.createTeamConfig?.minMaxBatsman?.type = PlayerRole.BAT
                    createTeamData?.createTeamConfig?.minMaxAllRounder?.type = PlayerRole.AR
                    createTeamData?.createTeamConfig?.minMaxBowler?.type = PlayerRole.BOW

                    // setUpViewPager already calls setTabCount once, so this second call just
                    // repeats the same refresh.
                    setUpViewPager()
                    setTabCount()
                }
                Utils.hideProgress(dialog)
            }
        })
    }

    /**
     * For each earlier pick, scans the full list and flags the first player with the same
     * playerId; a null or empty list on either side does nothing. The cost is the product of the
     * two list sizes.
     */
    private fun updatePreviousSelection(allPlayerList: ArrayList<PlayerDataModel>?, selectedPlayerList: ArrayList<PlayerDataModel>?) {
        if (allPlayerList != null && allPlayerList.isNotEmpty()) {
            if (selectedPlayerList != null && selectedPlayerList.isNotEmpty()) {
                for (i in selectedPlayerList.indices) {
                    for (j in allPlayerList.indices) {
                        val playerId = selectedPlayerList[i].playerId
                        if (playerId == allPlayerList[j].playerId) {
                            allPlayerList[j].isSelected = true
                            break
                        }
                    }
                }
            }
        }
    }

    private fun getTeamDetails() {
        val dialog = Utils.showProgress(this, true)
        ApiCallManager.enqueue("getTeamDetails", NorviRex.apiClient.getTeamDetails(Utils.udid(this),
                NorviRex.getApp().accessToken, teamId), object: CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                if (err != null) {
                    Utils.hideProgress(dialog)
                    Logger.d("getTeamDetails err $err")
                    showBottomErrorBar(this@ActivityCreateTeamKt, err.message)
                    return
                }

                // A response without a JSON body hides the dialog but loads no player list, so the
                // screen stays empty.
                val json: JSONObject? = response?.jsonObject
                if (json != null) {
                    Logger.d("getTeamDetails $json")
                    val gson = Gson()
                    // Only the team name is used here directly; the parsed player lists are kept
                    // for marking earlier picks and for the fragments.
                    teamDetails = gson.fromJson(json.toString(), CreateTeamData::class.java)
                    title = teamDetails?.teamName
                    // Chains to the player-list call, which shows its own progress dialog; this
                    // one is hidden right after the enqueue.
                    getTeamPlayerList()
                }
                Utils.hideProgress(dialog)
            }
        })
    }

    private fun initData() {
        setSupportActionBar(toolbar)
        if (supportActionBar != null)
            supportActionBar!!.setDisplayShowTitleEnabled(true)

        if (supportActionBar != null)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)

        title = getString(R.string.create_team)
        layBottom.visibility = View.VISIBLE
        btnSecondary.text = getString(R.string.preview)

        // Each extra is read only when present, so missing ones keep the field defaults (null, -1,
        // -1).
        if (intent != null && intent.hasExtra("extraMatchInfo"))
            matchInfo = intent.extras?.getParcelable("extraMatchInfo")

        if (intent != null && intent.hasExtra("extraContestId"))
            contestId = intent.extras?.getInt("extraContestId", 0)!!

        if (intent != null && intent.hasExtra("extraTeamId"))
            teamId = intent.extras?.getInt("extraTeamId", 0)!!

        // Without match info, the header, logos and countdown stay unset, so the deadline dialog
        // can never fire.
        if (matchInfo != null) {
            setMatchDetail()
        }

        // On the edit path, the player list loads only after the team details arrive, so earlier
        // picks can be marked.
        if (teamId > 0) {
            getTeamDetails()
        } else {
            getTeamPlayerList()
        }
    }

    fun setMatchDetail() {
        tvTeamAName.text = matchInfo?.teamAName
        tvTeamAShortName.text = matchInfo?.teamAShortName
        tvTeamBName.text = matchInfo?.teamBName
        tvTeamBShortName.text = matchInfo?.teamBShortName

        // An empty or null logo URL falls back to the default drawable instead of a network load.
        if (matchInfo?.teamALogo != null && matchInfo?.teamALogo!!.isNotEmpty()) {
            Utils.setImageFromUrl(this, matchInfo?.teamALogo, imgTeamALogo, true, true, -1, false, null, "m", "fantasy_team_logo/")
        } else {
            imgTeamALogo.setImageResource(R.drawable.profile_default)
        }

        if (matchInfo?.teamBLogo != null && matchInfo?.teamBLogo!!.isNotEmpty()) {
            Utils.setImageFromUrl(this, matchInfo?.teamBLogo, imgTeamBLogo, true, true, -1, false, null, "m", "fantasy_team_logo/")
        } else {
            imgTeamBLogo.setImageResource(R.drawable.profile_default)
        }

        // Milliseconds from now until the parsed start time; the same difference sets the display
        // format and starts the countdown, whose end triggers the deadline dialog.
        val millisUntilStart = Utils.getDateMilisecFromString(matchInfo?.startDatetime, "yyyy-MM-dd'T'HH:mm:ss") - System.currentTimeMillis()
        tvCountDownView.dynamicShow(getDynamicShow(this, millisUntilStart))
        tvCountDownView.start(Utils.getDateMilisecFromString(matchInfo?.startDatetime, "yyyy-MM-dd'T'HH:mm:ss") - System.currentTimeMillis())
    }

    private fun setUpViewPager() {
        pagerAdapter = CommonPagerAdapter(supportFragmentManager)
        if (pagerAdapter != null) {
            // Each role fragment gets the full role list, the earlier picks for that role (null
            // when not editing) and the role's min/max rule; the tabs are added in the order WK,
            // BAT, AR, BOW.
            val fragment: Fragment = TeamPlayersFragmentKt.newInstance(createTeamData?.playerData?.wkList, teamDetails?.playerData?.wkList, createTeamData?.createTeamConfig?.minMaxWK)
            pagerAdapter?.addFragment(fragment, getString(R.string.wk_count))
        }
        if (pagerAdapter != null) {
            val fragment: Fragment = TeamPlayersFragmentKt.newInstance(createTeamData?.playerData?.batsMenList, teamDetails?.playerData?.batsMenList, createTeamData?.createTeamConfig?.minMaxBatsman)
            pagerAdapter?.addFragment(fragment, getString(R.string.bat_count))
        }

        if (pagerAdapter != null) {
            val fragment: Fragment = TeamPlayersFragmentKt.newInstance(createTeamData?.playerData?.arList, teamDetails?.playerData?.arList, createTeamData?.createTeamConfig?.minMaxAllRounder)
            pagerAdapter?.addFragment(fragment, getString(R.string.ar_count))
        }

        if (pagerAdapter != null) {
            val fragment: Fragment = TeamPlayersFragmentKt.newInstance(createTeamData?.playerData?.bowlerList, teamDetails?.playerData?.bowlerList, createTeamData?.createTeamConfig?.minMaxBowler)
            pagerAdapter?.addFragment(fragment, getString(R.string.bowl_count))
        }
        // The limit equals the page count (four here), so no role page is dropped from memory
        // while the user switches tabs.
        viewPager.offscreenPageLimit = pagerAdapter!!.count
        tabLayout?.setupWithViewPager(viewPager)
        viewPager.adapter = pagerAdapter
        tabLayout.addOnTabSelectedListener(this)
        // Keeps the tab indicator in step with swipes; onTabSelected covers the other direction.
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        // Starts on the first role tab, with a bottom-up entry animation.
        viewPager.currentItem = 0
        val animation = AnimationUtils.loadAnimation(this, R.anim.bottom_up)
        viewPager.startAnimation(animation)
        setTabCount()

        // The help call is posted one second later on the main thread, and only reaches fragment
        // 0.
        showOnPlayerStatsGuide()
    }

    private fun showOnPlayerStatsGuide() {
        Handler().postDelayed({
            val teamPlayersFragment = pagerAdapter?.getFragment(0) as TeamPlayersFragmentKt?
            teamPlayersFragment?.displayMiniProfileHelp()
        }, 1000)
    }

    /**
     * Moves the pager to the tapped tab and rebuilds the options menu; the middle tabs also write
     * debug logs.
     */
    override fun onTabSelected(tab: TabLayout.Tab) {
        viewPager.currentItem = tab.position
        invalidateOptionsMenu()

        if (tab.position > 0 && tab.position != tabLayout.tabCount - 1) {
            Logger.d("Pos " + tab.position)
            Logger.d("count  " + tabLayout.tabCount)
        }
    }

    override fun onTabReselected(tab: TabLayout.Tab) {

    }

    override fun onTabUnselected(tab: TabLayout.Tab) {

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Closes at once only when nothing is picked; otherwise an exit prompt appears and this screen
     * stays open.
     */
    override fun onBackPressed() {
        if (selectedPlayerList.isEmpty()) {
            super.onBackPressed()
            finishActivityWithSlide(this)
        } else {
            val exitBottomSheetFragment = ExitTeamBottomSheetFragmentKt.newInstance()
            exitBottomSheetFragment.show(supportFragmentManager, exitBottomSheetFragment.tag)
        }
    }

    /**
     * Called after data loads and publicly from outside. It clears and refills selectedPlayerList
     * from every fragment, retitles each tab with its count and regroups picks by team. It also
     * refreshes the team counters, the "picked/limit" text, the remaining credit and the stepper.
     */
    fun setTabCount() {
        selectedPlayerList.clear()
        if ((pagerAdapter?.count) != null) {
            for (i in 0 until pagerAdapter!!.count) {
                val fragment = pagerAdapter?.getFragment(i) as TeamPlayersFragmentKt?
                val size = fragment?.selectedPlayerList?.size ?: 0
                setActiveTab(i, size)
                if (fragment?.selectedPlayerList != null)
                    selectedPlayerList.addAll(fragment.selectedPlayerList)
            }

            //for getting count of teamwise
            teamWiseCount = selectedPlayerList.groupingBy { it.teamId.toString() }.eachCount()
            // The counts are looked up by team id string; if matchInfo is null, the key is "null"
            // and the count becomes 0.
            teamASelectedPlayerCount = teamWiseCount[matchInfo?.teamAId.toString()] ?: 0
            teamBSelectedPlayerCount = teamWiseCount[matchInfo?.teamBId.toString()] ?: 0
            tvTeamACount.text = matchInfo?.teamAShortName + " " + teamASelectedPlayerCount.toString()
            tvTeamBCount.text = matchInfo?.teamBShortName + " " + teamBSelectedPlayerCount.toString()

            //set count
            tvPlayerCount.text = selectedPlayerList.size.toString() + "/" + (createTeamData?.createTeamConfig?.playerSelectionLimit ?: 11)
            // Remaining credit is the config credit minus the picks' total. For example, a credit
            // of 100 with picks worth 9, 8.5 and 8 shows 74.5. A missing credit shows "null".
            tvCreditCount.text = ((createTeamData?.createTeamConfig?.credit)?.minus(getTotalCredit())).toString()

            stepper.setStepCount(createTeamData?.createTeamConfig?.playerSelectionLimit ?: 11)
            stepper.setCurrentStep(selectedPlayerList.size)
        }
    }

    /**
     * Checks three rules in order: the per-team cap, the credit budget and the total count; the
     * first one that fails shows its own error. teamWiseCount and selectedPlayerList come from the
     * last setTabCount call. For example, with a cap of 7 and 7 players already from that team,
     * the pick is refused. A missing oneTeamMaxPlayer becomes 0, which refuses every pick.
     */
    fun validateTeamWiseSelectionLimit(playerDataModel: PlayerDataModel?): Boolean {
        if ((teamWiseCount[playerDataModel?.teamId.toString()]
                        ?: 0) < (createTeamData?.createTeamConfig?.oneTeamMaxPlayer ?: 0)) {
            // The candidate is allowed only if it keeps the total within budget. For example, a
            // total of 92 plus a 9-credit player is 101, which is over a budget of 100.
            if ((getTotalCredit() + (playerDataModel?.credits ?: 0.0)) <= (createTeamData?.createTeamConfig?.credit?.toDouble()
                            ?: 0.0)) {
                if (selectedPlayerList.size < (createTeamData?.createTeamConfig?.playerSelectionLimit ?: 11)) {
                    return true
                } else {
                    showBottomErrorBar(this, getString(R.string.error_max_player, createTeamData?.createTeamConfig?.playerSelectionLimit.toString()))
                }
            } else {
                showBottomErrorBar(this, getString(R.string.credit_exceed))
            }
        } else {
            showBottomErrorBar(this, getString(R.string.msg_maximum_player_selection_each_team, createTeamData?.createTeamConfig?.oneTeamMaxPlayer.toString()))
        }

        return false
    }

    private fun getTotalCredit(): Double {
        var totalCredit = 0.0
        for (i in selectedPlayerList.indices) {
            // Throws if any picked player has no credits value.
            totalCredit += (selectedPlayerList[i].credits)!!
        }

        return totalCredit
    }

    //set tab title with the selected player count
    private fun setActiveTab(position: Int, count: Int) {
        // The title comes from the config's role order at the same index. For example, "WK" with 1
        // pick gives "WK(1)"; a missing order leaves just "(1)".
        val tab = tabLayout.getTabAt(position)
        if (tab != null) {
            val roleTitle = createTeamData?.createTeamConfig?.order?.get(position) ?: ""
            tab.text = "$roleTitle($count)"
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK reply to this screen's own request is passed back to the caller, with its
        // data, before this screen finishes.
        if (requestCode == REQUEST_CREATE_TEAM && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, data)
            finish()
        }
    }
}
