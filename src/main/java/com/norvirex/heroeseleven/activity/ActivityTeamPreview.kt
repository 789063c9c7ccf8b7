/*
 * Shows a read-only preview of a team, split into wicket keeper, batsmen, all-rounder and bowler
 * sections, each made visible only when it gets players. When the intent carries "extraTeamId",
 * the team is fetched with getTeamPreview, parsed into CreateTeamData, and each role list is
 * passed to setPlayerAdapter. When it carries "extraPlayerList" instead, the passed players are
 * marked with captain and vice-captain flags, grouped by role, and bound directly. The refresh
 * icon reruns the fetch, and both closing paths go through onBackPressed.
 */
package com.norvirex.heroeseleven.activity

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.norvirex.android.view.ItemDecorator
import com.norvirex.android.view.TextView
import com.norvirex.heroeseleven.NorviRex
import com.norvirex.heroeseleven.R
import com.norvirex.heroeseleven.adapter.PlayerPreviewAdapterKt
import com.norvirex.heroeseleven.api.ApiCallManager
import com.norvirex.heroeseleven.api.CallbackAdapter
import com.norvirex.heroeseleven.api.response.BaseResponse
import com.norvirex.heroeseleven.api.response.ErrorResponse
import com.norvirex.heroeseleven.model.CreateTeamData
import com.norvirex.heroeseleven.model.MatchInfo
import com.norvirex.heroeseleven.model.PlayerDataModel
import com.norvirex.heroeseleven.util.Utils
import com.norvirex.heroeseleven.util.finishActivityBottom
import com.norvirex.heroeseleven.util.showBottomErrorBar
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.google.gson.Gson
import com.orhanobut.logger.Logger

class ActivityTeamPreview : AppCompatActivity() {
    /**
     * Filled only on the local "extraPlayerList" path; the server path reads its players from
     * teamDetails instead.
     */
    var selectedPlayerList = ArrayList<PlayerDataModel>()
    /**
     * -1 means no server team; it is replaced from "extraTeamId" and sent with every
     * getTeamPreview call, including refreshes.
     */
    var teamId = -1
    /**
     * Both ids default to 0, which means none: the flagging loop only compares ids that are
     * greater than zero.
     */
    var captainId = 0
    var viseCaptainId = 0
    var matchInfo: MatchInfo? = null
    /**
     * Replaced on each successful load, so a refresh shows only the latest response.
     */
    var teamDetails: CreateTeamData? = null

