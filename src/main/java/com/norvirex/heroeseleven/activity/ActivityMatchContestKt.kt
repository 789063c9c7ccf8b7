/*
 * Shows one match's contest screen. It resolves a match id from the launching intent, loads the
 * match from the API, then fills the header, builds the tabbed pager and, for some match types,
 * starts live MQTT updates. fetchMatchInfo is the hub: each successful response replaces matchInfo
 * and then calls setMatchDetail, setUpViewPager and invalidateOptionsMenu in that order. A
 * non-empty scorecard in the response, and each matching broadcast from the receiver registered in
 * onResume, goes to setMiniScoreCardData. The cached fragment fields decide whether a tab loads
 * its data; results from child screens clear them and fetch again so that tabs reload.
 */
package com.norvirex.heroeseleven.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.norvirex.heroeseleven.BaseActivity
import com.norvirex.heroeseleven.NorviRex
import com.norvirex.heroeseleven.R
import com.norvirex.heroeseleven.SplashActivity
import com.norvirex.heroeseleven.adapter.CommonPagerAdapter
import com.norvirex.heroeseleven.api.ApiCallManager
import com.norvirex.heroeseleven.api.CallbackAdapter
import com.norvirex.heroeseleven.api.response.BaseResponse
import com.norvirex.heroeseleven.api.response.ErrorResponse
import com.norvirex.heroeseleven.dialog.DeadlinePassedBottomSheetFragmentKt
import com.norvirex.heroeseleven.dialog.JoinContestConfirmationDialogKt
import com.norvirex.heroeseleven.dialog.WalletDialogKt
import com.norvirex.heroeseleven.fragment.ContestsFragmentKt
import com.norvirex.heroeseleven.fragment.MyTeamsFragmentKt
import com.norvirex.heroeseleven.fragment.PlayerStatsFragmentKt
import com.norvirex.heroeseleven.model.ContestData
import com.norvirex.heroeseleven.model.MatchInfo
import com.norvirex.heroeseleven.model.MatchInning
import com.norvirex.heroeseleven.model.StreamDetails
import com.norvirex.heroeseleven.model.TeamData
import com.norvirex.heroeseleven.util.Utils
import com.norvirex.heroeseleven.util.changeActivityForResultWithSlide
import com.norvirex.heroeseleven.util.finishActivityWithSlide
import com.norvirex.heroeseleven.util.getDynamicShow
import com.norvirex.heroeseleven.util.showBottomErrorBar
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.orhanobut.logger.Logger
import kotlinx.android.synthetic.main.activity_contests.*
import org.json.JSONException
import org.json.JSONObject

/**
 * Registers itself as its own TabLayout's listener, so selecting a tab both moves the pager and
 * loads that tab's data through initFragment.
 */
class ActivityMatchContestKt : BaseActivity(), TabLayout.OnTabSelectedListener {

    /**
     * Replaced as a whole on each successful fetch. Menu items, the tab set and the create-team
     * button all compare its matchType, lowercased, against the strings "1" to "4".
     */
    var matchInfo: MatchInfo? = null
    /**
     * Starts at -1, meaning no match yet. initData sets it from the match_id extra and then from a
     * parcelled MatchInfo, so the MatchInfo's id wins when both are present.
     */
    var matchId: Int? = -1
    private var adapter: CommonPagerAdapter? = null
    /**
     * Teams picked for joining a contest. They are kept across onActivityResult calls so that
     * REQUEST_ADD_CASH can reopen the confirmation with the same selection after a top-up.
     */
    var selectedTeams: java.util.ArrayList<TeamData>? = java.util.ArrayList<TeamData>()
    /**
     * Each of these four fields is set only once initFragment has asked that fragment to load its
     * data. Null means the next visit to the tab triggers initAPIData, which is why
     * nullAllFragment and some result branches clear them.
     */
    internal var contestsFragmentKt: ContestsFragmentKt? = null
    internal var myContestsFragmentKt: ContestsFragmentKt? = null
    internal var myTeamsFragmentKt: MyTeamsFragmentKt? = null
    internal var playerStatsFragmentKt: PlayerStatsFragmentKt? = null

    /**
     * Holds the match_inning value from the latest mini scorecard.
     */
    private var matchInnings = 0
    /**
     * Stream entries from the latest scorecard that listed any. An absent or empty list leaves the
     * earlier entries in place, and the list size alone decides whether the watch button shows.
     */
    val streamDetails = ArrayList<StreamDetails>()

