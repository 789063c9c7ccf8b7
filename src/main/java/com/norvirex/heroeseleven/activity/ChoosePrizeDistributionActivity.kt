/*
 * Lets the user pick one prize breakup for a contest configuration received in the intent, creates
 * that contest on the server, then leads the user into joining it with a team. initData reads the
 * configuration and match from the extras and fills the list and match header, and the primary
 * button runs validate and then addMatchContest. The server's reply decides whether the next
 * screen picks existing teams or creates a new one. onActivityResult turns that screen's result
 * into selectedTeams and opens the join confirmation dialog, and joinContest sends the join
 * request. contestData, contestId and selectedTeams carry state between these steps.
 */
package com.norvirex.heroeseleven.activity

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.norvirex.heroeseleven.BaseActivity
import com.norvirex.heroeseleven.NorviRex
import com.norvirex.heroeseleven.R
import com.norvirex.heroeseleven.adapter.ChoosePrizeDistributionAdapterKt
import com.norvirex.heroeseleven.api.ApiCallManager
import com.norvirex.heroeseleven.api.CallbackAdapter
import com.norvirex.heroeseleven.api.response.BaseResponse
import com.norvirex.heroeseleven.api.response.ErrorResponse
import com.norvirex.heroeseleven.dialog.DeadlinePassedBottomSheetFragmentKt
import com.norvirex.heroeseleven.dialog.JoinContestConfirmationDialogKt
import com.norvirex.heroeseleven.model.ContestConfigModel
import com.norvirex.heroeseleven.model.ContestData
import com.norvirex.heroeseleven.model.MatchInfo
import com.norvirex.heroeseleven.model.PrizeBreakup
import com.norvirex.heroeseleven.model.TeamData
import com.norvirex.heroeseleven.util.changeActivityForResultWithSlide
import com.norvirex.heroeseleven.util.finishActivityWithSlide
import com.norvirex.heroeseleven.util.getDynamicShow
import com.norvirex.heroeseleven.util.showBottomErrorBar
import com.norvirex.heroeseleven.util.Utils
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.orhanobut.logger.Logger
import kotlinx.android.synthetic.main.activity_captain_selection.*

class ChoosePrizeDistributionActivityKt : BaseActivity() {

    // Filled from the addMatchContest reply and handed to the team screens and the confirmation
    // dialog; null until a contest has been created.
    var contestData: ContestData? = null
    var contestConfigModel: ContestConfigModel? = null
    var choosePrizeDistributionAdapterKt: ChoosePrizeDistributionAdapterKt? = null
    var prizeBreakup = ArrayList<PrizeBreakup>()
    var matchInfo: MatchInfo? = null
    // Stays -1 until the server reply supplies matchContestId, and falls back to -1 if the reply
    // has none.
    var contestId: Int = -1
    // Nothing in this class assigns it, so it stays -1 unless set from outside, and
    // addMatchContest then leaves user_team_id out.
    var teamId: Int = -1
    // Set true once a team result or a join reply arrives; nothing in this class reads it.
    var isUpdate: Boolean = false
    // Replaced, not appended to, by each team result in onActivityResult, and reused as is after
    // adding cash.
    var selectedTeams: ArrayList<TeamData>? = ArrayList()

