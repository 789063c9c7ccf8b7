/*
 * Lets the user pick a captain and vice-captain from a player list passed in through intent
 * extras, then saves the team to the server. The adapter holds the selection as captainIndex and
 * viseCaptainIndex, which index straight into selectedPlayerList. Taps on a row's captain or
 * vice-captain view set these indexes, and when a teamId is supplied the indexes are first
 * restored from each player's stored flags. The primary button checks that both roles are chosen
 * and then posts the team. On success it returns the team id to the caller and finishes. The
 * secondary button opens a preview with the list and chosen ids, while a countdown to match start
 * shows a blocking deadline sheet when it reaches zero.
 */
package com.norvirex.heroeseleven.activity

import android.app.Activity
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
import com.norvirex.heroeseleven.adapter.CaptainVcSelectionAdapterKt
import com.norvirex.heroeseleven.api.ApiCallManager
import com.norvirex.heroeseleven.api.CallbackAdapter
import com.norvirex.heroeseleven.api.response.BaseResponse
import com.norvirex.heroeseleven.api.response.ErrorResponse
import com.norvirex.heroeseleven.dialog.DeadlinePassedBottomSheetFragmentKt
import com.norvirex.heroeseleven.model.MatchInfo
import com.norvirex.heroeseleven.model.PlayerDataModel
import com.norvirex.heroeseleven.util.Utils
import com.norvirex.heroeseleven.util.changeActivityFromBottomToUp
import com.norvirex.heroeseleven.util.finishActivityWithSlide
import com.norvirex.heroeseleven.util.getDynamicShow
import com.norvirex.heroeseleven.util.showBottomErrorBar
import com.google.android.material.appbar.AppBarLayout
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.orhanobut.logger.Logger
import kotlinx.android.synthetic.main.activity_captain_selection.*

class ActivityCaptainVCSelectionKt : BaseActivity() {