    /**
     * The layout must be set first because both helpers reach views through synthetic view
     * properties.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contests)
        initData()
        bindWidgetEventHandler()
    }

    private fun bindWidgetEventHandler() {
        appBarLayout.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
                // totalScrollRange is positive, so an offset at or below its negative means fully
                // collapsed. For example, with a range of 300, an offset of -300 shows the title
                // and -299 blanks it.
                if (verticalOffset <= -appBarLayout!!.totalScrollRange) {
                    collapsing_toolbar.title = getString(R.string.contests)
                } else {
                    collapsing_toolbar.title = " "
                }
            }
        })

        btnViewFullScorecard.setOnClickListener {
            // The address is built from the match id and the two team names, and every space in
            // the whole string is turned into a hyphen. The watch button below opens the same
            // address.
            openDefaultAppBrowser("https://scorecard-site.example/scorecard/$matchId/${matchInfo?.teamAName}/${matchInfo?.teamBName}".replace(" ", "-"))
        }
        btnWatchLive.setOnClickListener {
            openDefaultAppBrowser("https://scorecard-site.example/scorecard/$matchId/${matchInfo?.teamAName}/${matchInfo?.teamBName}".replace(" ", "-"))
        }

        // Fires when the countdown started in setMatchDetail for match type "2" runs out.
        tvCountDownView.setOnCountdownEndListener {
            showDeadLinePassedDialog()
        }

        btnPrimary.setOnClickListener {
            val intent = Intent(this, ActivityCreateTeamKt::class.java)
            intent.putExtra("extraMatchInfo", matchInfo)
            // The result comes back as REQUEST_CREATE_TEAM, which reloads the match and moves the
            // pager to index 2.
            changeActivityForResultWithSlide(this, intent, REQUEST_CREATE_TEAM, true)
        }
    }

    /**
     * Not cancellable, so it cannot be dismissed by back or by tapping outside. It is shown both
     * when the countdown ends and when setMatchDetail finds the start time already past.
     */
    fun showDeadLinePassedDialog() {
        DeadlinePassedBottomSheetFragmentKt.newInstance().apply {
            isCancelable = false
            show(supportFragmentManager, tag)
        }
    }

    /**
     * Decides which match to load. A MatchInfo extra supplies the id. Otherwise match_id is used
     * only when it is positive; for example, a match_id of 0 or no extra at all means no fetch, so
     * the header and tabs stay empty.
     */
    private fun initData() {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = getString(R.string.contests)
        if (intent != null && intent.hasExtra("extraMatchInfo")) {
            matchInfo = intent.extras?.getParcelable("extraMatchInfo")
        }
        if (intent != null && intent.hasExtra("match_id")) {
            matchId = intent.extras?.getInt("match_id", -1)
        }
        if (matchInfo != null) {
            matchId = matchInfo?.matchId
            fetchMatchInfo()
        } else if ((matchId ?: -1) > 0) {
            fetchMatchInfo()
        }

        // Created here but only registered in onResume and unregistered in onPause.
        mMessageReceiver = MessageBroadcastReceiver()

    }

