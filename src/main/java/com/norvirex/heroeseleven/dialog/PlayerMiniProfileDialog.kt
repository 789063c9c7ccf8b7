/*
 * Shows a small player profile popup: the model passed to newInstance is drawn at once, then a
 * request refetches the player and redraws the same views from the reply. onViewCreated fills the
 * views, starts the request and wires the button, in that order. The button handler reads
 * playerDataModel when tapped, so after a reply it uses the fetched model. While loading, the main
 * data block is invisible and a progress bar shows. An error closes the dialog and shows a bottom
 * error bar.
 */
package com.norvirex.heroeseleven.dialog

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.norvirex.android.view.CircleImageView
import com.norvirex.android.view.TextView
import com.norvirex.heroeseleven.NorviRex
import com.norvirex.heroeseleven.R
import com.norvirex.heroeseleven.adapter.MiniProfileStatementsAdapterKt
import com.norvirex.heroeseleven.api.ApiCallManager
import com.norvirex.heroeseleven.api.CallbackAdapter
import com.norvirex.heroeseleven.api.response.BaseResponse
import com.norvirex.heroeseleven.api.response.ErrorResponse
import com.norvirex.heroeseleven.norvirex.PlayerStatsActivityKt
import com.norvirex.heroeseleven.model.MatchInfo
import com.norvirex.heroeseleven.model.PlayerDataModel
import com.norvirex.heroeseleven.util.Utils
import com.norvirex.heroeseleven.util.changeActivityWithSlide
import com.norvirex.heroeseleven.util.showBottomErrorBar
import com.google.gson.Gson
import com.orhanobut.logger.Logger
import androidx.recyclerview.widget.RecyclerView
import org.json.JSONObject

class PlayerMiniProfileDialogKt : DialogFragment() {

    companion object {
        /**
         * Both values go into plain fields, not the arguments bundle, so a dialog recreated by the
         * framework starts with both null and requests with -1 ids.
         */
        fun newInstance(
            playerDataModel: PlayerDataModel?,
            matchInfo: MatchInfo?
        ): PlayerMiniProfileDialogKt {
            val dialogFrag = PlayerMiniProfileDialogKt()
            dialogFrag.playerDataModel = playerDataModel
            dialogFrag.matchInfo = matchInfo
            return dialogFrag
        }
    }

    var playerDataModel: PlayerDataModel? = null
    var matchInfo: MatchInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.DialogStyle)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return inflater.inflate(R.layout.dialog_player_mini_profile, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setPlayerInfo()
        getPlayerMiniProfile()
        bindWidgetEventHandler()
    }

    /**
     * Does nothing when playerDataModel is null. The role line joins role and team with " - ":
     * role "Bowler" and team "Lions" give "Bowler - Lions", while an empty or null role leaves
     * just the team name. It runs before and after the fetch, so each view is overwritten with the
     * newer data.
     */
    private fun setPlayerInfo() {
        if (playerDataModel != null) {
            requireView().findViewById<TextView>(R.id.tvPlayerName).text = playerDataModel?.playerName
            requireView().findViewById<TextView>(R.id.tvPlayerRole).text = if (!playerDataModel?.playingRole.isNullOrEmpty()
            ) StringBuilder().append(playerDataModel?.playingRole)
                .append(" - ").append(playerDataModel?.teamName).toString() else playerDataModel?.teamName

            if (!playerDataModel?.photo.isNullOrEmpty()) {
                Utils.setImageFromUrl(
                    activity,
                    playerDataModel?.photo,
                    requireView().findViewById(R.id.imgPlayerIcon),
                    true,
                    true,
                    -1,
                    false,
                    null,
                    "m", "fantasy_player_profile/"
                )
            } else {
                requireView().findViewById<CircleImageView>(R.id.imgPlayerIcon).setImageResource(R.drawable.profile_default)
            }

            // The adapter is set only when there are statements; with an empty list any earlier
            // adapter stays, and the reply handler hides the list instead.
            if (!playerDataModel?.statements.isNullOrEmpty()) {
                requireView().findViewById<RecyclerView>(R.id.recyclerViewStatements).adapter =
                    MiniProfileStatementsAdapterKt(
                        R.layout.raw_statements,
                        playerDataModel?.statements!!
                    )
            }
        }
    }

    private fun bindWidgetEventHandler() {
        // Every tap closes the dialog, but the stats screen opens only when statements exist.
        // After an empty reply the label is switched to R.string.ok_got_it and a tap only closes.
        requireView().findViewById<TextView>(R.id.tvViewMoreDetails).setOnClickListener {
            dialog?.dismiss()
            if (!playerDataModel?.statements.isNullOrEmpty()) {
                val intent = Intent(activity, PlayerStatsActivityKt::class.java)
                intent.putExtra("extraPlayerId", playerDataModel?.playerId)
                intent.putExtra("extraPlayerData", playerDataModel)
                intent.putExtra("extraPlayerName", playerDataModel?.playerName)
                activity?.let { it1 -> changeActivityWithSlide(it1, intent, true) }
            }
        }
    }

    /**
     * Missing ids are sent as -1; for example, a null matchInfo sends tournament id -1.
     */
    private fun getPlayerMiniProfile() {
        requireView().findViewById<LinearLayout>(R.id.lnrMainData).visibility = View.INVISIBLE
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        val call = NorviRex.apiClient.getPlayerMiniProfile(
            Utils.udid(activity),
            NorviRex.getApp().accessToken,
            playerDataModel?.playerId ?: -1,
            playerDataModel?.teamId ?: -1,
            matchInfo?.tournamentId ?: -1
        )
        ApiCallManager.enqueue("getTransactionHistory", call, object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                // The reply can arrive after the dialog is detached, when requireView would throw,
                // so the callback stops here.
                if (!isAdded) {
                    return
                }
                requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                if (err != null) {
                    Logger.d("getTransactionHistory err $err")
                    // The message is shown on the host activity only if one is still attached; the
                    // dialog dismisses itself either way.
                    activity?.let { showBottomErrorBar(activity!!, err.message!!) }
                    dismiss()
                    return
                }

                // A null response leaves the progress bar gone and the main data invisible, so
                // neither shows until the dialog is closed.
                val jsonObject: JSONObject = response?.jsonObject ?: return
                requireView().findViewById<LinearLayout>(R.id.lnrMainData).visibility = View.VISIBLE
                Logger.d("getPlayerMiniProfile $jsonObject")
                val gson = Gson()
                // The parsed reply replaces the whole model given to newInstance rather than
                // merging into it.
                playerDataModel = gson.fromJson(
                    jsonObject.toString(),
                    PlayerDataModel::class.java
                )
                setPlayerInfo()

                // With no statements, the list is hidden and the reply's errorMessage is shown in
                // its place.
                if (playerDataModel?.statements.isNullOrEmpty()) {
                    requireView().findViewById<RecyclerView>(R.id.recyclerViewStatements).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.tvEmptyMessage).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tvEmptyMessage).text = playerDataModel?.errorMessage
                    requireView().findViewById<TextView>(R.id.tvViewMoreDetails).text = getString(R.string.ok_got_it)
                }
            }
        })
    }

    /**
     * Committing with state loss allowed keeps a show after the host saved its state from throwing
     * IllegalStateException; any other failure is printed and the dialog is not shown.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            val transaction = manager.beginTransaction()
            transaction.add(this, tag)
            transaction.commitAllowingStateLoss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onStop() {
        super.onStop()
        // Asks ApiCallManager to cancel the request tagged "getPlayerMiniProfile" each time the
        // dialog stops.
        ApiCallManager.cancelCall("getPlayerMiniProfile")
    }
}
