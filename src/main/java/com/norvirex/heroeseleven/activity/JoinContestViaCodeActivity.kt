/*
 * Lets the user enter a contest code, or receive one through the intent, and turns it into a
 * contest id by decrypting it, then routes them into joining that contest for the current match.
 * initData reads the match, match id and prefilled code from the intent. When only a match id is
 * given it fetches the match info first, and that response triggers the join button if a code is
 * already present. The join button checks the deadline, fetches contest details and opens team
 * selection or team creation for a result. onActivityResult then shows the confirmation dialog
 * with the chosen teams, while joinContest posts the teams, stores the new balance and opens the
 * contest details screen. isUpdate decides whether going back returns RESULT_OK.
 */
package com.norvirex.heroeseleven.activity

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import com.norvirex.heroeseleven.BaseActivity
import com.norvirex.heroeseleven.NorviRex
import com.norvirex.heroeseleven.R
import com.norvirex.heroeseleven.SplashActivity
import com.norvirex.heroeseleven.api.ApiCallManager
import com.norvirex.heroeseleven.api.CallbackAdapter
import com.norvirex.heroeseleven.api.response.BaseResponse
import com.norvirex.heroeseleven.api.response.ErrorResponse
import com.norvirex.heroeseleven.dialog.JoinContestConfirmationDialogKt
import com.norvirex.heroeseleven.model.ContestData
import com.norvirex.heroeseleven.model.MatchInfo
import com.norvirex.heroeseleven.model.TeamData
import com.norvirex.heroeseleven.util.AESUtils
import com.norvirex.heroeseleven.util.Utils
import com.norvirex.heroeseleven.util.changeActivityForResultWithSlide
import com.norvirex.heroeseleven.util.changeActivityWithSlide
import com.norvirex.heroeseleven.util.finishActivityWithSlide
import com.norvirex.heroeseleven.util.showBottomErrorBar
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.orhanobut.logger.Logger
import kotlinx.android.synthetic.main.activity_join_contest_via_code.*

class JoinContestViaCodeActivityKt : BaseActivity() {
    // Set from the intent extra or from the getMatchInfo response; validate reads its
    // startDatetime and it is forwarded to every screen opened from here.
    var matchInfo: MatchInfo? = null
    // -1 means unknown; replaced by the match_id extra or by matchInfo.matchId, and compared with
    // the fetched contest's matchId to reject codes for another match.
    var matchId: Int? = -1
    // Last contest fetched by getMatchContestDetails, handed to the confirmation dialog when a
    // child screen returns.
    var contestData: ContestData? = null
    // When true, onBackPressed finishes with RESULT_OK instead of the plain slide finish.
    var isUpdate = false

    // Request codes passed to changeActivityForResultWithSlide and matched in onActivityResult;
    // REQUEST_CREATE_TEAM is not matched there.
    companion object {
        val REQUEST_CREATE_TEAM = 1
        val REQUEST_JOIN_TEAM = 2
        val REQUEST_ADD_CASH = 3
        val REQUEST_CREATE_JOIN_TEAM = 4
    }

