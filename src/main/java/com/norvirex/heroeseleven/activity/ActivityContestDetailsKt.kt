/*
 * Shows one contest of one match. It reads the match and the contest id from the launching intent
 * and fills the header from the match, then fetches the contest details and, once they arrive, the
 * match's mini scorecard. The contest response drives the join button, the spot counters and a tab
 * pager of prize, leaderboard and, for some match types, player-stats fragments. Joining goes out
 * through team-creation, team-selection or add-cash screens started for a result; onActivityResult
 * gathers the chosen teams into selectedTeams and opens the confirmation dialog, and joinContest
 * posts them and reloads the details. Live score messages arrive as local broadcasts while the
 * activity is resumed and are drawn through the same setMiniScoreCardData path as the first fetch.
 */
package com.norvirex.heroeseleven.activity

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager

import com.norvirex.android.tooltip.Tooltip
import com.norvirex.android.view.Button
import com.norvirex.android.view.TextView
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
import com.norvirex.heroeseleven.fragment.LeaderboardFragmentKt
import com.norvirex.heroeseleven.fragment.PlayerStatsFragmentKt
import com.norvirex.heroeseleven.fragment.PrizesFragmentKt
import com.norvirex.heroeseleven.model.ContestData
import com.norvirex.heroeseleven.model.MatchInfo
import com.norvirex.heroeseleven.model.MatchInning
import com.norvirex.heroeseleven.model.StreamDetails
import com.norvirex.heroeseleven.model.TeamData
import com.norvirex.heroeseleven.util.AESUtils
import com.norvirex.heroeseleven.util.Utils
import com.norvirex.heroeseleven.util.Utils.isEmptyString
import com.norvirex.heroeseleven.util.changeActivityForResultWithSlide
import com.norvirex.heroeseleven.util.finishActivityWithSlide
import com.norvirex.heroeseleven.util.getDynamicShow
import com.norvirex.heroeseleven.util.showBottomErrorBar
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.orhanobut.logger.Logger
import com.rm.rmswitch.RMSwitch

import kotlinx.android.synthetic.main.activity_contest_details.*

import java.util.ArrayList
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

import org.json.JSONException
import org.json.JSONObject

/**
 * Acts as its own tab listener, so a tab switch can lazily start the fragment on that page. It is
 * also the tooltip callback, and all four tooltip hooks are empty.
 */
class ActivityContestDetailsKt : BaseActivity(), TabLayout.OnTabSelectedListener, Tooltip.Callback {

    /**
     * Created once, on the first successful details response. Later responses reuse it and only
     * re-initialise the current page, so a null adapter is what marks the first setup.
     */
    private var adapter: CommonPagerAdapter? = null
    private var tfRegular: Typeface? = null
    /**
     * Replaced as a whole by each details response. It is null until the first response arrives,
     * which is why the join click, the menu and the share action all check it before use.
     */
    var contestData: ContestData? = null
    var matchInfo: MatchInfo? = null
    /**
     * Stays -1 when the launching intent has no extraContestId, and the details request is then
     * sent with -1.
     */
    var contestId: Int = -1
    /**
     * Set after a join or after a team result. On back it makes the activity finish with
     * RESULT_OK; without it the activity finishes with the slide transition instead.
     */
    var isUpdate = false
    /**
     * Teams picked for joining. A create or select result rebuilds it, while an add-cash result
     * reuses it unchanged, so the confirmation reopens with the same teams.
     */
    var selectedTeams: ArrayList<TeamData>? = ArrayList()
    /**
     * Copied from matchInfo in setMatchDetail. It feeds the scorecard link, the match-info request
     * (sent as -1 when null), MQTT start-up and the broadcast topic filter.
     */
    var matchId: Int? = -1
    /**
     * Pager page shown on first setup, taken from extraDefaultTab when present.
     */
    var defaultTab: Int? = 0

    /**
     * A non-null cache means initAPIData has already been called for that page. nullAllFragment
     * clears the leaderboard and stats caches after a join so that they load again.
     */
    internal var leaderboardFragmentKt: LeaderboardFragmentKt? = null
    /**
     * Filled lazily by the header price-pool switch from adapter position 0; nullAllFragment never
     * clears it.
     */
    internal var prizesFragmentKt: PrizesFragmentKt? = null
    internal var playerStatsFragmentKt: PlayerStatsFragmentKt? = null

    /**
     * Stored from each scorecard's match_inning value.
     */
    private var matchInnings = 0
    /**
     * Cleared and refilled only when a scorecard carries a non-empty streaming_details array. A
     * missing or empty array keeps the previous entries, and with them the Watch Live visibility.
     */
    val streamDetails: ArrayList<StreamDetails> = ArrayList()

    /**
     * Created in initData, registered in onResume and unregistered in onPause.
     */
    var mMessageReceiver: MessageBroadcastReceiver? = null
    /**
     * Set once live updates are started for this match, so onResume starts them again after
     * onPause stopped them.
     */
    private var isMqttStarted = false