    /**
     * initData runs before the click handlers are bound, so the views it looks up are already
     * populated when the user can tap anything.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_team_preview)
        title = getString(R.string.your_team)
        initData()
        bindWidgetEventHandler()
    }

    /**
     * If the intent has both extras, "extraTeamId" wins and the passed player list is ignored.
     */
    private fun initData() {
        if (intent != null && intent.hasExtra("extraTeamId")) {
            teamId = intent?.extras?.getInt("extraTeamId", -1)!!
            if (intent != null && intent.hasExtra("extraMatchInfo")) {
                matchInfo = intent?.extras?.getParcelable<MatchInfo>("extraMatchInfo")
            }
            // matchInfo is read before the fetch starts, because the response callback and
            // setPlayerAdapter both read matchType.
            loadTeamDetails()
            // Only a match type of "1" offers manual refresh; for any other type or a null
            // matchInfo, the icon keeps its layout visibility.
            if (matchInfo?.matchType?.lowercase() == "1") {
                findViewById<AppCompatImageView>(R.id.imgRefresh).visibility = View.VISIBLE
            }
        } else if (intent != null && intent.hasExtra("extraPlayerList")) {
            // The local path has no server team, so the signed-in user's team name is shown.
            findViewById<TextView>(R.id.tvTeamName).text = NorviRex.getApp().currentUser.teamName
            selectedPlayerList = intent.getParcelableArrayListExtra("extraPlayerList")!!
            captainId = intent.extras!!.getInt("extra_captain_id", 0)
            viseCaptainId = intent.extras!!.getInt("extra_vise_captain_id", 0)

            // For example, with captainId 12, the player whose playerId is 12 gets isCaptain = 1.
            // Flags are only set here and never cleared.
            for (i in 0 until selectedPlayerList.size) {
                if (captainId > 0 && selectedPlayerList[i].playerId == captainId) {
                    selectedPlayerList[i].isCaptain = 1
                }

                if (viseCaptainId > 0 && selectedPlayerList[i].playerId == viseCaptainId) {
                    selectedPlayerList[i].isViceCaptain = 1
                }
            }
            // Each role gets its own section with the players of that role
            selectedPlayerList.groupBy { it.role }.forEach { (role, players) ->
                val roleWisePlayer = players as ArrayList<PlayerDataModel>
                // This path passes the fixed mode "2" to the adapter, while the server path passes
                // the match type.
                val playerAdapter = PlayerPreviewAdapterKt(R.layout.raw_player_item, roleWisePlayer, "2")

                // Each section needs its own layout manager instance, because a RecyclerView
                // cannot share one with another view.
                val layoutManager = FlexboxLayoutManager(this, FlexDirection.ROW)
                layoutManager.justifyContent = JustifyContent.CENTER
                val spacingPixel = resources.getDimensionPixelOffset(R.dimen.dp_10)

                // A role outside these four strings gets no section, so its players are not shown.
                when (role) {
                    "bat" -> {
                        findViewById<TextView>(R.id.tvBatsmen).visibility = View.VISIBLE
                        findViewById<RecyclerView>(R.id.recyclerBatsmen).visibility = View.VISIBLE
                        findViewById<RecyclerView>(R.id.recyclerBatsmen).layoutManager = layoutManager
                        findViewById<RecyclerView>(R.id.recyclerBatsmen).adapter = playerAdapter
                        // This path runs once per activity, so the decoration is added only once.
                        findViewById<RecyclerView>(R.id.recyclerBatsmen).addItemDecoration(
                            ItemDecorator(0, 0, 0, spacingPixel, spacingPixel)
                        )

                    }
                    "wk" -> {
                        findViewById<TextView>(R.id.tvWicketKeeper).visibility = View.VISIBLE
                        findViewById<RecyclerView>(R.id.recyclerWicketKeeper).visibility = View.VISIBLE
                        findViewById<RecyclerView>(R.id.recyclerWicketKeeper).layoutManager = layoutManager
                        findViewById<RecyclerView>(R.id.recyclerWicketKeeper).adapter = playerAdapter
                        findViewById<RecyclerView>(R.id.recyclerWicketKeeper).addItemDecoration(
                            ItemDecorator(0, 0, 0, spacingPixel, spacingPixel)
                        )

                    }
                    "ar" -> {
                        findViewById<TextView>(R.id.tvAllRounder).visibility = View.VISIBLE
                        findViewById<RecyclerView>(R.id.recyclerAllRounder).visibility = View.VISIBLE
                        findViewById<RecyclerView>(R.id.recyclerAllRounder).layoutManager = layoutManager
                        findViewById<RecyclerView>(R.id.recyclerAllRounder).adapter = playerAdapter
                        findViewById<RecyclerView>(R.id.recyclerAllRounder).addItemDecoration(
                            ItemDecorator(0, 0, 0, spacingPixel, spacingPixel)
                        )

                    }
                    "bowl" -> {
                        findViewById<TextView>(R.id.tvBowler).visibility = View.VISIBLE
                        findViewById<RecyclerView>(R.id.recyclerBowler).visibility = View.VISIBLE
                        findViewById<RecyclerView>(R.id.recyclerBowler).layoutManager = layoutManager
                        findViewById<RecyclerView>(R.id.recyclerBowler).adapter = playerAdapter
                        findViewById<RecyclerView>(R.id.recyclerBowler).addItemDecoration(
                            ItemDecorator(0, 0, 0, spacingPixel, spacingPixel)
                        )

                    }
                }
            }
        }
    }