    /**
     * The whole body, including super.onResume, sits in one try block, so any exception is only
     * printed. startMqtt runs again only after an earlier start set isMqttStarted.
     */
    override fun onResume() {
        try {
            super.onResume()
            if (mMessageReceiver != null) {
                LocalBroadcastManager.getInstance(this).registerReceiver(
                    mMessageReceiver!!,
                    IntentFilter("intent_filter_mqtt_data")
                )
            }
            if (isMqttStarted) startMqtt()

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sets the flag before posting so that onResume can restart updates. After 2 seconds it either
     * initialises a match connection for this id or, if already connected, subscribes this match's
     * topics. The Handler uses the looper of the calling thread, here the main thread.
     */
    fun startMqtt() {
        isMqttStarted = true
        Handler().postDelayed({
            if (!NorviRex.getApp().isMqttConnected) {
                NorviRex.getApp().initialiseMqtt(NorviRex.MqttType.MATCH, matchId!!, false)
            } else {
                matchId?.let { NorviRex.getApp().subscribeAllTopic(it) }
            }
        }, 2000)
    }

    override fun onPause() {
        try {
            super.onPause()
            // Stopping MQTT here ties live updates to the visible screen; onResume registers the
            // receiver again and starts MQTT again once setMatchDetail has started it.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver!!)
            NorviRex.getApp().disconnectMqtt(false)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * The wallet and share items show only for match type "2". invalidateOptionsMenu after each
     * fetch and tab change re-runs this, so the check sees the loaded matchInfo rather than the
     * null it starts with.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.wallet, menu)
        menu.findItem(R.id.action_wallet).isVisible = matchInfo?.matchType?.lowercase() == "2"
        menu.findItem(R.id.action_share).isVisible = matchInfo?.matchType?.lowercase() == "2"
        return true
    }

    /**
     * Every branch falls through to super, so handled items still return whatever the base class
     * returns.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            android.R.id.home -> onBackPressed()

            R.id.action_wallet -> {
                val walletDialog = WalletDialogKt.newInstance()
                walletDialog?.show(supportFragmentManager, "fragment_alert")
            }
            R.id.action_share -> {
                // The short team names appear twice: unchanged in the "A vs B" label, and with
                // spaces turned into hyphens in the shared address.
                Utils.startShare(this, null, "text/plain", getString(R.string.share_contest), getString(R.string.msg_share_match, "${matchInfo?.teamAShortName} vs ${matchInfo?.teamBShortName}", "https://fantasy-site.example/upcoming-match/${matchInfo?.matchId}/${matchInfo?.teamAShortName?.replace(" ","-")}-vs-${matchInfo?.teamBShortName?.replace(" ","-")}"),false,"","")
            }
            else -> {
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * When this is the task's last activity, the splash screen is started instead of sliding back,
     * and this branch does not finish this activity. In both branches the caller gets RESULT_OK.
     */
    override fun onBackPressed() {
        if (Utils.isLastActivity(this)) {
            val intent = Intent(this, SplashActivity::class.java)
            startActivity(intent)
            setResult(RESULT_OK)
        } else {
            setResult(RESULT_OK)
            finishActivityWithSlide(this)
        }
    }

    /**
     * Shows a progress dialog and hides it on every path. On error only a bottom bar appears, and
     * the earlier matchInfo and tabs stay. On success the order matters: setMatchDetail sets the
     * type-dependent header and may start MQTT, setUpViewPager needs matchInfo for the tab set and
     * counts, and the menu is then rebuilt.
     */
    private fun fetchMatchInfo() {
        val dialog = Utils.showProgress(this, true)

        ApiCallManager.enqueue(
            "getMatchContestDetails", NorviRex.apiClient.getMatchInfo(
                Utils.udid(this),
                NorviRex.getApp().accessToken,
                matchId ?: -1
            ), object : CallbackAdapter() {
                override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                    if (err != null) {
                        Utils.hideProgress(dialog)
                        Logger.d("getMatchInfo err $err")
                        showBottomErrorBar(this@ActivityMatchContestKt, err.message)
                        return
                    }

                    val respObj = response?.getJsonObject()
                    if (respObj != null) {
                        Logger.d("getMatchInfo $respObj")
                        val gson = Gson()
                        matchInfo = gson.fromJson(respObj.toString(), MatchInfo::class.java)
                        setMatchDetail()
                        setUpViewPager()
                        invalidateOptionsMenu()
                        // An empty scorecard object serialises to "{}", so it leaves the mini
                        // scorecard hidden.
                        if (respObj.has("scorecard") && respObj.optJSONObject("scorecard").toString() != "{}")
                            setMiniScoreCardData(respObj.optJSONObject("scorecard")!!)
                    }
                    Utils.hideProgress(dialog)
                }
            })
    }

    /**
     * Builds the tabs only on the first call, so the tab set is fixed by the matchType of the
     * first successful fetch. Order: contests (type "2" only), my contests, my teams, then player
     * stats for types "1", "3" and "4". For example, type "2" gives three tabs at indices 0 to 2,
     * and type "1" gives my contests at 0, my teams at 1 and stats at 2.
     */
    private fun setUpViewPager() {
        if (adapter == null) {
            adapter = CommonPagerAdapter(supportFragmentManager)

            if (matchInfo?.matchType?.lowercase() == "2") {
                //contest fragment
                adapter?.addFragment(
                    ContestsFragmentKt.newInstance("contest"),
                    getString(R.string.contests)
                )
            }
            //my contest
            adapter?.addFragment(
                ContestsFragmentKt.newInstance("my_contest"),
                getString(R.string.my_contests_count, matchInfo?.contest)
            )

            //my team
            adapter?.addFragment(
                MyTeamsFragmentKt.newInstance(matchInfo),
                getString(R.string.my_teams_count, matchInfo?.teams)
            )
            if (matchInfo?.matchType?.lowercase() == "1" || matchInfo?.matchType?.lowercase() == "4" || matchInfo?.matchType?.lowercase() == "3") {
                //player stats
                adapter?.addFragment(PlayerStatsFragmentKt(), getString(R.string.player_stats))
            }

            // Keeping as many offscreen pages as there are tabs means no tab's page is torn down
            // when the user moves away from it.
            viewPager.offscreenPageLimit = adapter?.count ?: 0
            // Tabs are linked before the adapter is assigned. TabLayout watches for the pager's
            // adapter change and builds its tabs when the next line sets it.
            tabLayout.setupWithViewPager(viewPager)
            viewPager.adapter = adapter
            tabLayout.addOnTabSelectedListener(this)

            viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
            viewPager.currentItem = 0
            // The delay gives the pager time to attach its first page before initFragment reaches
            // it and asks it to load; a screen closed meanwhile has no page to load.
            Handler().postDelayed({ if (!isDestroyed) initFragment(0) }, 500)
        } else {
            // refresh the tab titles with the updated counts
            for (i in 0 until adapter!!.count) {
                val fragment = adapter?.getFragment(i)
                if (fragment is ContestsFragmentKt) {
                    // Only the my_contest list carries a count in its title. The contests tab
                    // title is left as it is.
                    if (fragment.contestType == "my_contest") {
                        tabLayout.getTabAt(i)?.text = getString(R.string.my_contests_count, matchInfo?.contest)
                    }
                } else if (fragment is MyTeamsFragmentKt) {
                    tabLayout.getTabAt(i)?.text = getString(R.string.my_teams_count, matchInfo?.teams)
                }
            }
            // Nothing is reloaded for a tab whose cached field is still set. Fresh data reaches a
            // tab only after its field was cleared, as nullAllFragment and some result branches
            // do.
            initFragment(viewPager.currentItem)
        }

    }

    /**
     * Fills the header from matchInfo and picks the status display by match type. Types "1" and
     * "2" start MQTT and "3" and "4" do not; any other value leaves the status views and MQTT as
     * they were.
     */
    fun setMatchDetail() {

        tvTeamAName.text = matchInfo?.teamAName
        tvTeamAShortName.text = matchInfo?.teamAShortName
        tvTeamBName.text = matchInfo?.teamBName
        tvTeamBShortName.text = matchInfo?.teamBShortName
        title = "${matchInfo?.teamAShortName} vs ${matchInfo?.teamBShortName}"

        if (!matchInfo?.teamALogo.isNullOrEmpty()) {
            Utils.setImageFromUrl(
                this,
                matchInfo?.teamALogo,
                imgTeamALogo,
                true,
                true,
                -1,
                false,
                null,
                "m",
                "fantasy_team_logo/"
            )
        } else {
            imgTeamALogo.setImageResource(R.drawable.profile_default)
        }

        if (!matchInfo?.teamBLogo.isNullOrEmpty()) {
            Utils.setImageFromUrl(
                this,
                matchInfo?.teamBLogo,
                imgTeamBLogo,
                true,
                true,
                -1,
                false,
                null,
                "m",
                "fantasy_team_logo/"
            )
        } else {
            imgTeamBLogo.setImageResource(R.drawable.profile_default)
        }

        btnPrimary.text = getString(R.string.create_your_team)
        // Runs before the type switch. setCreateTeamButton itself hides the button unless the type
        // is "2".
        setCreateTeamButton(true)

        //set time
        when(matchInfo?.matchType?.lowercase()){
            "1" -> {
                tvCountDownView.visibility = View.GONE
                tvMatchStatus.visibility = View.VISIBLE
                tvMatchStatus.text = matchInfo?.status
                lnrMatchStatus.setBackgroundResource(R.drawable.top_round_corner_color_primary)
                startMqtt()
            }
            "2" -> {
                tvCountDownView.visibility = View.VISIBLE
                tvMatchStatus.visibility = View.GONE
                // The remaining time is the parsed start minus now, in milliseconds. For example,
                // a start 90 000 ms away gives 90 000 for both the display format and the
                // countdown. It is computed three times here, so the three values can differ by a
                // few milliseconds.
                tvCountDownView.dynamicShow(
                    getDynamicShow(
                        this@ActivityMatchContestKt,
                        Utils.getDateMilisecFromString(
                            matchInfo?.startDatetime,
                            "yyyy-MM-dd'T'HH:mm:ss"
                        ) - System.currentTimeMillis()
                    )
                )
                tvCountDownView.start(Utils.getDateMilisecFromString(matchInfo?.startDatetime, "yyyy-MM-dd'T'HH:mm:ss") - System.currentTimeMillis())

                // A negative remainder means the start has already passed, so the deadline dialog
                // shows instead of forwarding an invitation code. A remainder of exactly zero
                // counts as not passed.
                if(Utils.getDateMilisecFromString(matchInfo?.startDatetime, "yyyy-MM-dd'T'HH:mm:ss") - System.currentTimeMillis() < 0){
                    showDeadLinePassedDialog()
                } else {
                    checkHasContestInvitationCode()
                }

                lnrMatchStatus.setBackgroundResource(R.drawable.top_round_corner_14b393)
                startMqtt()
            }
            "3", "4" -> {
                tvCountDownView.visibility = View.GONE
                tvMatchStatus.visibility = View.VISIBLE
                tvMatchStatus.text = matchInfo?.status
                lnrMatchStatus.setBackgroundResource(R.drawable.top_round_corner_2a373f)
            }
        }

    }

    /**
     * Passes a contest code from the launching intent, together with the match, to the
     * join-by-code screen. The result returns as REQUEST_CREATE_JOIN_CONTEST_CODE. The local
     * intent shadows the activity's, which is why the code is read through the qualified
     * reference.
     */
    private fun checkHasContestInvitationCode() {
        if(intent != null && intent.hasExtra("extraContestCode")){
            val intent = Intent(this, JoinContestViaCodeActivityKt::class.java)
            intent.putExtra("extraContestCode", this@ActivityMatchContestKt.intent.extras?.getString("extraContestCode", ""))
            intent.putExtra("extraMatchInfo", matchInfo)
            changeActivityForResultWithSlide(this, intent, REQUEST_CREATE_JOIN_CONTEST_CODE, true)
        }
    }

    /**
     * Keeps the pager's bottom padding tied to the button. With type "2" and isVisible true, the
     * button shows and the padding is 48 dp converted to pixels. Any other combination hides the
     * button and sets zero padding.
     */
    fun setCreateTeamButton(isVisible:Boolean){
        btnPrimary.visibility = if(matchInfo?.matchType?.lowercase() == "2" && isVisible) View.VISIBLE else View.GONE
        val extraPadding = if(matchInfo?.matchType?.lowercase() == "2" && isVisible) Utils.convertDp2Pixels(this, 48) else 0
        viewPager.setPadding(0,0,0,extraPadding)

    }

    /**
     * Swipes reach here too, because the page-change listener moves the selected tab. So
     * initFragment and the menu refresh run for both taps and swipes.
     */
    override fun onTabSelected(tab: TabLayout.Tab) {
        viewPager.currentItem = tab.position
        invalidateOptionsMenu()
        initFragment(tab.position)
    }

    override fun onTabReselected(tab: TabLayout.Tab) {

    }

    override fun onTabUnselected(tab: TabLayout.Tab) {

    }

    /**
     * Loads a tab's data at most once per cached field. Contest fragments are told apart by
     * position only: position 0 fills contestsFragmentKt and position 1 fills
     * myContestsFragmentKt. For types without the contests tab, the my-contests list sits at
     * position 0 and is therefore held in contestsFragmentKt.
     */
    private fun initFragment(position: Int) {

        val fragment = adapter?.getFragment(position)
        if (fragment is ContestsFragmentKt) {
            // Any contests tab shows the create-team button (for type "2").
            setCreateTeamButton(true)
            if (contestsFragmentKt == null && position == 0) {
                contestsFragmentKt = adapter?.getFragment(position) as ContestsFragmentKt
                contestsFragmentKt?.initAPIData()

            } else if (myContestsFragmentKt == null && position == 1) {
                myContestsFragmentKt = adapter?.getFragment(position) as ContestsFragmentKt
                myContestsFragmentKt?.initAPIData()
            }

        } else if (fragment is MyTeamsFragmentKt) {

            // Collapses the app bar whenever the my-teams tab is shown.
            scrollToolbarOnDelay()
            if (myTeamsFragmentKt == null) {
                myTeamsFragmentKt = adapter?.getFragment(position) as MyTeamsFragmentKt
                myTeamsFragmentKt?.initAPIData()
            } else {
                // On later visits the create-team button shows only when the fragment's viewEmpty
                // view exists and is GONE.
                val viewGroup = myTeamsFragmentKt?.view?.findViewById<View>(R.id.viewEmpty)
                setCreateTeamButton(viewGroup != null && viewGroup.visibility == View.GONE)
            }
        } else if (fragment is PlayerStatsFragmentKt) {
            if (playerStatsFragmentKt == null) {
                playerStatsFragmentKt = adapter?.getFragment(position) as PlayerStatsFragmentKt
                playerStatsFragmentKt?.initAPIData()
            }
        }
    }

    /**
     * Waits 100 ms before collapsing the app bar with animation.
     */
    fun scrollToolbarOnDelay(){
        Handler().postDelayed({
            appBarLayout.setExpanded(false, true)
        }, 100)
    }

    /**
     * Clears every cached fragment and then fetches again. The fetch's setUpViewPager calls
     * initFragment for the current tab, which now reloads; the other tabs reload on their next
     * visit.
     */
    fun nullAllFragment() {
        contestsFragmentKt = null
        myContestsFragmentKt = null
        myTeamsFragmentKt = null
        playerStatsFragmentKt = null
        fetchMatchInfo()
    }

    fun setCurrentPosition(position: Int) {
        viewPager.currentItem = position
    }

    /**
     * Only RESULT_OK results are handled. A child that sets extra_is_deadline_passed to true
     * closes this screen before any request-specific handling.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (resultCode) {
            RESULT_OK -> {
                if(checkIsDeadLinePassed(data)){
                    finish()
                    return
                }

                when (requestCode) {
                    REQUEST_CREATE_TEAM -> {
                        // Clears only the my-teams cache, so that tab reloads while the others
                        // keep their data.
                        myTeamsFragmentKt = null
                        fetchMatchInfo()
                        // Index 2 is the my-teams tab only when the contests tab is present; for
                        // types "1", "3" and "4" it lands on player stats.
                        viewPager.currentItem = 2
                    }
                    REQUEST_JOIN_TEAM -> {
                        if (data != null && data.hasExtra("teamSelection")) {
                            // Replaces the kept selection, so a later REQUEST_ADD_CASH reuses
                            // these teams.
                            selectedTeams = data.extras?.get("teamSelection") as ArrayList<TeamData>?

                            //open confirmation popup
                            openConfirmationDialog(contestsFragmentKt?.selectedContestData, selectedTeams)
                        }
                    }
                    REQUEST_ADD_CASH -> {
                        // After adding cash, the same contest and teams are offered again for
                        // confirmation. Nothing is shown if the position-0 contests fragment never
                        // loaded.
                        if (contestsFragmentKt != null)
                            openConfirmationDialog(contestsFragmentKt?.selectedContestData, selectedTeams)
                    }
                    REQUEST_CREATE_JOIN_TEAM -> {
                        if (data != null && data.hasExtra("extraTeamId")) {
                            val teamId = data.extras?.getInt("extraTeamId")
                            if (contestsFragmentKt != null) {
                                //open confirmation popup
                                selectedTeams?.clear()
                                selectedTeams?.add(TeamData(teamId))
                                openConfirmationDialog(contestsFragmentKt?.selectedContestData, selectedTeams)
                            }
                        }
                        // Runs whether or not a team id came back, so the my-teams tab reloads on
                        // its next visit.
                        myTeamsFragmentKt = null
                        fetchMatchInfo()
                    }
                    REQUEST_CONTEST_DETAILS -> {
                        if(data != null && data.hasExtra("extra_is_deadline_passed") && data.extras!!.getBoolean("extra_is_deadline_passed", false)){
                            finish()
                        } else
                            nullAllFragment()
                    }
                    REQUEST_CREATE_JOIN_CONTEST_CODE -> {
                        if(data != null && data.hasExtra("extra_is_deadline_passed") && data.extras!!.getBoolean("extra_is_deadline_passed", false)){
                            finish()
                        } else {
                            nullAllFragment()
                            // Moves to index 1, which is the my-contests tab when the contests tab
                            // is present.
                            viewPager.currentItem = 1
                        }
                    }
                }
            }
        }
    }

    /**
     * True only when the extra exists and is true. A null intent or a missing extra gives false.
     */
    private fun checkIsDeadLinePassed(data: Intent?): Boolean {
        return data != null && data.hasExtra("extra_is_deadline_passed") && data.extras!!.getBoolean("extra_is_deadline_passed", false)

    }

    /**
     * The contest comes from whatever contestsFragmentKt last selected. If that fragment was never
     * loaded, null is passed.
     */
    private fun openConfirmationDialog(selectedContest: ContestData?, selectedTeams: java.util.ArrayList<TeamData>?) {
        val confirmationDialog = JoinContestConfirmationDialogKt.newInstance(selectedContest, selectedTeams)
        confirmationDialog?.show(supportFragmentManager, "fragment_alert")
    }

    /**
     * Request codes that onActivityResult switches on. Each value must stay distinct for the
     * routing to work.
     */
    companion object {
        val REQUEST_CREATE_TEAM = 1
        val REQUEST_JOIN_TEAM = 2
        val REQUEST_ADD_CASH = 3
        val REQUEST_CREATE_JOIN_TEAM = 4
        val REQUEST_CONTEST_DETAILS = 5
        val REQUEST_CREATE_JOIN_CONTEST_CODE = 6
    }

    /**
     * Opens the add-cash screen with a suggested amount. On RESULT_OK the confirmation reopens
     * with the kept contest and teams.
     */
    fun addMoneyToWallet(addMoneyAmount: Double) {
        val intent = Intent(this, ActivityAddCashKt::class.java)
        intent.putExtra("defaultAmount", addMoneyAmount)
        changeActivityForResultWithSlide(this, intent, REQUEST_ADD_CASH, true)
    }

    /**
     * Does nothing for a null or empty team list. For example, match 12, contest 7 and teams with
     * ids 3 and 5 give {"match_id":12,"match_contest_id":7,"user_team_ids":[3,5]}.
     */
    fun joinContest(selectedTeams: java.util.ArrayList<TeamData>?, contestId: Int) {
        if(selectedTeams.isNullOrEmpty()){
            return
        }
        val request = JsonObject()
        request.addProperty("match_id", matchInfo?.matchId)
        request.addProperty("match_contest_id", contestId)

        //generate array
        val teamIdArray = JsonArray()
        for (i in selectedTeams.indices) {
            teamIdArray.add(selectedTeams[i].userTeamId)
        }
        request.add("user_team_ids", teamIdArray)
        Logger.d("request " + request.toString())

        val dialog = Utils.showProgress(this, true)
        ApiCallManager.enqueue("joinContestWithTeam", NorviRex.apiClient.addTeamInMatchContest(Utils.udid(this), NorviRex.getApp().accessToken, request),
            object : CallbackAdapter() {
                override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                    if (err != null) {
                        Utils.hideProgress(dialog)
                        Logger.d("joinContestWithTeam err $err")
                        showBottomErrorBar(this@ActivityMatchContestKt, err.message)
                        return
                    }
                    val respObj = response?.jsonObject
                    if (respObj != null) {
                        Logger.d("joinContestWithTeam $respObj")
                        val user = NorviRex.getApp().currentUser
                        // The balance in the response is written into the current user, which is
                        // then saved through loginUser.
                        user.balance = respObj.optDouble("balance")
                        NorviRex.getApp().loginUser(user.toJson())
                        // Every tab is marked for reload and the match fetched again, so the
                        // counts reflect the join.
                        nullAllFragment()

                    }
                    Utils.hideProgress(dialog)
                }
            })

    }