    // The layout must be set first because initData and the listeners reach views through that
    // layout's synthetic properties.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_captain_selection)
        initData()
        bindWidgetEventHandler()
    }

    private fun bindWidgetEventHandler() {
        //Select the tapped prize distribution
        recyclerView.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>?, view: View, position: Int) {
                // The safe call makes taps do nothing when no adapter was created.
                choosePrizeDistributionAdapterKt?.onItemSelect(position)
            }
        })
        // The contest is only created while an adapter exists; otherwise validate shows an error
        // bar.
        btnPrimary.setOnClickListener {
            if (validate())
                addMatchContest()
        }

        // The button is hidden in initData, so this listener is never reached from the screen.
        btnSecondary.setOnClickListener {
        }

        // Fires when the countdown to match start reaches zero.
        tvCountDownView.setOnCountdownEndListener {
            showDeadLinePassedDialog()
        }
    }

    fun showDeadLinePassedDialog() {
        val deadlineFragment = DeadlinePassedBottomSheetFragmentKt.newInstance()
        // Not cancelable, so the user cannot dismiss the sheet and keep creating the contest after
        // the deadline.
        deadlineFragment.isCancelable = false
        deadlineFragment.show(supportFragmentManager, deadlineFragment.tag)
    }

    private fun addMatchContest() {
        val requestJson = JsonObject()
        // With the default -1 the key is omitted entirely rather than sent as -1.
        if (teamId > 0)
            requestJson.addProperty("user_team_id", teamId)

        // Gson stores a null argument as JSON null, so a missing match or config sends nulls
        // instead of dropping the keys.
        requestJson.addProperty("match_id", matchInfo?.matchId)
        requestJson.addProperty("contest_name", contestConfigModel?.contestName)
        requestJson.addProperty("tournament_id", matchInfo?.tournamentId)
        requestJson.addProperty("spots", contestConfigModel?.contestSize)
        requestJson.addProperty("entry", contestConfigModel?.entryFees)
        requestJson.addProperty("prize_pool", contestConfigModel?.prizePool)
        requestJson.addProperty("is_single_entry", contestConfigModel?.isSingleEntry)
        requestJson.addProperty("how_many_entries", contestConfigModel?.howManyEntries)
        // Sends the prize-breakup entry the user picked in the list; validate() has already
        // refused a config with no prize breakups, where no adapter was created.
        requestJson.addProperty("no_of_person_win", prizeBreakup[choosePrizeDistributionAdapterKt?.selectedIndex!!].noOfPersonWin)

        Logger.d("addMatchContest request $requestJson")
        // The progress dialog is hidden on both the error path and the success path below.
        val dialog = Utils.showProgress(this, true)
        ApiCallManager.enqueue("addMatchContest", NorviRex.apiClient.addMatchContest(Utils.udid(this), NorviRex.getApp().accessToken, requestJson), object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                if (err != null) {
                    Utils.hideProgress(dialog)
                    Logger.d("addMatchContest err $err")
                    // On error the server message is shown and the method returns without
                    // navigating anywhere.
                    return showBottomErrorBar(this@ChoosePrizeDistributionActivityKt, err.message!!)
                }

                val jsonResult = response?.jsonObject
                if (jsonResult != null) {
                    Logger.d("addMatchContest $jsonResult")
                    val gson = Gson()
                    contestData = gson.fromJson(jsonResult.toString(), ContestData::class.java)
                    // contestId is what ActivityCreateTeamKt receives below.
                    contestId = contestData?.matchContestId ?: -1

                    // The elvis operators bind tighter than the comparison, so this compares
                    // (totalTeam ?: 0) with (totalJoinedTeam ?: 0). For example, 3 and 1 open team
                    // selection, while 2 and 2, or both null (0 > 0), open team creation.
                    if (contestData?.totalTeam?:0 > contestData?.totalJoinedTeam ?:0) {
                        val intent = Intent(this@ChoosePrizeDistributionActivityKt, ActivityTeamsSelectionKt::class.java).apply {
                            putExtra("extraMatchInfo", matchInfo)
                            putExtra("extraContestInfo", contestData)
                        }
                        // The result comes back in onActivityResult under REQUEST_JOIN_TEAM as a
                        // "teamSelection" list.
                        changeActivityForResultWithSlide(intent, ActivityContestDetailsKt.REQUEST_JOIN_TEAM, true)
                    } else {
                        val intent = Intent(this@ChoosePrizeDistributionActivityKt, ActivityCreateTeamKt::class.java).apply {
                            putExtra("extraMatchInfo", matchInfo)
                            putExtra("extraContestId", contestId)
                        }
                        // The result comes back in onActivityResult under REQUEST_CREATE_JOIN_TEAM
                        // with a single "extraTeamId".
                        changeActivityForResultWithSlide(intent, ActivityContestDetailsKt.REQUEST_CREATE_JOIN_TEAM, true)
                    }

                }
                // Also reached when the reply has no JSON body, in which case the progress dialog
                // closes and the user stays on this screen.
                Utils.hideProgress(dialog)
            }
        })
    }

    private fun initData() {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = getString(R.string.choose_prize_distribution)
        // The "extraPrizeBreakup" extra carries the whole contest configuration, not just the
        // breakup list.
        if (intent.hasExtra("extraPrizeBreakup"))
            contestConfigModel = intent.getParcelableExtra("extraPrizeBreakup")
        if (intent.hasExtra("extraMatchInfo"))
            matchInfo = intent.getParcelableExtra("extraMatchInfo")

        if (matchInfo != null)
            // The match header and countdown are only set up when match info was passed.
            setMatchDetail()

        if (contestConfigModel != null) {
            // With no prize breakups the list and the contest card fields stay unset, and
            // validate() refuses to create the contest.
            if (!contestConfigModel!!.prizeBreakups.isNullOrEmpty()) {
                prizeBreakup = contestConfigModel!!.prizeBreakups!!
                recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
                choosePrizeDistributionAdapterKt = ChoosePrizeDistributionAdapterKt(R.layout.raw_choose_prize_distribution, prizeBreakup)
                recyclerView.adapter = choosePrizeDistributionAdapterKt

                tvContestName.text = contestConfigModel!!.contestName
                // Amounts are shown with the rupee string prefixed to the raw value.
                tvPrizePool.text = "${getString(R.string.rupee)}${contestConfigModel!!.prizePool}"
                tvContestSize.text = contestConfigModel!!.contestSize
                tvEntryFees.text = "${getString(R.string.rupee)}${contestConfigModel!!.entryFees}"

            }
        }

        // Text is set even though the button is hidden two lines below.
        btnSecondary.text = getString(R.string.preview)
        rtlHeaderNote.visibility = View.GONE
        lnrHeaderRaw.visibility = View.GONE
        btnSecondary.visibility = View.GONE
        cardContestDetails.visibility = View.VISIBLE
        btnPrimary.text = getString(R.string.create_contest)

    }

    fun setMatchDetail() {
        tvTeamAName.text = matchInfo?.teamAName
        tvTeamAShortName.text = matchInfo?.teamAShortName
        tvTeamBName.text = matchInfo?.teamBName
        tvTeamBShortName.text = matchInfo?.teamBShortName

        if (!matchInfo?.teamALogo.isNullOrEmpty())
            Utils.setImageFromUrl(this, matchInfo?.teamALogo, imgTeamALogo, true, true, -1, false, null, "m", "fantasy_team_logo/")
        else
            imgTeamALogo.setImageResource(R.drawable.profile_default)


        if (!matchInfo?.teamBLogo.isNullOrEmpty())
            Utils.setImageFromUrl(this, matchInfo?.teamBLogo, imgTeamBLogo, true, true, -1, false, null, "m", "fantasy_team_logo/")
        else
            imgTeamBLogo.setImageResource(R.drawable.profile_default)

        // The start time is parsed with the given pattern and now is subtracted. A match starting
        // in 90 minutes gives 5,400,000 ms, and one already started gives a negative value.
        val timeLeftMillis = Utils.getDateMilisecFromString(matchInfo?.startDatetime, "yyyy-MM-dd'T'HH:mm:ss") - System.currentTimeMillis()
        tvCountDownView.dynamicShow(getDynamicShow(this, timeLeftMillis))
        //start countdown
        tvCountDownView?.start(Utils.getDateMilisecFromString(matchInfo?.startDatetime, "yyyy-MM-dd'T'HH:mm:ss") - System.currentTimeMillis())
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // Routing home through onBackPressed makes the toolbar arrow use the same slide exit.
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Runs after super.onBackPressed, which has already started finishing the activity.
        finishActivityWithSlide()
    }


    // Returns true only when the extra exists and is true; a null intent or a missing extra counts
    // as not passed.
    private fun checkIsDeadLinePassed(data: Intent?): Boolean {
        var isDeadlinePassed = false
        if (data != null && data.hasExtra("extra_is_deadline_passed")) {
            if (data.extras!!.getBoolean("extra_is_deadline_passed", false))
                isDeadlinePassed = true
        }
        return isDeadlinePassed
    }

    fun joinContest(selectedTeams: ArrayList<TeamData>?, contestId: Int) {

        // A null or empty team list makes this a no-op with no request sent.
        if (selectedTeams.isNullOrEmpty())
            return

        val requestJson = JsonObject()
        requestJson.addProperty("match_id", matchInfo?.matchId)
        requestJson.addProperty("match_contest_id", contestId)

        val jsonarray = JsonArray()
        // Team ids are sent in list order as the user_team_ids array.
        for (i in 0 until selectedTeams.size)
            jsonarray.add(selectedTeams[i].userTeamId)

        requestJson.add("user_team_ids", jsonarray)

        Logger.d("request $requestJson")
        val dialog = Utils.showProgress(this, true)
        ApiCallManager.enqueue("joinContestWithTeam", NorviRex.apiClient.addTeamInMatchContest(Utils.udid(this), NorviRex.getApp().accessToken, requestJson), object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                if (err != null) {
                    Utils.hideProgress(dialog)
                    Logger.d("joinContestWithTeam err $err")
                    return showBottomErrorBar(this@ChoosePrizeDistributionActivityKt, err.message!!)
                }

                val jsonResult = response?.jsonObject
                if (jsonResult != null) {
                    Logger.d("joinContestWithTeam $jsonResult")
                    val modifiedUser = NorviRex.getApp().currentUser
                    // The current user's balance is replaced with the value from the reply, and
                    // the user is passed back to loginUser so the stored copy carries the new
                    // balance.
                    modifiedUser.balance = jsonResult.optDouble("balance")
                    NorviRex.getApp().loginUser(modifiedUser.toJson())

                    // RESULT_OK with no data tells the caller the join succeeded.
                    setResult(RESULT_OK)
                    finish()
                }
                isUpdate = true
                Utils.hideProgress(dialog)
            }
        })
    }


    private fun openConfirmationDialog(selectedContestData: ContestData?, selectedTeams: ArrayList<TeamData>?) {
        // The returned dialog may be null, which the safe call below tolerates.
        val confirmationDialog = JoinContestConfirmationDialogKt.newInstance(selectedContestData, selectedTeams)
        confirmationDialog?.show(supportFragmentManager, "fragment_alert")
    }

    fun addMoneyToWallet(addMoneyAmount: Double) {
        // The amount goes out as "defaultAmount"; the REQUEST_ADD_CASH result reopens the
        // confirmation dialog with the same contest and teams.
        val intent = Intent(this, ActivityAddCashKt::class.java).apply {
            putExtra("defaultAmount", addMoneyAmount)
        }

        changeActivityForResultWithSlide(intent, ActivityContestDetailsKt.REQUEST_ADD_CASH, true)
    }



    private fun validate(): Boolean {
        // Only checks that an adapter exists, which means the config had at least one prize
        // breakup.
        if (choosePrizeDistributionAdapterKt == null) {
            showBottomErrorBar(this, getString(R.string.choose_prize_distribution))
            return false
        }
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored entirely.
        if (resultCode == RESULT_OK) {
            if (checkIsDeadLinePassed(data)) {
                // A deadline-passed result is forwarded unchanged to this screen's caller, and
                // this screen closes.
                setResult(RESULT_OK, data)
                finish()
            } else {
                if (requestCode == ActivityContestDetailsKt.REQUEST_CREATE_JOIN_TEAM) {
                    if (data != null && data.hasExtra("extraTeamId")) {

                        selectedTeams = ArrayList()

                        // A new one-item list is built from the created team's id, so earlier
                        // selections are discarded.
                        selectedTeams?.add(TeamData(data.extras?.getInt("extraTeamId")))

                        isUpdate = true
                        openConfirmationDialog(contestData, selectedTeams)
                    }
                } else if (requestCode == ActivityContestDetailsKt.REQUEST_JOIN_TEAM) {
                    if (data != null && data.hasExtra("teamSelection")) {
                        selectedTeams?.clear()
                        // The extra is cast to ArrayList<TeamData>; if the extra holds some other
                        // type, the cast fails at runtime.
                        selectedTeams = data.extras?.get("teamSelection") as ArrayList<TeamData>?
                        isUpdate = true
                        openConfirmationDialog(contestData, selectedTeams)
                    }
                }else if (requestCode == ActivityContestDetailsKt.REQUEST_ADD_CASH) {
                    // After cash is added, the confirmation is reopened with the contest and teams
                    // already held.
                    openConfirmationDialog(contestData, selectedTeams)
                }
            }
        }
    }
}