    /**
     * The order matters: initData reads contestId and matchInfo from the intent, and the details
     * request and its response handler both depend on them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contest_details)

        initData()

        // Asynchronous; the views it fills are populated only when the response returns.
        getMatchContestDetails()

        bindWidgetEventHandler()
    }

    /**
     * Wires every click and observer in one place. Each handler reads contestData or matchInfo
     * when it fires, not when it is bound, so it sees the latest response.
     */
    private fun bindWidgetEventHandler() {
        // Picks one of three paths. contestData must be present and spotsRemain above zero (null
        // counts as 0). A single-entry contest that the user already joined only shows an error.
        // When totalTeam exceeds totalJoinedTeam, team selection opens; otherwise team creation
        // opens. Example: totalTeam 3 and totalJoinedTeam 1 open selection, while 1 and 1 open
        // creation.
        btnPrimary.setOnClickListener {
            //add team
            if (contestData != null && contestData!!.spotsRemain ?: 0 > 0) {
                if (contestData!!.isSingleEntry == 1 && contestData!!.isUserJoinThis == 1) {
                    showBottomErrorBar(this, getString(R.string.already_joined))
                } else if ((contestData!!.totalTeam ?: 0) > (contestData!!.totalJoinedTeam ?: 0)) {
                    val intent = Intent(this, ActivityTeamsSelectionKt::class.java)
                    intent.putExtra("extraMatchInfo", matchInfo)
                    intent.putExtra("extraContestInfo", contestData)
                    // Its result comes back in onActivityResult under REQUEST_JOIN_TEAM with a
                    // "teamSelection" list.
                    changeActivityForResultWithSlide(this, intent, REQUEST_JOIN_TEAM, true)
                } else {
                    val intent = Intent(this, ActivityCreateTeamKt::class.java)
                    intent.putExtra("extraMatchInfo", matchInfo)
                    intent.putExtra("extraContestId", contestId)
                    // Its result comes back under REQUEST_CREATE_JOIN_TEAM with a single
                    // "extraTeamId".
                    changeActivityForResultWithSlide(this, intent, REQUEST_CREATE_JOIN_TEAM, true)
                }
            } else {
                showBottomErrorBar(this, getString(R.string.contest_full_msg))
            }
        }

        // Forwards to the primary button's handler, so the same spot and entry checks apply.
        tvJoiningPrice.setOnClickListener {
            btnPrimary.callOnClick()
        }

        // When the countdown reaches zero, the non-cancelable deadline sheet blocks further
        // interaction.
        tvCountDownView.setOnCountdownEndListener {
            showDeadLinePassedDialog()
        }

        // The title appears only when the app bar is fully collapsed, meaning the offset has
        // reached -totalScrollRange; while expanded, a blank title hides it.
        appBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            val collapsingToolbarLayout = findViewById<View>(R.id.collapsing_toolbar) as CollapsingToolbarLayout
            if (verticalOffset <= -appBarLayout.totalScrollRange) {
                collapsingToolbarLayout.title = getString(R.string.contests)
            } else {
                collapsingToolbarLayout.title = " "
            }
        })

        // Builds the scorecard link from matchId and both team names, then turns spaces into
        // hyphens. For example, a team named "Red Hawks" becomes "Red-Hawks" in the path.
        btnViewFullScorecard.setOnClickListener {
            val link =
                "https://scoreboard.example" + "/scorecard/" + matchId + "/" + matchInfo?.teamAName + "/" + matchInfo?.teamBName
            openDefaultAppBrowser(link.replace(" ", "-"))
        }

        // Opens the same scorecard link as the full-scorecard button; streamDetails only controls
        // whether this button is shown.
        btnWatchLive.setOnClickListener {
            val link =
                "https://scoreboard.example" + "/scorecard/" + matchId + "/" + matchInfo?.teamAName + "/" + matchInfo?.teamBName
            openDefaultAppBrowser(link.replace(" ", "-"))
        }

        tvGuaranteed.setOnClickListener { }

        tvFirstPrice.setOnClickListener {
            val textView = findViewById<TextView>(R.id.tvFirstPrice)
            // Puts the contest's prize into the first_price_info resource string, and
            // autoHideDuration 0 is passed through to the close policy.
            val firstPriceInfo = getString(R.string.first_price_info, contestData?.prize)
            showToolTip(textView, firstPriceInfo, 0)
        }

        // The text depends on isSingleEntry. A value of 1 fills single_entry_info with "1"; any
        // other value, including null, fills multi_entry_info with howManyEntries.
        tvUptoEntries.setOnClickListener {
            val textView = findViewById<TextView>(R.id.tvUptoEntries)
            var entriesInfo = ""
            if (contestData?.isSingleEntry == 1) {
                entriesInfo = getString(R.string.single_entry_info, "1")
            } else {
                entriesInfo = getString(R.string.multi_entry_info, "${contestData?.howManyEntries}")
            }
            showToolTip(textView, entriesInfo, 0)
        }

        // Mirrors the header switch into the prize fragment's own switch and asks that fragment to
        // recompute. On the first toggle, the fragment is fetched from adapter position 0 and
        // cached. If the adapter has no pages yet, because no details response has arrived, the
        // toggle is not forwarded.
        cbCurrentPrice.addSwitchObserver(object : RMSwitch.RMSwitchObserver {
            override fun onCheckStateChange(switchView: RMSwitch, isChecked: Boolean) {
                if (prizesFragmentKt == null) {
                    if (adapter != null && adapter!!.count > 0) {
                        prizesFragmentKt =
                            adapter!!.getFragment(
                                0
                            ) as PrizesFragmentKt? // position of PrizesFragmentKt = 0, LeaderboardFragmentKt = 1, PlayerStatsFragmentKt = 2

                        if (prizesFragmentKt != null) {
                            prizesFragmentKt!!.requireView().findViewById<RMSwitch>(R.id.cbCurrentPricePool)?.isChecked =
                                isChecked
                            prizesFragmentKt!!.onPricePoolChange(isChecked)
                        }
                    }
                } else {
                    prizesFragmentKt!!.requireView().findViewById<RMSwitch>(R.id.cbCurrentPricePool)?.isChecked = isChecked
                    prizesFragmentKt!!.onPricePoolChange(isChecked)
                }


            }
        })
    }

    /**
     * Anchors a tooltip below the view that closes on any touch, with autoHideDuration passed
     * through; both callers pass 0. Every tooltip uses the same builder id, the regular typeface
     * loaded in initData, and this activity as callback.
     */
    fun showToolTip(view: View, msg: String, autoHideDuration: Long) {
        val tooltip = Tooltip.Builder(101)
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

        Tooltip.make(
            this,
            tooltip
        )
            .show()
    }

    /**
     * Reached from the countdown end and from setMatchDetail when the start time is already past.
     * isCancelable false means the user can't dismiss it by tapping outside or pressing back.
     */
    fun showDeadLinePassedDialog() {

        val deadlinePassedBottomSheetFragment = DeadlinePassedBottomSheetFragmentKt.newInstance()
        deadlinePassedBottomSheetFragment.isCancelable = false
        deadlinePassedBottomSheetFragment.show(supportFragmentManager, deadlinePassedBottomSheetFragment.tag)
    }

    /**
     * Runs once from onCreate before any request. It sets up the toolbar, reads the intent extras,
     * and creates the broadcast receiver and typeface used later.
     */
    private fun initData() {
        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        title = getString(R.string.contest)

        // Each extra is read only when present, so a missing key leaves the field's default: null
        // matchInfo, contestId -1 or defaultTab 0.
        if (intent != null) {
            if (intent.hasExtra("extraMatchInfo")) {
                matchInfo = intent.extras?.getParcelable<MatchInfo>("extraMatchInfo")
            }
        }

        if (intent != null) {
            if (intent.hasExtra("extraContestId")) {
                contestId = intent.extras?.getInt("extraContestId", -1)!!
            }
        }

        if (intent != null) {
            if (intent.hasExtra("extraDefaultTab")) {
                defaultTab = intent.extras?.getInt("extraDefaultTab", 0)
            }
        }

        // Without matchInfo the header stays empty and btnPrimary keeps its layout visibility
        // until the details response sets it.
        if (matchInfo != null) {
            setMatchDetail()

            // Only match type "2" shows the add-team button, and the 55 dp bottom padding is added
            // only in that same case.
            btnPrimary.visibility =
                if (matchInfo?.matchType?.lowercase(Locale.getDefault()) == "2") View.VISIBLE else View.GONE

            val scrollPadding =
                if (matchInfo?.matchType?.lowercase(Locale.getDefault()) == "2") {
                    Utils.convertDp2Pixels(this, 55)
                } else {
                    0
                }
            lnrMainData.setPadding(0, 0, 0, scrollPadding)
        }

        // This is only the starting label; the details response replaces it with a join label or
        // add_team.
        btnPrimary.text = getString(R.string.add_team)

        btnSecondary.visibility = View.GONE

        // Must exist before onResume registers it, which happens after onCreate has run.
        mMessageReceiver = MessageBroadcastReceiver()

        tfRegular = Typeface.createFromAsset(assets, getString(R.string.font_roboto_regular))
    }

    /**
     * Fills the header from matchInfo and, for match types "1" and "2", starts live updates. It is
     * called only from initData and only when matchInfo is present.
     */
    fun setMatchDetail() {
        matchId = matchInfo?.matchId

        tvTeamAName.text = matchInfo?.teamAName
        tvTeamAShortName.text = matchInfo?.teamAShortName
        tvTeamBName.text = matchInfo?.teamBName
        tvTeamBShortName.text = matchInfo?.teamBShortName

        title = matchInfo?.teamAShortName + " vs " + matchInfo?.teamBShortName

        // A null or empty logo URL falls back to the default profile drawable; otherwise the image
        // loads from the URL with the given options and folder.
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

        // INVISIBLE rather than GONE keeps the row's space in the layout for non-"2" types.
        lnrCurrentPricePoolMain.visibility =
            if (matchInfo?.matchType?.lowercase(Locale.getDefault()) == "2") View.VISIBLE else View.INVISIBLE

        // Any value outside "1"–"4", or a null matchType, matches no branch and leaves the
        // countdown, status and background as laid out. Types "3" and "4" show the status but
        // never start MQTT here.
        when (matchInfo?.matchType?.lowercase(Locale.getDefault())) {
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

                // The remaining time is startDatetime, parsed with the given pattern, minus the
                // current time. For example, a start at 10:00:00 with the clock at 09:30:00 gives
                // 1,800,000 ms. Each of the three parses reads the clock again, so the values can
                // differ by a few ms.
                tvCountDownView.dynamicShow(getDynamicShow(this, Utils.getDateMilisecFromString(matchInfo?.startDatetime, "yyyy-MM-dd'T'HH:mm:ss") - System.currentTimeMillis()))
                tvCountDownView.start(Utils.getDateMilisecFromString(matchInfo?.startDatetime, "yyyy-MM-dd'T'HH:mm:ss") - System.currentTimeMillis())

                // A start time already in the past shows the deadline sheet at once, as well as
                // whatever the countdown does with a negative duration.
                if ((Utils.getDateMilisecFromString(matchInfo?.startDatetime, "yyyy-MM-dd'T'HH:mm:ss") - System.currentTimeMillis()) < 0L) {
                    showDeadLinePassedDialog()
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
     * Shows a progress dialog, requests the contest by contestId and renders the result. Every
     * path hides the dialog, including a response with no JSON. On success, setUpViewPager and
     * then fetchMatchInfo follow, so the scorecard request is only sent after the contest loads.
     * joinContest calls this again to refresh.
     */
    private fun getMatchContestDetails() {
        val dialog = Utils.showProgress(this, true)
        ApiCallManager.enqueue(
            "getMatchContestDetails",
            NorviRex.apiClient.getMatchContestDetails(Utils.udid(this), NorviRex.getApp().accessToken, contestId),
            object : CallbackAdapter() {
                override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                    if (err != null) {
                        Utils.hideProgress(dialog)
                        Logger.d("getMatchContestDetails err $err")
                        showBottomErrorBar(this@ActivityContestDetailsKt, err.message)
                        return
                    }

                    val jsonObject = response?.jsonObject
                    if (jsonObject != null) {
                        Logger.d("getMatchContestDetails $jsonObject")

                        val gson = Gson()
                        // Gson maps the whole response object onto a fresh ContestData, replacing
                        // the previous one.
                        contestData =
                            gson.fromJson<ContestData>(jsonObject.toString(), ContestData::class.java)

                        // Each of these labels is written only when its field is non-null, so a
                        // missing field keeps the previous text.
                        contestData?.prizePool?.let {
                            findViewById<TextView>(R.id.tvPricePool).text = "${it}"
                        }

                        contestData?.entry?.let {
                            findViewById<TextView>(R.id.tvJoiningPrice).text = "${it}"
                        }

                        contestData?.contestName?.let {
                            findViewById<TextView>(R.id.tvPrivateContestName).text = "${it}"
                        }

                        // The private contest name shows only when categoryName, lowercased,
                        // contains "private" and contestName is non-empty.
                        findViewById<TextView>(R.id.tvPrivateContestName).visibility =
                            if (contestData!!.categoryName!!.lowercase(Locale.getDefault())
                                    .contains("private") && !contestData?.contestName.isNullOrEmpty()
                            ) View.VISIBLE else View.GONE

                        if (contestData?.isSingleEntry == 0) {
                            findViewById<TextView>(R.id.tvUptoEntries).text =
                                getString(R.string.upto_entries, "${contestData?.howManyEntries}")
                        } else {
                            findViewById<TextView>(R.id.tvUptoEntries).text = getString(R.string.only_single_entry)
                        }

                        findViewById<TextView>(R.id.tvFirstPrice).text = "${contestData?.prize}"
                        findViewById<TextView>(R.id.tvTotalSpots).text =
                            getString(R.string.total_spots, "${contestData?.spots}")
                        findViewById<TextView>(R.id.tvSpotsLeft).text =
                            " " + getString(R.string.spots_left, "${contestData?.spotsRemain}")

                        // A null progress value draws the bar empty.
                        findViewById<ProgressBar>(R.id.progressBar).progress =
                            contestData?.spotsProgress?.toInt() ?: 0

                        // Visibility is decided in two passes. First it is visible only for match
                        // type "2" with spots remaining. Then it is hidden when a single-entry
                        // contest has one joined team, or when a multi-entry contest's joined
                        // teams equal howManyEntries; for example, 5 of 5 hides it.
                        findViewById<Button>(R.id.btnPrimary).visibility =
                            if (matchInfo?.matchType?.lowercase(Locale.getDefault()) == "2") {
                                if ((contestData?.spotsRemain ?: 0) > 0) View.VISIBLE else View.GONE
                            } else {
                                View.GONE
                            }

                        if (contestData?.isSingleEntry == 1 && contestData?.totalJoinedTeam == 1) {
                            findViewById<Button>(R.id.btnPrimary).visibility = View.GONE
                        } else if (contestData?.isSingleEntry == 0 && contestData?.howManyEntries == contestData?.totalJoinedTeam) {
                            findViewById<Button>(R.id.btnPrimary).visibility = View.GONE
                        }

                        // Zero joined teams gives the "join" styling, and any other count gives
                        // the "joined" styling. In both cases, the button reads add_team when
                        // totalJoinedTeam equals totalTeam; otherwise it shows a counter such as
                        // "(Teams 2/5)".
                        if (contestData?.totalJoinedTeam == 0) {
                            findViewById<TextView>(R.id.tvJoiningStat).text = getString(R.string.join)
                            findViewById<TextView>(R.id.tvJoiningStat).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tvJoiningPrice)
                                .setTextColor(ContextCompat.getColor(this@ActivityContestDetailsKt, R.color.white))
                            findViewById<TextView>(R.id.tvJoiningPrice)
                                .setBackgroundResource(R.drawable.rounded_border_2a373f)
                            findViewById<Button>(R.id.btnPrimary).text = if (contestData?.totalJoinedTeam == contestData?.totalTeam) {
                                getString(R.string.add_team)
                            } else {
                                "${getString(R.string.join_contest)} (Teams ${contestData?.totalJoinedTeam}/${contestData?.howManyEntries}) "
                            }
                        } else {
                            findViewById<TextView>(R.id.tvJoiningPrice).text = getString(R.string.joined)
                            findViewById<TextView>(R.id.tvJoiningStat).visibility = View.INVISIBLE
                            findViewById<TextView>(R.id.tvJoiningPrice)
                                .setTextColor(ContextCompat.getColor(this@ActivityContestDetailsKt, R.color.color_14212a))
                            findViewById<TextView>(R.id.tvJoiningPrice)
                                .setBackgroundResource(R.drawable.rounded_fill_f99f0d)
                            findViewById<Button>(R.id.btnPrimary).text = if (contestData?.totalJoinedTeam == contestData?.totalTeam) {
                                getString(R.string.add_team)
                            } else {
                                "${getString(R.string.join_contest)} (Teams ${contestData?.totalJoinedTeam}/${contestData?.howManyEntries}) "
                            }
                        }

                        // spotsRemain of zero or null swaps both spot counters for the
                        // contest-full label.
                        if ((contestData?.spotsRemain ?: 0) > 0) {
                            findViewById<TextView>(R.id.tvTotalSpots).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tvSpotsLeft).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tvContestFull).visibility = View.GONE
                        } else {
                            findViewById<TextView>(R.id.tvTotalSpots).visibility = View.GONE
                            findViewById<TextView>(R.id.tvSpotsLeft).visibility = View.GONE
                            findViewById<TextView>(R.id.tvContestFull).visibility = View.VISIBLE
                        }

                        // The spots row and bar show only for match type "2" and hide for "1", "3"
                        // and "4"; other values leave them unchanged.
                        if (matchInfo?.matchType?.lowercase(Locale.getDefault()) == "2") {
                            lnrSpotsLeft.visibility = View.VISIBLE
                            progressBar.visibility = View.VISIBLE
                        } else if (matchInfo?.matchType?.lowercase(Locale.getDefault()) == "1" || matchInfo?.matchType?.lowercase(
                                Locale.getDefault()
                            ) == "3" || matchInfo?.matchType?.lowercase(Locale.getDefault()) == "4"
                        ) {
                            lnrSpotsLeft.visibility = View.GONE
                            progressBar.visibility = View.GONE
                        }

                        // The menu's share and wallet visibility depend on the fresh contestData,
                        // so the menu is rebuilt here.
                        invalidateOptionsMenu()

                        // Must follow parsing because the prize fragment is built from
                        // contestData's prices on first setup.
                        setUpViewPager()

                        fetchMatchInfo()
                    }
                    Utils.hideProgress(dialog)
                }
            })
    }

    /**
     * Requests match info by matchId, sending -1 when it is null, with its own progress dialog.
     * The mini scorecard is drawn only when a "scorecard" key exists and its object isn't empty.
     */
    private fun fetchMatchInfo() {
        val dialog = Utils.showProgress(this, true)
        ApiCallManager.enqueue(
            "getMatchInfo",
            NorviRex.apiClient.getMatchInfo(
                Utils.udid(this),
                NorviRex.getApp().accessToken,
                (matchId ?: -1)
            ),
            object : CallbackAdapter() {
                override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                    if (err != null) {
                        Utils.hideProgress(dialog)
                        Logger.d("getMatchInfo err $err")
                        showBottomErrorBar(this@ActivityContestDetailsKt, err.message)
                        return
                    }

                    val jsonObject = response?.jsonObject
                    if (jsonObject != null) {
                        Logger.d("getMatchInfo $jsonObject")

                        if (jsonObject.has("scorecard") && jsonObject.optJSONObject("scorecard").toString() != "{}") {
                            val scoreObj = jsonObject.optJSONObject("scorecard") as JSONObject
                            setMiniScoreCardData(scoreObj)
                        }
                    }

                    Utils.hideProgress(dialog)
                }
            })
    }

    /**
     * Posts the chosen teams to the contest; a null or empty list returns without any request. For
     * teams with ids 11 and 14 the body is
     * {"match_id":…,"match_contest_id":…,"user_team_ids":[11,14]}. On a non-error response the
     * details are reloaded and the pager moves to page 1, even when the response has no JSON.
     */
    fun joinContest(selectedTeams: ArrayList<TeamData>?, contestId: Int) {
        if (selectedTeams.isNullOrEmpty()) {
            return
        }

        val request = JsonObject()
        request.addProperty("match_id", matchInfo?.matchId)
        request.addProperty("match_contest_id", contestId)

        val teams = JsonArray()

        for (element in 0 until selectedTeams.size) {
            teams.add(selectedTeams[element].userTeamId)
        }

        request.add("user_team_ids", teams)
        Logger.d("request $request")

        val dialog = Utils.showProgress(this, true)
        ApiCallManager.enqueue(
            "joinContestWithTeam",
            NorviRex.apiClient.addTeamInMatchContest(
                Utils.udid(this),
                NorviRex.getApp().accessToken,
                request
            ),
            object : CallbackAdapter() {
                override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                    if (err != null) {
                        Utils.hideProgress(dialog)
                        Logger.d("joinContestWithTeam err $err")
                        showBottomErrorBar(this@ActivityContestDetailsKt, err.message)
                        return
                    }

                    val jsonObject = response?.jsonObject
                    if (jsonObject != null) {
                        Logger.d("joinContestWithTeam $jsonObject")

                        // The returned balance is written into the current user and passed back
                        // through loginUser as JSON, so the rest of the app sees the new balance.
                        val user = NorviRex.getApp().currentUser
                        user.balance = jsonObject.optDouble("balance")

                        NorviRex.getApp().loginUser(user.toJson())
                    }

                    // Clearing the caches first makes the next initFragment for the leaderboard or
                    // stats page call initAPIData again. That call can come from the page change
                    // below or from the refreshed details reaching setUpViewPager.
                    nullAllFragment()
                    getMatchContestDetails()
                    // Page 1 is the leaderboard, added second in setUpViewPager.
                    findViewById<ViewPager>(R.id.viewPager).currentItem = 1
                    isUpdate = true

                    Utils.hideProgress(dialog)
                }
            })
    }

    /**
     * Also re-run after each invalidateOptionsMenu. Wallet shows only for match type "2", and
     * share only when the user joined this contest and spots remain.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.wallet, menu)

        val item = menu.findItem(R.id.action_wallet)
        val itemShare = menu.findItem(R.id.action_share)


        item.isVisible = matchInfo?.matchType?.lowercase(Locale.getDefault()) == "2"

        itemShare.isVisible = contestData?.isUserJoinThis == 1 && contestData?.spotsRemain ?: 0 > 0

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Routed through the overridden onBackPressed so that the splash and result handling
            // apply.
            android.R.id.home -> onBackPressed()
            R.id.action_wallet -> {
                val dialog = WalletDialogKt.newInstance()

                dialog?.show(supportFragmentManager, "fragment_alert")
            }
            R.id.action_share -> {
                contestData?.let { shareContest(it) }
            }
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Builds an invite message around matchContestId encrypted with AESUtils. If encryption
     * throws, the token stays empty and the share still goes out. The message resource receives
     * the "A vs B" short names, the token and an invite link that contains matchId and the token.
     */
    private fun shareContest(contestListModel: ContestData) {
        var encypt = ""
        try {
            encypt = AESUtils.encrypt(contestListModel.matchContestId.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val c = Calendar.getInstance(TimeZone.getTimeZone("GMT"))
        val timeStamp = c.time.time

        Logger.d("encypt str $encypt")
        Logger.d("timeStamp str $timeStamp")
        Logger.d("encypt str $encypt")

        val shareMsg = getString(
            R.string.msg_share_contest,
            matchInfo?.teamAShortName + " vs " + matchInfo?.teamBShortName,
            encypt,
            "https://fantasy.example/invite-contest/${matchInfo?.matchId}/$encypt"
        )

        Utils.startShare(
            this,
            null,
            "text/plain",
            getString(R.string.share_contest),
            shareMsg,
            false,
            "",
            ""
        )
    }

    /**
     * Does its own finishing and never calls super.
     */
    override fun onBackPressed() {

        // When this is the last activity in the task, SplashActivity is started before this one
        // finishes.
        if (Utils.isLastActivity(this)) {
            val intent = Intent(this, SplashActivity::class.java)
            startActivity(intent)
            setResult(Activity.RESULT_OK)
        }

        // isUpdate finishes with RESULT_OK and no slide; otherwise the slide helper finishes.
        if (isUpdate) {
            setResult(Activity.RESULT_OK)
            finish()
        } else {
            finishActivityWithSlide(this)
        }
    }

    /**
     * The first call builds the pages: prizes at 0 and leaderboard at 1, plus player stats at 2
     * for match types "1" and "3" only. Later calls only initialise the fragment on the current
     * page; the existing prize fragment is not rebuilt.
     */
    private fun setUpViewPager() {
        if (adapter == null) {
            adapter = CommonPagerAdapter(supportFragmentManager)
            adapter?.addFragment(PrizesFragmentKt.newInstance(contestData?.contestPrices), getString(R.string.winning_prizes))
            adapter?.addFragment(LeaderboardFragmentKt.newInstance(matchInfo), getString(R.string.leaderboard))


            if (matchInfo?.matchType?.lowercase(Locale.getDefault()) == "1" || matchInfo?.matchType?.lowercase(Locale.getDefault()) == "3") {
                adapter?.addFragment(PlayerStatsFragmentKt(), getString(R.string.player_stats))
            }

            // A limit equal to the page count keeps every page's fragment alive, which lets the
            // price switch reach the prize fragment's view at any time.
            viewPager.offscreenPageLimit = adapter!!.count

            tabLayout.setupWithViewPager(viewPager)
            viewPager.adapter = adapter
            tabLayout.addOnTabSelectedListener(this)

            viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))

            // Set after the listeners are attached, so a non-zero default page triggers
            // onTabSelected and loads that page's fragment.
            viewPager.currentItem = defaultTab ?: 0

            val animation = AnimationUtils.loadAnimation(this, R.anim.bottom_up)
            viewPager.startAnimation(animation)
        } else {
            initFragment(viewPager.currentItem)
        }
    }

    /**
     * Only the leaderboard and player-stats pages need starting; the prize page falls through.
     * Each starts once: the first visit caches it and calls initAPIData, and later visits do
     * nothing until nullAllFragment clears the cache.
     */
    private fun initFragment(position: Int) {
        if (adapter?.getFragment(position) is LeaderboardFragmentKt) {
            if (leaderboardFragmentKt == null) {
                leaderboardFragmentKt =
                    adapter!!.getFragment(position) as LeaderboardFragmentKt?
                leaderboardFragmentKt?.initAPIData()
            }
        } else if (adapter?.getFragment(position) is PlayerStatsFragmentKt) {
            if (playerStatsFragmentKt == null) {
                playerStatsFragmentKt =
                    adapter!!.getFragment(position) as PlayerStatsFragmentKt?
                playerStatsFragmentKt?.initAPIData()
            }
        }
    }

    /**
     * Keeps the pager in step with the tab, rebuilds the menu and starts the page's fragment on
     * its first visit.
     */
    override fun onTabSelected(tab: TabLayout.Tab) {
        viewPager.currentItem = tab.position
        invalidateOptionsMenu()
        initFragment(tab.position)
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {

    }

    override fun onTabReselected(tab: TabLayout.Tab) {

    }

    /**
     * Opens add cash with a suggested amount. A RESULT_OK result reopens the confirmation with the
     * current selectedTeams.
     */
    fun addMoneyToWallet(addMoneyAmount: Double) {
        val intent = Intent(this, ActivityAddCashKt::class.java)
        intent.putExtra("defaultAmount", addMoneyAmount)
        changeActivityForResultWithSlide(this, intent, REQUEST_ADD_CASH, true)
    }

    /**
     * Only RESULT_OK results are handled. A deadline flag in any of them finishes this activity
     * with RESULT_OK and passes the same data on to the caller.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {

            // redirect to match list if deadline already passed
            if (checkIsDeadLinePassed(data)) {
                setResult(Activity.RESULT_OK, data)
                finish()
            } else {
                if (requestCode == REQUEST_CREATE_JOIN_TEAM) {
                    var teamId: Int? = null
                    // When extras are unexpectedly null, teamId stays null and a TeamData(null) is
                    // still added.
                    if (data != null && data.hasExtra("extraTeamId")) {
                        val bundle = data.extras
                        if (bundle != null) {
                            teamId = bundle.getInt("extraTeamId")
                        }
                        selectedTeams = ArrayList()
                        selectedTeams!!.add(TeamData(teamId))
                        isUpdate = true

                        openConfirmationDialog(contestData, selectedTeams)
                    }
                } else if (requestCode == REQUEST_JOIN_TEAM) {
                    if (data != null && data.hasExtra("teamSelection")) {
                        // clear empties the old list object, and then the reference is replaced by
                        // the list carried in the result.
                        selectedTeams?.clear()
                        val bundle = data.extras
                        selectedTeams = bundle?.get("teamSelection") as ArrayList<TeamData>?
                        isUpdate = true
                        openConfirmationDialog(contestData, selectedTeams)
                    }
                } else if (requestCode == REQUEST_ADD_CASH) {
                    openConfirmationDialog(contestData, selectedTeams)
                }
            }
        }
    }

    /**
     * False unless the result carries extra_is_deadline_passed set to true.
     */
    private fun checkIsDeadLinePassed(data: Intent?): Boolean {
        var isDeadLinePassed = false
        if (data != null && data.hasExtra("extra_is_deadline_passed")) {
            isDeadLinePassed = data.extras!!.getBoolean("extra_is_deadline_passed", false)
        }

        return isDeadLinePassed
    }

    /**
     * The dialog receives the contest and teams. It uses the same "fragment_alert" tag as the
     * wallet dialog.
     */
    private fun openConfirmationDialog(
        selectedContestData: ContestData?,
        selectedTeams: java.util.ArrayList<TeamData>?
    ) {
        val joinContestConfirmationDialog = JoinContestConfirmationDialogKt.newInstance(
            selectedContestData,
            selectedTeams
        )
        joinContestConfirmationDialog?.show(supportFragmentManager, "fragment_alert")
    }

    /**
     * Only the leaderboard and stats caches are reset; the prize cache is kept.
     */
    private fun nullAllFragment() {
        leaderboardFragmentKt = null
        playerStatsFragmentKt = null
    }

    /**
     * Registers for the MQTT data broadcast while resumed. MQTT restarts only if setMatchDetail
     * started it earlier, which happens for match types "1" and "2". Any exception here is printed
     * and swallowed.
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
     * Marks MQTT as wanted so that onResume restarts it. After 2000 ms on the creating thread's
     * looper, it connects for this match if the app isn't connected, or otherwise subscribes to
     * this match's topics.
     */
    fun startMqtt() {
        // matchId!! throws if matchInfo had no match id when this
        // runs.
        isMqttStarted = true
        Handler().postDelayed(Runnable {
            if (!NorviRex.getApp().isMqttConnected) {
                NorviRex.getApp().initialiseMqtt(NorviRex.MqttType.MATCH, matchId!!, false)
            } else {
                matchId?.let { NorviRex.getApp().subscribeAllTopic(it) }
            }
        }, 2000)
    }

    /**
     * Each pause drops both the broadcast receiver and the MQTT connection; onResume restores
     * them. Exceptions are printed and swallowed.
     */
    override fun onPause() {
        try {
            super.onPause()
            val manager = LocalBroadcastManager.getInstance(this)
            manager.unregisterReceiver(mMessageReceiver!!)
            NorviRex.getApp().disconnectMqtt(false)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Draws the mini scorecard from either the match-info response or a live broadcast's "data"
     * object. Only JSONException is caught. Some views are only hidden or only updated here, so
     * values from an earlier call can persist.
     */
    private fun setMiniScoreCardData(jsonObj: JSONObject) {

        Logger.d("Mini scorecard ----" + jsonObj.toString())
        try {

            val gson = Gson()

            findViewById<LinearLayout>(R.id.lnrMatchScore).visibility = View.VISIBLE
            val currentInning = jsonObj.optInt("current_inning")
            matchInnings = jsonObj.optInt("match_inning")
            val toss_details = jsonObj.optString("match_event")
            val summary_object: JSONObject? = jsonObj.optJSONObject("match_summary")
            // The line is the trimmed summary plus " (event)" when match_event is non-empty; for
            // example, summary S with event E gives "S (E)". With no summary, the line is hidden
            // and never shown again here.
            if (summary_object != null && !isEmptyString(summary_object.optString("summary").trim())) {
                tvMiniScoreToss.text =
                    summary_object.optString("summary").trim() + if (isEmptyString(toss_details)) "" else " ($toss_details)"
            } else {
                tvMiniScoreToss.visibility = View.GONE
            }

            val array_stream_details = jsonObj.optJSONArray("streaming_details")
            if (array_stream_details != null && array_stream_details.length() > 0) {
                streamDetails.clear()
                for (i in 0 until array_stream_details.length()) {
                    val streamDetail =
                        gson.fromJson(
                            array_stream_details.getJSONObject(i).toString(),
                            StreamDetails::class.java
                        )
                    streamDetails.add(streamDetail)
                }
            }

            btnWatchLive.visibility = if (streamDetails.size > 0) View.VISIBLE else View.GONE

            val status = jsonObj.optString("status")

            val teamA_object = jsonObj.optJSONObject("team_a")
            val teamB_object = jsonObj.optJSONObject("team_b")
            // Each team's innings become MatchInning objects tagged with that team's name.
            val matchTeamAInningList: ArrayList<MatchInning> = ArrayList()
            val matchTeamBInningList: ArrayList<MatchInning> = ArrayList()

            val battinTeamAArray = teamA_object.optJSONArray("innings")
            val battinTeamBArray = teamB_object.optJSONArray("innings")
            if (battinTeamAArray != null && battinTeamAArray.length() > 0) {
                for (i in 0 until battinTeamAArray.length()) {
                    val jsonObject = battinTeamAArray.getJSONObject(i)
                    matchTeamAInningList.add(MatchInning(jsonObject, teamA_object.optString("name")))
                }
            }

            if (battinTeamBArray != null && battinTeamBArray.length() > 0) {
                for (i in 0 until battinTeamBArray.length()) {
                    val jsonObject = battinTeamBArray.getJSONObject(i)
                    matchTeamBInningList.add(jsonObject.let { MatchInning(it, teamB_object.optString("name")) })
                }
            }

            // Each inning rewrites the same team views, so the last inning in the array decides
            // what stays. For example, with team A innings 1 and 3 and current_inning 3, the
            // second call paints A as active. A team with no innings keeps its previous text.
            for (matchInning in matchTeamAInningList) {
                setCurrentTeamAData(teamA_object, matchInning, matchInning.inning == currentInning)
            }

            for (i in 0 until matchTeamBInningList.size) {
                setCurrentTeamBData(teamB_object, matchTeamBInningList[i], matchTeamBInningList[i].inning == currentInning)
            }

            // Only a "live" status draws batsmen and bowler figures. Any other status resets both
            // score boxes to the inactive look and hides the batting and bowling row.
            if (status == "live") {
                if (jsonObj.optJSONObject("batsmen") != null) {
                    val batsmanObject = jsonObj.optJSONObject("batsmen")
                    // A length above 2 rules out the empty object "{}".
                    if (batsmanObject.optJSONObject("sb") != null && batsmanObject.optJSONObject("sb").toString()
                            .trim().length > 2
                    ) {
                        val stBatObj = batsmanObject.optJSONObject("sb")
                        batsmanOneData(stBatObj)
                    }

                    if (batsmanObject.optJSONObject("nsb") != null && batsmanObject.optJSONObject("nsb").toString()
                            .trim().length > 2
                    ) {
                        val ndBatObj = batsmanObject.optJSONObject("nsb")
                        batsmanTwoData(ndBatObj)
                    }
                }
                if (jsonObj.optJSONObject("bowlers") != null) {
                    val bowlerObj = jsonObj.optJSONObject("bowlers")
                    // Only the "sb" bowler is drawn, into the single bowler row.
                    if (bowlerObj.optJSONObject("sb") != null) {
                        val activeBowlerObj = bowlerObj.optJSONObject("sb")
                        bowlingData(1, activeBowlerObj, false)
                    }
                }
            } else {
                findViewById<RelativeLayout>(R.id.rtlTeamAScore).setBackgroundResource(R.drawable.rounded_fill_e7e8ea)
                findViewById<RelativeLayout>(R.id.rtlTeamBScore).setBackgroundResource(R.drawable.rounded_fill_e7e8ea)
                findViewById<LinearLayout>(R.id.lnrBatBowlStats).visibility = View.GONE

                findViewById<TextView>(R.id.tvMiniScoreTeamAName).setTextColor(
                    ContextCompat.getColor(this, R.color.color_2a373f)
                )
                findViewById<TextView>(R.id.tvMiniScoreTeamAScore).setTextColor(
                    ContextCompat.getColor(this, R.color.color_2a373f)
                )
                findViewById<TextView>(R.id.tvMiniScoreTeamAOver).setTextColor(
                    ContextCompat.getColor(this, R.color.color_2a373f)
                )
                findViewById<TextView>(R.id.tvMiniScoreTeamBName).setTextColor(
                    ContextCompat.getColor(this, R.color.color_2a373f)
                )
                findViewById<TextView>(R.id.tvMiniScoreTeamBScore).setTextColor(
                    ContextCompat.getColor(this, R.color.color_2a373f)
                )
                findViewById<TextView>(R.id.tvMiniScoreTeamBOver).setTextColor(
                    ContextCompat.getColor(this, R.color.color_2a373f)
                )
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Writes team A's name, summary and overs. Summaries containing "&" go through
     * Utils.makeSpannableText. "Yet To Bat", compared ignoring case, clears the overs. Otherwise
     * overPlayed "18.4" with isAllOut 1 shows the all_out text followed by "(18.4)". The current
     * inning gets a primary-colour box with white text.
     */
    private fun setCurrentTeamAData(jsonObj: JSONObject?, matchInning: MatchInning?, isCurrentInning: Boolean) {
        val name = jsonObj?.optString("name")
        val score = jsonObj?.optString("summary")
        findViewById<TextView>(R.id.tvMiniScoreTeamAName).text = name
        // An empty summary leaves the previous score text in place.
        if (!isEmptyString(score)) {
            if (score!!.contains("&")) {
                findViewById<TextView>(R.id.tvMiniScoreTeamAScore).text = Utils.makeSpannableText(score)
            } else {
                findViewById<TextView>(R.id.tvMiniScoreTeamAScore).text = score
            }
        }

        if (score.equals("Yet To Bat", true)) {
            findViewById<android.widget.TextView?>(R.id.tvMiniScoreTeamAOver).text = ""
        } else {
            if (!isEmptyString(matchInning?.overPlayed)) {
                findViewById<android.widget.TextView?>(R.id.tvMiniScoreTeamAOver).text =
                    (if (matchInning?.isAllOut == 1) getString(R.string.all_out) else "") + "(" + matchInning?.overPlayed + ")"
            } else {
                findViewById<android.widget.TextView?>(R.id.tvMiniScoreTeamAOver).text = ""
            }
        }

        findViewById<RelativeLayout>(R.id.rtlTeamAScore).setBackgroundResource(
            if (isCurrentInning) R.drawable.rounded_fill_color_primary else R.drawable.rounded_fill_e7e8ea
        )

        findViewById<TextView>(R.id.tvMiniScoreTeamAName).setTextColor(
            if (isCurrentInning) {
                ContextCompat.getColor(this, R.color.white)
            } else {
                ContextCompat.getColor(this, R.color.color_2a373f)
            }
        )
        findViewById<TextView>(R.id.tvMiniScoreTeamAScore).setTextColor(
            if (isCurrentInning) {
                ContextCompat.getColor(this, R.color.white)
            } else {
                ContextCompat.getColor(this, R.color.color_2a373f)
            }
        )
        findViewById<TextView>(R.id.tvMiniScoreTeamAOver).setTextColor(
            if (isCurrentInning) {
                ContextCompat.getColor(this, R.color.white)
            } else {
                ContextCompat.getColor(this, R.color.color_2a373f)
            }
        )
    }

    /**
     * Mirrors setCurrentTeamAData for team B's views, with the same "&", "Yet To Bat" and all-out
     * rules.
     */
    private fun setCurrentTeamBData(jsonObj: JSONObject?, matchInning: MatchInning?, isCurrentInning: Boolean) {
        // team b
        val name = jsonObj?.optString("name")
        findViewById<TextView>(R.id.tvMiniScoreTeamBName).text = name
        val score = jsonObj?.optString("summary")
        if (!isEmptyString(score)) {
            if (score!!.contains("&")) {
                findViewById<TextView>(R.id.tvMiniScoreTeamBScore).text = Utils.makeSpannableText(score)
            } else {
                findViewById<TextView>(R.id.tvMiniScoreTeamBScore).text = score
            }
        }

        if (score.equals("Yet To Bat", true)) {
            findViewById<android.widget.TextView?>(R.id.tvMiniScoreTeamBOver).text = ""
        } else {
            if (!isEmptyString(matchInning?.overPlayed)) {
                findViewById<android.widget.TextView?>(R.id.tvMiniScoreTeamBOver).text =
                    (if (matchInning?.isAllOut == 1) getString(R.string.all_out) else "") + "(" + matchInning?.overPlayed + ")"
            } else {
                findViewById<android.widget.TextView?>(R.id.tvMiniScoreTeamBOver).text = ""
            }
        }

        findViewById<RelativeLayout>(R.id.rtlTeamBScore).setBackgroundResource(
            if (isCurrentInning) R.drawable.rounded_fill_color_primary else R.drawable.rounded_fill_e7e8ea
        )

        findViewById<TextView>(R.id.tvMiniScoreTeamBName).setTextColor(
            if (isCurrentInning) {
                ContextCompat.getColor(this, R.color.white)
            } else {
                ContextCompat.getColor(this, R.color.color_2a373f)
            }
        )
        findViewById<TextView>(R.id.tvMiniScoreTeamBScore).setTextColor(
            if (isCurrentInning) {
                ContextCompat.getColor(this, R.color.white)
            } else {
                ContextCompat.getColor(this, R.color.color_2a373f)
            }
        )

        findViewById<TextView>(R.id.tvMiniScoreTeamBOver).setTextColor(
            if (isCurrentInning) {
                ContextCompat.getColor(this, R.color.white)
            } else {
                ContextCompat.getColor(this, R.color.color_2a373f)
            }
        )
    }

    /**
     * A status of "SB", compared ignoring case, marks the name with "*". Otherwise player_name
     * gets "*" unless is_out is non-zero; a missing is_out reads as 0 and so adds it. The score
     * reads runs(balls), e.g. "45(30)".
     */
    private fun batsmanOneData(jsonObj: JSONObject) {
        if (!isEmptyString(jsonObj.optString("status")) && jsonObj.optString("status")
                .equals("SB", true)
        ) {
            findViewById<TextView>(R.id.tvBatsmenOne).text = jsonObj.optString("name") + "*"
        } else {
            if (jsonObj.has("player_name")) {
                findViewById<TextView>(R.id.tvBatsmenOne).text =
                    jsonObj.optString("player_name") + (if (jsonObj.optInt("is_out") != 0) "" else "*")
            } else {
                findViewById<TextView>(R.id.tvBatsmenOne).text = jsonObj.optString("name")
            }
        }
        val runs = jsonObj.optString("runs")
        val balls = jsonObj.optString("balls")
        findViewById<TextView>(R.id.tvBatsmenOneScore).text = "$runs($balls)"
    }

    /**
     * The same rules as batsmanOneData, applied to the second batsman's views.
     */
    private fun batsmanTwoData(jsonObj: JSONObject) {
        if (!isEmptyString(jsonObj.optString("status")) && jsonObj.optString("status")
                .equals("SB", true)
        ) {
            findViewById<TextView>(R.id.tvBatsmenTwo).text = jsonObj.optString("name") + "*"
        } else {
            if (jsonObj.has("player_name")) {
                findViewById<TextView>(R.id.tvBatsmenTwo).text =
                    jsonObj.optString("player_name") + (if (jsonObj.optInt("is_out") != 0) "" else "*")
            } else {
                findViewById<TextView>(R.id.tvBatsmenTwo).text = jsonObj.optString("name")
            }
        }

        val runs = jsonObj.optString("runs")
        val balls = jsonObj.optString("balls")
        findViewById<TextView>(R.id.tvBatsmenTwoScore).text = "$runs($balls)"
    }

    /**
     * Shows the bowler's player_name, or else name, and figures as overs-maidens-runs-wickets; for
     * example 4, 0, 28 and 2 read "4-0-28-2". Only the first bowler row is written.
     */
    private fun bowlingData(possition: Int, jsonObj: JSONObject, isShowAnimation: Boolean) {
        if (jsonObj.has("player_name")) {
            findViewById<TextView>(R.id.tvBowlerOne).text = jsonObj.optString("player_name")
        } else {
            findViewById<TextView>(R.id.tvBowlerOne).text = jsonObj.optString("name")
        }
        val overs = jsonObj.optString("overs")
        val maidens = jsonObj.optString("maidens")
        val runs = jsonObj.optString("runs")
        val wickets = jsonObj.optString("wickets")
        findViewById<TextView>(R.id.tvBowlerStats).text =
            "$overs-$maidens-$runs-$wickets"
    }

    /**
     * Accepts a broadcast only when its topic starts with the app's mini-scorecard topic followed
     * by matchId. It then draws the message's "data" object through setMiniScoreCardData.
     */
    inner class MessageBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val topic = intent.getStringExtra("extra_topic")
            val msg = intent.getStringExtra("extra_mqtt_msg")

            if (topic!!.startsWith(NorviRex.getApp().topicMiniScoreCard + matchId)) {
                val jsonScoreObj = JSONObject(msg).optJSONObject("data")
                setMiniScoreCardData(jsonScoreObj)
            }
        }
    }

    override fun onTooltipShown(tooltip: Tooltip.TooltipView) {

    }

    override fun onTooltipFailed(view: Tooltip.TooltipView) {

    }

    override fun onTooltipHidden(tooltip: Tooltip.TooltipView) {

    }

    override fun onTooltipClose(
        tooltip: Tooltip.TooltipView?,
        fromUser: Boolean,
        containsTouch: Boolean
    ) {

    }

    /**
     * Tell onActivityResult which screen returned: team creation, team selection or add cash.
     */
    companion object {
        val REQUEST_CREATE_JOIN_TEAM = 1
        val REQUEST_JOIN_TEAM = 2
        val REQUEST_ADD_CASH = 3
    }
}