    private fun loadTeamDetails() {
        // The dialog is hidden on both the error return and the end of the success path, even when
        // the response has no JSON body.
        val dialog = Utils.showProgress(this, true)
        ApiCallManager.enqueue(
            "getTeamDetails",
            NorviRex.apiClient.getTeamPreview(Utils.udid(this), NorviRex.getApp().accessToken, teamId),
            object : CallbackAdapter() {
                override fun onApiResponse(error: ErrorResponse?, data: BaseResponse?) {
                    if (error != null) {
                        Utils.hideProgress(dialog)
                        Logger.d("getTeamDetails err $error")

                        showBottomErrorBar(this@ActivityTeamPreview, error.message)
                        return
                    }
                    // When jsonObject is null, no view changes and only the dialog is dismissed.
                    data?.jsonObject?.let {
                        Logger.d("getTeamDetails $it")
                        val gson = Gson()
                        // The body is turned back into a string and parsed with Gson, so field
                        // mapping follows CreateTeamData's declared names.
                        teamDetails = gson.fromJson(it.toString(), CreateTeamData::class.java)
                        findViewById<TextView>(R.id.tvTeamName).text = teamDetails?.teamName

                        // setPlayerAdapter skips null or empty role lists, so those sections keep
                        // whatever state they already had.
                        setPlayerAdapter(
                            teamDetails?.playerData?.wkList,
                            findViewById<TextView>(R.id.tvWicketKeeper),
                            findViewById<RecyclerView>(R.id.recyclerWicketKeeper)
                        )
                        setPlayerAdapter(
                            teamDetails?.playerData?.batsMenList,
                            findViewById<TextView>(R.id.tvBatsmen),
                            findViewById<RecyclerView>(R.id.recyclerBatsmen)
                        )
                        setPlayerAdapter(
                            teamDetails?.playerData?.arList,
                            findViewById<TextView>(R.id.tvAllRounder),
                            findViewById<RecyclerView>(R.id.recyclerAllRounder)
                        )
                        setPlayerAdapter(
                            teamDetails?.playerData?.bowlerList,
                            findViewById<TextView>(R.id.tvBowler),
                            findViewById<RecyclerView>(R.id.recyclerBowler)
                        )

                        // Points are hidden only for match type "2". For example, totalPoints 45.5
                        // is shown as "45.5 Pts".
                        if (matchInfo?.matchType?.lowercase() != "2") {
                            findViewById<LinearLayout>(R.id.lnrTotalPoints).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tvTotalPoints).text = "${teamDetails?.totalPoints} Pts"
                        }
                    }
                    Utils.hideProgress(dialog)
                }
            })
    }

    /**
     * Shared by all four server sections. It does nothing for a null or empty list, and it
     * tolerates null views through safe calls.
     */
    private fun setPlayerAdapter(playerList: ArrayList<PlayerDataModel>?, tvTitle: TextView?, recyclerView: RecyclerView?) {
        if (!playerList.isNullOrEmpty()) {
            // A new layout manager is set on every call, which replaces the old one when the list
            // is refreshed.
            val layoutManager = FlexboxLayoutManager(this, FlexDirection.ROW)
            layoutManager.justifyContent = JustifyContent.CENTER
            val spacingPixel = resources.getDimensionPixelOffset(R.dimen.dp_10)
            // A refresh reuses the same list, so add the spacing only once
            if (recyclerView != null && recyclerView.itemDecorationCount == 0) {
                recyclerView.addItemDecoration(ItemDecorator(0, 0, 0, spacingPixel, spacingPixel))
            }
            recyclerView?.layoutManager = layoutManager
            // An absent match type is passed as an empty string, so the adapter always receives a
            // non-null mode.
            val playerAdapter =
                PlayerPreviewAdapterKt(R.layout.raw_player_item, playerList, matchInfo?.matchType?.lowercase() ?: "")
            tvTitle?.visibility = View.VISIBLE
            recyclerView?.visibility = View.VISIBLE
            recyclerView?.adapter = playerAdapter
        }
    }

    /**
     * The refresh listener is bound whether or not the icon is visible; it can only be tapped when
     * initData has shown it.
     */
    private fun bindWidgetEventHandler() {
        findViewById<AppCompatImageView>(R.id.imgClose).setOnClickListener {
            onBackPressed()
        }
        findViewById<AppCompatImageView>(R.id.imgRefresh).setOnClickListener {
            loadTeamDetails()
        }
    }

    /**
     * super handles the normal back navigation first, and finishActivityBottom then applies the
     * bottom exit handling that the close icon also uses.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finishActivityBottom(this)
    }
}