    // Created in initData, so it is null until onCreate runs; an index of -1 means that role is
    // not chosen yet, which is what validate checks for.
    var captainVcSelectionAdapterKt: CaptainVcSelectionAdapterKt? = null
    var selectedPlayerList: ArrayList<PlayerDataModel> = ArrayList()
    var matchInfo: MatchInfo? = null
    var contestId: Int = -1
    // A value above 0 puts the screen in edit mode: the saved selection is restored, the request
    // body carries user_team_id, and the request goes to updateTeam instead of addTeam.
    var teamId: Int = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_captain_selection)

        // initData must run first, because the click handlers read the adapter and the player list
        // that it sets up.
        initData()
        bindWidgetEventHandler()
    }

    private fun bindWidgetEventHandler() {
        // Plain row taps do nothing; only the child views tvCaptain and tvViseCaptain change the
        // selection for the tapped position.
        recyclerView.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>?, view: View, position: Int) {
            }

            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                super.onItemChildClick(adapter, view, position)
                if (view!!.id == R.id.tvCaptain) {
                    captainVcSelectionAdapterKt?.onCaptainSelect(position)
                } else if (view.id == R.id.tvViseCaptain) {
                    captainVcSelectionAdapterKt?.onViseCaptainSelect(position)
                }
            }
        })

        btnPrimary.setOnClickListener {
            if (validate()) {
                addTeam()
            }

        }

        btnSecondary.setOnClickListener {
            val bundle = Bundle()
            bundle.putParcelableArrayList("extraPlayerList", selectedPlayerList)
            // Each id is added only when its index is above -1, so the preview receives whichever
            // roles are already chosen, possibly neither.
            if ((captainVcSelectionAdapterKt?.captainIndex ?: -1) > -1) {
                bundle.putInt("extra_captain_id", selectedPlayerList[captainVcSelectionAdapterKt?.captainIndex!!].playerId!!)
            }
            if ((captainVcSelectionAdapterKt?.viseCaptainIndex ?: -1) > -1) {
                bundle.putInt("extra_vise_captain_id", selectedPlayerList[captainVcSelectionAdapterKt?.viseCaptainIndex!!].playerId!!)
            }
            changeActivityFromBottomToUp(ActivityTeamPreview::class.java, bundle, true)
        }

        // Fires once the countdown started in setMatchDetail runs out.
        tvCountDownView.setOnCountdownEndListener {
            showDeadLinePassedDialog()
        }

        appBarLayout.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                // Show the title only once the toolbar is fully collapsed
                if (verticalOffset <= -appBarLayout.totalScrollRange) {
                    collapsing_toolbar.title = getString(R.string.choose_captain_and_vise_captain)
                } else {
                    collapsing_toolbar.title = " "
                }
            }
        })
    }

    fun showDeadLinePassedDialog() {
        val fragment = DeadlinePassedBottomSheetFragmentKt.newInstance()
        // Not cancelable, so the user cannot dismiss the sheet and keep editing after the
        // deadline.
        fragment.isCancelable = false
        fragment.show(supportFragmentManager, fragment.tag)
    }

    // The captain is checked before the vice-captain, so only the first missing role is reported.
    private fun validate(): Boolean {
        if (captainVcSelectionAdapterKt?.captainIndex == -1) {
            showBottomErrorBar(this, getString(R.string.msg_select_captain))
            return false
        }
        if (captainVcSelectionAdapterKt?.viseCaptainIndex == -1) {
            showBottomErrorBar(this, getString(R.string.msg_select_vise_captain))
            return false
        }
        return true
    }

    private fun addTeam() {
        // The body holds match_id, a fixed match_contest_id of -1, the captain and vice-captain
        // ids, and player_ids in list order. For example, with captainIndex 2, captain_id is
        // selectedPlayerList[2].playerId.
        val inputObject = JsonObject()

        if (teamId > 0) {
            inputObject.addProperty("user_team_id", teamId)
        }
        inputObject.addProperty("match_id", matchInfo?.matchId)
        inputObject.addProperty("match_contest_id", -1)
        // Relies on validate having run, so neither index is -1 when used here.
        inputObject.addProperty("captain_id", selectedPlayerList[captainVcSelectionAdapterKt?.captainIndex!!].playerId)
        inputObject.addProperty("vice_captain_id", selectedPlayerList[captainVcSelectionAdapterKt?.viseCaptainIndex!!].playerId)

        val playerArrays = JsonArray()
        for (i in 0 until selectedPlayerList.size) {
            playerArrays.add(selectedPlayerList[i].playerId)
        }
        inputObject.add("player_ids", playerArrays)
        Logger.d("request " + inputObject.toString())

        val dialog = Utils.showProgress(this, true)
        // The same body is sent either way; only the endpoint depends on teamId.
        val call = if (teamId > 0) {
            NorviRex.apiClient.updateTeam(Utils.udid(this), NorviRex.getApp().accessToken, inputObject)
        } else {
            NorviRex.apiClient.addTeam(Utils.udid(this), NorviRex.getApp().accessToken, inputObject)
        }

        ApiCallManager.enqueue("addTeam", call, object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                // On error the progress dialog is hidden and the message shown, but the screen
                // stays open so the user can try again.
                if (err != null) {
                    Utils.hideProgress(dialog)
                    Logger.d("addTeam err $err")
                    showBottomErrorBar(this@ActivityCaptainVCSelectionKt, err.message)
                    return
                }

                val jsonObject = response?.jsonObject

                // On success the caller gets the response's team_id as extraTeamId with RESULT_OK.
                if (jsonObject != null) {
                    Logger.d("addTeam " + jsonObject)
                    val intent = Intent()
                    intent.putExtra("extraTeamId", jsonObject.optInt("team_id"))
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
                // Hidden in the success path as well; if jsonObject is null, the screen simply
                // stays open with no result set.
                Utils.hideProgress(dialog)
            }
        })

    }

    private fun initData() {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = getString(R.string.choose_captain_and_vise_captain)

        // Without this extra the list stays empty, and so does the adapter.
        if (intent.hasExtra("extraPlayerList")) {
            selectedPlayerList = intent.getParcelableArrayListExtra<PlayerDataModel>("extraPlayerList") as ArrayList<PlayerDataModel>
        }

        if (intent.hasExtra("extraMatchInfo")) {
            matchInfo = intent.getParcelableExtra("extraMatchInfo")
        }

        if (intent != null) {
            if (intent.hasExtra("extraContestId")) {
                contestId = intent?.extras?.getInt("extraContestId", 1) ?: -1
            }
        }

        if (intent != null) {
            if (intent.hasExtra("extraTeamId")) {
                teamId = intent?.extras?.getInt("extraTeamId", 0)!!
            }
        }

        // The team header and the countdown are set up only when match info was passed in.
        if (matchInfo != null) {
            setMatchDetail()
        }
        recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        // The adapter is given this same list, so the positions it reports can index
        // selectedPlayerList directly.
        captainVcSelectionAdapterKt = CaptainVcSelectionAdapterKt(R.layout.raw_captain_vc_selection_item, selectedPlayerList)
        recyclerView.adapter = captainVcSelectionAdapterKt
        btnSecondary.setText(getString(R.string.preview))
        // Runs after the adapter exists, because restoring the selection goes through the adapter.
        if (teamId > 0) {
            updateCaptainAndViceCaptain()
        }
    }

    private fun updateCaptainAndViceCaptain() {

        // A player whose isCaptain or isViceCaptain equals 1 is selected through the same adapter
        // calls that a tap would make.
        for (i in 0 until selectedPlayerList.size) {
            if (selectedPlayerList[i].isCaptain == 1) {
                captainVcSelectionAdapterKt?.onCaptainSelect(i)
            }
            if (selectedPlayerList[i].isViceCaptain == 1) {
                captainVcSelectionAdapterKt?.onViseCaptainSelect(i)
            }
        }
    }

    fun setMatchDetail() {
        tvTeamAName.text = matchInfo?.teamAName
        tvTeamAShortName.text = matchInfo?.teamAShortName
        tvTeamBName.text = matchInfo?.teamBName
        tvTeamBShortName.text = matchInfo?.teamBShortName
        if (!matchInfo?.teamALogo.isNullOrEmpty()) {
            Utils.setImageFromUrl(this, matchInfo?.teamALogo, imgTeamALogo, true, true, -1, false, null, "m", "fantasy_team_logo/")
        } else {
            imgTeamALogo.setImageResource(R.drawable.profile_default)
        }
        if (!matchInfo?.teamBLogo.isNullOrEmpty()) {
            Utils.setImageFromUrl(this, matchInfo?.teamBLogo, imgTeamBLogo, true, true, -1, false, null, "m", "fantasy_team_logo/")
        } else {
            imgTeamBLogo.setImageResource(R.drawable.profile_default)
        }
        val dateMilisec: Long = Utils.getDateMilisecFromString(matchInfo?.startDatetime, "yyyy-MM-dd'T'HH:mm:ss")
        // The time left until kickoff in milliseconds; for example, a start 90 minutes from now
        // gives 5,400,000, which sets both the display format and the countdown length.
        val diff = dateMilisec - System.currentTimeMillis()

        tvCountDownView.dynamicShow(getDynamicShow(this, diff))
        // The remaining time is computed again here rather than reusing diff, so the two values
        // can differ by a few milliseconds.
        tvCountDownView.start(Utils.getDateMilisecFromString(matchInfo?.startDatetime, "yyyy-MM-dd'T'HH:mm:ss") - System.currentTimeMillis()) // Millisecond
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow is routed through onBackPressed, so it closes the screen with the
        // same slide animation as the back key.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finishActivityWithSlide()
    }
}