    var mMessageReceiver: MessageBroadcastReceiver? = null
    /**
     * Set once live updates are started for this match, so onResume starts them again after
     * onPause stopped them.
     */
    private var isMqttStarted = false

    /**
     * Receives every local broadcast with the MQTT intent filter. Only topics starting with the
     * mini-scorecard prefix followed by this match id update the scorecard; others are ignored.
     */
    inner class MessageBroadcastReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            val topic = intent.getStringExtra("extra_topic")
            val msg = intent.getStringExtra("extra_mqtt_msg")
            if (topic!!.startsWith(NorviRex.getApp().topicMiniScoreCard + matchId, false)) {
                // Only the payload's data object is passed on, to the same renderer the fetched
                // scorecard uses.
                setMiniScoreCardData(JSONObject(msg).optJSONObject("data"))
            }

        }
    }

    /**
     * Renders the mini scorecard from either source. Only JSONException is caught, so views
     * updated before a failure keep their new values.
     */
    private fun setMiniScoreCardData(jsonObj: JSONObject) {
        Logger.d("Mini scorecard ----" + jsonObj.toString())

        try {
            val gson = Gson()
            lnrMatchScore.visibility = View.VISIBLE
            val currentInning = jsonObj.optInt("current_inning")
            matchInnings = jsonObj.optInt("match_inning")
            val matchEvent = jsonObj.optString("match_event")
            //tvMiniScoreToss
            val jsonObjSummary = jsonObj.optJSONObject("match_summary")
            if (jsonObjSummary != null) {

                // The trim drops spaces and control characters from both ends. A summary "Toss
                // won" with event "Stumps" shows "Toss won (Stumps)"; an empty event adds nothing.
                if (Utils.isEmptyString(jsonObjSummary.optString("summary").trim { it <= ' ' })) {
                    tvMiniScoreToss.visibility = View.GONE
                } else {
                    tvMiniScoreToss.text =
                        jsonObjSummary.optString("summary").trim { it <= ' ' } + if (Utils.isEmptyString(
                                matchEvent
                            )
                        ) "" else " ($matchEvent)"
                }
            } else {
                tvMiniScoreToss.visibility = View.GONE
            }

            val arrayStream = jsonObj.optJSONArray("streaming_details")
            if (arrayStream != null && arrayStream.length() > 0) {
                streamDetails.clear()
                for (i in 0 until arrayStream.length()) {
                    streamDetails.add(
                        gson.fromJson(
                            arrayStream.getJSONObject(i).toString(),
                            StreamDetails::class.java
                        )
                    )
                }
            }
            // Depends on the kept list rather than this message, so a message without streams
            // keeps the button if earlier ones had streams.
            btnWatchLive.visibility = if (this.streamDetails.size > 0) View.VISIBLE else View.GONE

            //live score set
            val miniScoreStatus = jsonObj.optString("status")

            val teamA = jsonObj.optJSONObject("team_a")
            val teamB = jsonObj.optJSONObject("team_b")

            val arrayMatchInningTeamA = ArrayList<MatchInning>()
            val arrayMatchInningTeamB = ArrayList<MatchInning>()

            val arrayInningTeamA = teamA.optJSONArray("innings")
            val arrayInningTeamB = teamB.optJSONArray("innings")
            if (arrayInningTeamA != null && arrayInningTeamA.length() > 0) {
                for (j in 0 until arrayInningTeamA.length()) {
                    val jsonObjInning = arrayInningTeamA.getJSONObject(j)
                    arrayMatchInningTeamA.add(
                        MatchInning(
                            jsonObjInning,
                            teamA.optString("name")
                        )
                    )
                }
            }

            if (arrayInningTeamB != null && arrayInningTeamB.length() > 0) {
                for (j in 0 until arrayInningTeamB.length()) {
                    val jsonObjInning = arrayInningTeamB.getJSONObject(j)
                    arrayMatchInningTeamB.add(
                        MatchInning(
                            jsonObjInning,
                            teamB.optString("name")
                        )
                    )
                }
            }

            // Every team A inning is drawn into the same views, so the last inning in the array
            // decides the overs text and the highlight. For example, with innings 1 and 3 and
            // current_inning 3, the box ends highlighted.
            for (i in arrayMatchInningTeamA.indices) {
                setCurrentTeamAData(
                    teamA,
                    arrayMatchInningTeamA[i],
                    arrayMatchInningTeamA[i].inning == currentInning
                )
            }

            // Team B uses the same rule as team A: its last inning decides the overs text and the
            // highlight.
            for (i in arrayMatchInningTeamB.indices) {
                setCurrentTeamBData(
                    teamB,
                    arrayMatchInningTeamB[i],
                    arrayMatchInningTeamB[i].inning == currentInning
                )
            }


            // Only a "live" status shows batsmen and bowler figures. Any other status switches the
            // button text and resets both score boxes to the inactive look.
            if (miniScoreStatus == "live") {
                btnWatchLive.setText(R.string.watch_live)
                if (jsonObj.optJSONObject("batsmen") != null) {

                    val jsonObjBatsman = jsonObj.optJSONObject("batsmen")

                    if (jsonObjBatsman.optJSONObject("sb") != null) {
                        val sb = jsonObjBatsman.optJSONObject("sb").toString()

                        // A serialised object longer than two characters has at least one field,
                        // since an empty object is exactly "{}".
                        if (sb.trim { it <= ' ' }.length > 2
                        ) {
                            val jsonObjSB = jsonObjBatsman.optJSONObject("sb")
                            batsmanOneData(jsonObjSB)
                        }
                    }

                    if (jsonObjBatsman.optJSONObject("nsb") != null) {
                        val nsb = jsonObjBatsman.optJSONObject("nsb").toString()
                        if (nsb.trim { it <= ' ' }.length > 2) {

                            val jsonObjNSB = jsonObjBatsman.optJSONObject("nsb")
                            batsmanTwoData(jsonObjNSB)
                        }
                    }
                }

                if (jsonObj.optJSONObject("bowlers") != null) {
                    val jsonObjBowlers = jsonObj.optJSONObject("bowlers")

                    if (jsonObjBowlers.optJSONObject("sb") != null) {
                        val activeBowlerObj = jsonObjBowlers.optJSONObject("sb")
                        // Only the active bowler under "sb" is shown.
                        bowlingData(1, activeBowlerObj, false)
                    }
                }
            } else {
                btnWatchLive.setText(R.string.watch_recordings)
                rtlTeamAScore.setBackgroundResource(R.drawable.rounded_fill_e7e8ea)
                rtlTeamBScore.setBackgroundResource(R.drawable.rounded_fill_e7e8ea)
                lnrBatBowlStats.visibility = View.GONE
                tvMiniScoreTeamAName.setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.color_2a373f
                    )
                )
                tvMiniScoreTeamAScore.setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.color_2a373f
                    )
                )
                tvMiniScoreTeamAOver.setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.color_2a373f
                    )
                )
                tvMiniScoreTeamBName.setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.color_2a373f
                    )
                )
                tvMiniScoreTeamBScore.setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.color_2a373f
                    )
                )
                tvMiniScoreTeamBOver.setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.color_2a373f
                    )
                )
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    /**
     * Sets team A's name, score and overs. A summary containing "&" is passed to
     * makeSpannableText, and an empty summary leaves the earlier score text. "Yet To Bat" in any
     * case clears the overs. Otherwise overPlayed "18.2" with isAllOut 1 gives the all-out text
     * followed by "(18.2)".
     */
    private fun setCurrentTeamAData(
        jsonObj: JSONObject?,
        matchInning: MatchInning?,
        isCurrentInning: Boolean
    ) {
        var teamName = jsonObj?.optString("name")
        tvMiniScoreTeamAName.text = teamName
        var teamSummary = jsonObj?.optString("summary")
        if (!Utils.isEmptyString(teamSummary)) {
            if (teamSummary!!.contains("&"))
                tvMiniScoreTeamAScore.text = Utils.makeSpannableText(teamSummary)
            else
                tvMiniScoreTeamAScore.text = teamSummary
        }


        if ( teamSummary.equals("Yet To Bat", ignoreCase = true)) {
            tvMiniScoreTeamAOver.text = ""
        } else if (!Utils.isEmptyString(matchInning?.overPlayed)) {
            tvMiniScoreTeamAOver.text =
                (if (matchInning?.isAllOut == 1) getString(R.string.all_out) else "") + "(" + matchInning?.overPlayed + ")"
        } else tvMiniScoreTeamAOver.text = ""

        // The current inning gets the primary-colour box with white text; any other inning gets
        // the grey box with dark text.
        rtlTeamAScore.setBackgroundResource(if (isCurrentInning) R.drawable.rounded_fill_color_primary else R.drawable.rounded_fill_e7e8ea)
        tvMiniScoreTeamAName.setTextColor(
            if (isCurrentInning) ContextCompat.getColor(
                this,
                R.color.white
            ) else ContextCompat.getColor(this, R.color.color_2a373f)
        )
        tvMiniScoreTeamAScore.setTextColor(
            if (isCurrentInning) ContextCompat.getColor(
                this,
                R.color.white
            ) else ContextCompat.getColor(this, R.color.color_2a373f)
        )
        tvMiniScoreTeamAOver.setTextColor(
            if (isCurrentInning) ContextCompat.getColor(
                this,
                R.color.white
            ) else ContextCompat.getColor(this, R.color.color_2a373f)
        )
    }

    /**
     * Same rules as setCurrentTeamAData, applied to the team B views.
     */
    private fun setCurrentTeamBData(
        jsonObj: JSONObject?,
        matchInning: MatchInning?,
        isCurrentInning: Boolean
    ) {
        var teamName = jsonObj?.optString("name")
        tvMiniScoreTeamBName.text = teamName
        var teamSummary = jsonObj?.optString("summary")

        if (!Utils.isEmptyString(teamSummary)) {
            if (teamSummary!!.contains("&"))
                tvMiniScoreTeamBScore.text = Utils.makeSpannableText(teamSummary)
            else
                tvMiniScoreTeamBScore.text = teamSummary
        }


        if (teamSummary.equals("Yet To Bat", ignoreCase = true)) {
            tvMiniScoreTeamBOver.text = ""
        } else if (!Utils.isEmptyString(matchInning?.overPlayed)) {
            tvMiniScoreTeamBOver.text =
                (if (matchInning?.isAllOut == 1) getString(R.string.all_out) else "") + "(" + matchInning?.overPlayed + ")"
        } else tvMiniScoreTeamBOver.text = ""

        rtlTeamBScore.setBackgroundResource(if (isCurrentInning) R.drawable.rounded_fill_color_primary else R.drawable.rounded_fill_e7e8ea)
        tvMiniScoreTeamBName.setTextColor(
            if (isCurrentInning) ContextCompat.getColor(
                this,
                R.color.white
            ) else ContextCompat.getColor(this, R.color.color_2a373f)
        )
        tvMiniScoreTeamBScore.setTextColor(
            if (isCurrentInning) ContextCompat.getColor(
                this,
                R.color.white
            ) else ContextCompat.getColor(this, R.color.color_2a373f)
        )
        tvMiniScoreTeamBOver.setTextColor(
            if (isCurrentInning) ContextCompat.getColor(
                this,
                R.color.white
            ) else ContextCompat.getColor(this, R.color.color_2a373f)
        )
    }

    /**
     * Picks the first batsman's label. Status "SB" in any case gives name plus "*". Otherwise
     * player_name is used, with "*" while is_out is 0, and a missing is_out also counts as 0.
     * Failing both, the plain name is shown.
     */
    private fun batsmanOneData(
        jsonObj: JSONObject
    ) {

        if (!Utils.isEmptyString(jsonObj.optString("status")) && jsonObj.optString("status")
                .equals("SB", ignoreCase = true)
        ) {
            tvBatsmenOne.text = jsonObj.optString("name") + "*"
        } else if (jsonObj.has("player_name")) {
            tvBatsmenOne.text =
                jsonObj.optString("player_name") + if (jsonObj.optInt("is_out") == 0) "*" else ""
        } else {
            tvBatsmenOne.text = jsonObj.optString("name")
        }

        val runs = jsonObj.optString("runs")
        val balls = jsonObj.optString("balls")
        // Runs and balls such as 45 and 30 show as "45(30)".
        tvBatsmenOneScore.text = "$runs($balls)"
    }

    /**
     * Same labelling and score format as batsmanOneData, applied to the second batsman's row.
     */
    private fun batsmanTwoData(
        jsonObj: JSONObject
    ) {
        if (!Utils.isEmptyString(jsonObj.optString("status")) && jsonObj.optString("status")
                .equals("SB", ignoreCase = true)
        ) {
            tvBatsmenTwo.text = jsonObj.optString("name") + "*"
        } else if (jsonObj.has("player_name")) {
            tvBatsmenTwo.text =
                jsonObj.optString("player_name") + if (jsonObj.optInt("is_out") == 0) "*" else ""
        } else {
            tvBatsmenTwo.text = jsonObj.optString("name")
        }

        val runs = jsonObj.optString("runs")
        val balls = jsonObj.optString("balls")
        tvBatsmenTwoScore.text = "$runs($balls)"

    }

    /**
     * Writes the bowler's name, preferring player_name over name.
     */
    private fun bowlingData(possition: Int, jsonObj: JSONObject, isShowAnimation: Boolean) {

        if (jsonObj.has("player_name")) {
            tvBowlerOne.text = jsonObj.optString("player_name")
        } else {
            tvBowlerOne.text = jsonObj.optString("name")
        }

        val over = jsonObj.optString("overs")
        val maiden = jsonObj.optString("maidens")
        val runs = jsonObj.optString("runs")
        val wickets = jsonObj.optString("wickets")

        // The figures read overs-maidens-runs-wickets; for example, 4, 0, 32 and 2 give
        // "4-0-32-2".
        tvBowlerStats.text = "$over-$maiden-$runs-$wickets"

    }
}