    // Teams to join with; replaced by the team creation or team selection result and reused
    // unchanged after adding cash.
    var selectedTeams: ArrayList<TeamData>? = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_join_contest_via_code)

        initData()

        bindWidgetEventHandler()
    }

    private fun bindWidgetEventHandler() {
        btnJoinContest.setOnClickListener { v ->
            Utils.hideSoftKeyboard(this)
            if (validate()) {
                try {
                    // The decrypted text is parsed as the contest id; text that is not an integer
                    // gives null and 0 is requested, while an exception from decryption shows the
                    // invalid-code error instead.
                    val contestId = AESUtils.decrypt(edtContestCode.text.toString()).toIntOrNull()
                    getMatchContestDetails(contestId ?: 0)
                } catch (e: Exception) {
                    showBottomErrorBar(this@JoinContestViaCodeActivityKt, getString(R.string.err_invalid_contest_code))
                }
            }
        }
    }

    // Fails on an empty code first, so the deadline check only runs once a code exists.
    private fun validate(): Boolean {
        if (edtContestCode.text.isNullOrEmpty()) {
            showBottomErrorBar(this, getString(R.string.err_enter_contest_code))
            return false
        }

        // Remaining time is match start minus now, e.g. start 10:00 and now 10:01 gives a negative
        // value and the deadline-passed message.
        val millSec = Utils.getDateMilisecFromString(matchInfo?.startDatetime, "yyyy-MM-dd'T'HH:mm:ss") - System.currentTimeMillis()
        if (millSec < 0) {
            showBottomErrorBar(this, getString(R.string.deadline_passed) + " \n" + getString(R.string.deadline_passed_message) + " ")
            return false
        }

        return true
    }

    private fun initData() {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = getString(R.string.enter_contest_code)

        // Each extra is read only when present, so matchId stays -1 and the code field stays empty
        // when they are missing.
        if (intent != null) {
            if (intent?.hasExtra("extraMatchInfo")!!) {
                matchInfo = intent?.extras?.getParcelable("extraMatchInfo")
            }

            if (intent?.hasExtra("match_id")!!) {
                matchId = intent?.extras?.getInt("match_id", -1)
            }

            if (intent?.hasExtra("extraContestCode")!!) {
                edtContestCode.setText(intent?.extras?.getString("extraContestCode", ""))
            }
        }

        // A parcelled MatchInfo takes priority and its matchId overrides the match_id extra; only
        // without it does a positive match_id trigger a server fetch, with isUpdate set so going
        // back reports RESULT_OK.
        if (matchInfo != null) {
            matchId = matchInfo?.matchId

            if (!edtContestCode.text.isNullOrEmpty()) {
                btnJoinContest.callOnClick()
            }
        } else if ((matchId ?: -1) > 0) {
            isUpdate = true
            fetchMatchInfo()
        }
    }

    // Fetches the contest by id and picks one outcome: wrong match gives invalid code, no spots
    // gives contest full, a single-entry contest already joined gives already joined, and the rest
    // go to team selection or team creation. The progress dialog is hidden on every path, either
    // before an early return or at the end.
    private fun getMatchContestDetails(contestId: Int) {
        val progressDialog = Utils.showProgress(this@JoinContestViaCodeActivityKt, true)
        ApiCallManager.enqueue("getMatchContestDetails", NorviRex.apiClient.getMatchContestDetails(Utils.udid(this), NorviRex.getApp().accessToken, contestId), object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                if (err != null) {
                    Utils.hideProgress(progressDialog)
                    Logger.d("getMatchContestDetails err $err")
                    showBottomErrorBar(this@JoinContestViaCodeActivityKt, err.message)
                    return
                }

                if (response?.jsonObject != null) {
                    Logger.d("getMatchContestDetails ${response.jsonObject}")
                    val gson = Gson()
                    contestData = gson.fromJson(response.jsonObject.toString(), ContestData::class.java)

                    // Rejects a code that decrypts to a contest belonging to a different match
                    // than this screen's.
                    if (contestData?.matchId == matchId) {
                        if (contestData != null && (contestData?.spotsRemain ?: 0) > 0) {
                            // Both flags must be 1; a multi-entry contest the user already joined
                            // still continues to team selection or creation.
                            if (contestData?.isSingleEntry == 1 && contestData?.isUserJoinThis == 1) {
                                showBottomErrorBar(this@JoinContestViaCodeActivityKt, getString(R.string.already_joined))
                                Utils.hideProgress(progressDialog)
                                return
                            }

                            // When totalTeam exceeds totalJoinedTeam, e.g. 3 against 1, the user
                            // picks from existing teams; with 2 against 2 a new team is created
                            // instead.
                            if ((contestData?.totalTeam ?: 0) > (contestData?.totalJoinedTeam ?: 0)) {
                                val iMyTeamSelection = Intent(this@JoinContestViaCodeActivityKt, ActivityTeamsSelectionKt::class.java)
                                iMyTeamSelection.putExtra("extraMatchInfo", matchInfo)
                                iMyTeamSelection.putExtra("extraContestInfo", contestData)
                                changeActivityForResultWithSlide(this@JoinContestViaCodeActivityKt, iMyTeamSelection, REQUEST_JOIN_TEAM, true)
                                Utils.hideProgress(progressDialog)
                                return
                            }

                            // Team creation gets only the contest id, not contestData; its result
                            // comes back under REQUEST_CREATE_JOIN_TEAM.
                            val iCreateTeam = Intent(this@JoinContestViaCodeActivityKt, ActivityCreateTeamKt::class.java)
                            iCreateTeam.putExtra("extraMatchInfo", matchInfo)
                            iCreateTeam.putExtra("extraContestId", contestId)
                            changeActivityForResultWithSlide(this@JoinContestViaCodeActivityKt, iCreateTeam, REQUEST_CREATE_JOIN_TEAM, true)
                            Utils.hideProgress(progressDialog)
                            return
                        } else
                            showBottomErrorBar(this@JoinContestViaCodeActivityKt, getString(R.string.contest_full_msg))
                    } else {
                        showBottomErrorBar(this@JoinContestViaCodeActivityKt, getString(R.string.err_invalid_contest_code))
                    }
                }
                Utils.hideProgress(progressDialog)
            }
        })
    }

    // Used when only a match id was passed; the response replaces matchInfo, and because the
    // listener is bound by then, a prefilled code is submitted through the button.
    private fun fetchMatchInfo() {
        val progressDialog = Utils.showProgress(this@JoinContestViaCodeActivityKt, true)
        ApiCallManager.enqueue("getMatchInfo", NorviRex.apiClient.getMatchInfo(Utils.udid(this), NorviRex.getApp().accessToken, matchId ?: -1), object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                if (err != null) {
                    Utils.hideProgress(progressDialog)
                    Logger.d("getMatchInfo err $err")
                    showBottomErrorBar(this@JoinContestViaCodeActivityKt, err.message)
                    return
                }

                if (response?.jsonObject != null) {
                    Logger.d("getMatchInfo ${response.jsonObject}")
                    val gson = Gson()
                    matchInfo = gson.fromJson(response.jsonObject.toString(), MatchInfo::class.java)

                    if (!edtContestCode.text.isNullOrEmpty()) {
                        btnJoinContest.callOnClick()
                    }
                }
                Utils.hideProgress(progressDialog)
            }
        })
    }

    // Cancels the pending request tagged getMatchInfo when the screen stops.
    override fun onStop() {
        super.onStop()
        ApiCallManager.cancelCall("getMatchInfo")
    }

    /*Use to join match contest (team selection)*/
    fun joinContest(selectedTeams: ArrayList<TeamData>?, contestId: Int) {
        // Null or empty selections send nothing.
        if (selectedTeams.isNullOrEmpty())
            return

        // Body shape, e.g. {"match_id":5,"match_contest_id":12,"user_team_ids":[101,102]}, with
        // one id per selected team in list order.
        val json = JsonObject()
        json.addProperty("match_id", matchInfo?.matchId)
        json.addProperty("match_contest_id", contestId)

        val array = JsonArray()
        selectedTeams.forEach {
            array.add(it.userTeamId)
        }

        json.add("user_team_ids", array)

        Logger.d("request ${json.toString()}")

        val progressDialog = Utils.showProgress(this@JoinContestViaCodeActivityKt, true)
        ApiCallManager.enqueue("joinContestWithTeam", NorviRex.apiClient.addTeamInMatchContest(Utils.udid(this), NorviRex.getApp().accessToken, json), object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                if (err != null) {
                    Utils.hideProgress(progressDialog)
                    Logger.d("joinContestWithTeam err $err")
                    showBottomErrorBar(this@JoinContestViaCodeActivityKt, err.message)
                    return
                }

                if (response?.jsonObject != null) {
                    Logger.d("joinContestWithTeam ${response.jsonObject}")
                    val objData = response.jsonObject
                    // The returned balance replaces the cached user's balance, and the user is
                    // saved again through loginUser so later reads of currentUser see it.
                    val user = NorviRex.getApp().currentUser
                    user.balance = objData.optDouble("balance")
                    NorviRex.getApp().loginUser(user.toJson())
                    // RESULT_OK is set before finishing, then the contest details screen opens
                    // with extraDefaultTab 1 for this contest.
                    setResult(RESULT_OK)
                    finish()
                    val iDetails = Intent(this@JoinContestViaCodeActivityKt, ActivityContestDetailsKt::class.java)
                    iDetails.putExtra("extraMatchInfo", matchInfo)
                    iDetails.putExtra("extraDefaultTab", 1)
                    iDetails.putExtra("extraContestId", contestId)
                    changeActivityWithSlide(this@JoinContestViaCodeActivityKt, iDetails, true)
                }

                // Set after any non-error response, even one without a body.
                isUpdate = true
                Utils.hideProgress(progressDialog)
            }
        })
    }

    // Opens the add-cash screen with the amount prefilled; on RESULT_OK, onActivityResult reopens
    // the confirmation dialog with the stored contest and teams.
    fun addMoneyToWallet(addMoneyAmount : Double){
        val iAddMoney = Intent(this, ActivityAddCashKt::class.java)
        iAddMoney.putExtra("defaultAmount", addMoneyAmount)
        changeActivityForResultWithSlide(this, iAddMoney, REQUEST_ADD_CASH, true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK results are handled; a deadline flag from any child is checked before the
        // request code and passes the child's data straight back to this activity's caller.
        if (resultCode == RESULT_OK) {

            if(checkIsDeadLinePassed(data)) {
                setResult(RESULT_OK, data)
                finish()
            } else if (requestCode == REQUEST_CREATE_JOIN_TEAM) {
                if (data != null && data.hasExtra("extraTeamId")) {
                    val teamId: Int? = data.extras?.getInt("extraTeamId")

                    // A newly created team becomes the only selection, built from just its id.
                    selectedTeams = ArrayList()
                    selectedTeams?.add(TeamData(teamId))

                    isUpdate = true
                    openConfirmationDialog(contestData,selectedTeams)
                }
            } else if (requestCode == REQUEST_JOIN_TEAM) {
                if (data != null && data.hasExtra("teamSelection")) {
                    selectedTeams?.clear()
                    // The list from the selection screen replaces the current one.
                    selectedTeams = data.extras?.get("teamSelection") as ArrayList<TeamData>?
                    isUpdate = true
                    openConfirmationDialog(contestData,selectedTeams)
                }
            } else if (requestCode == REQUEST_ADD_CASH) {
                openConfirmationDialog(contestData,selectedTeams)
            }
        }
    }

    // False when there is no data or no flag.
    private fun checkIsDeadLinePassed(data: Intent?): Boolean{
        var isDeadLineCross = false
        if (data != null && data.hasExtra("extra_is_deadline_passed"))
            isDeadLineCross = data.extras!!.getBoolean("extra_is_deadline_passed", false)

        return isDeadLineCross
    }

    // The dialog is shown under the tag fragment_alert only when newInstance returns one.
    private fun openConfirmationDialog(selectedContestData: ContestData?, selectedTeams: ArrayList<TeamData>?){
        val dialog = JoinContestConfirmationDialogKt.newInstance(selectedContestData, selectedTeams)
        if (dialog != null) {
            dialog.show(supportFragmentManager, "fragment_alert")
        }
    }

    // The toolbar's up arrow is handled like the back button.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }
        }

        return super.onOptionsItemSelected(item)
    }

    // When this is the last activity in its task, the splash screen is started first. Then the
    // activity finishes with RESULT_OK if isUpdate is set, and otherwise with the slide animation.
    override fun onBackPressed() {
        if (Utils.isLastActivity(this)) {
            startActivity(Intent(this, SplashActivity::class.java))
            setResult(RESULT_OK)
        }

        if (isUpdate) {
            setResult(RESULT_OK)
            finish()
        } else {
            finishActivityWithSlide(this)
        }
    }
}
