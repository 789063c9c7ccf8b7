/*
 * Shows one role's player list while a team is being built, lets the user select and deselect
 * players within a minimum and maximum, and sorts the list by credits or points. newInstance
 * stores the list, any prior selection and the limits config. onViewCreated then runs initData,
 * which builds the adapter over that same playerList, and bindWidgetEventHandler, which sends row
 * taps through onAddRemovePlayer and then the host's setTabCount. Each player's isSelected flag
 * and selectedPlayerList are kept in step, and the host activity must be ActivityCreateTeamKt
 * because it is cast to that type throughout. A one-time showcase can also highlight the first
 * row's info area.
 */
package com.norvirex.heroeseleven.fragment

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.norvirex.android.showcase.ShowcaseListener
import com.norvirex.android.showcase.ShowcaseViewBuilder
import com.norvirex.heroeseleven.R
import com.norvirex.heroeseleven.activity.ActivityCreateTeamKt
import com.norvirex.heroeseleven.adapter.PlayerListAdapterKt
import com.norvirex.heroeseleven.dialog.PlayerMiniProfileDialogKt
import com.norvirex.heroeseleven.model.MinMaxPlayerConfig
import com.norvirex.heroeseleven.model.PlayerDataModel
import com.norvirex.heroeseleven.util.AppConstants
import com.norvirex.heroeseleven.util.PlayerRole
import com.norvirex.heroeseleven.util.PreferenceUtil
import com.norvirex.heroeseleven.util.Utils
import kotlinx.android.synthetic.main.fragment_contests_list.*

class TeamPlayersFragmentKt : Fragment() {
    // Starts as a fresh empty list; newInstance swaps in the caller's list only when it is
    // non-empty, so an empty caller list is not the one that gets updated.
    var selectedPlayerList = ArrayList<PlayerDataModel>()
    var playerListAdapterKt: PlayerListAdapterKt? = null
    // The adapter is built on this same instance, so sorting it in place and notifying the adapter
    // reorders the rows; initData asserts it is non-null.
    var playerList: ArrayList<PlayerDataModel>? = ArrayList()
    var minMaxPlayerConfig: MinMaxPlayerConfig? = null

    var showcaseViewBuilder: ShowcaseViewBuilder? = null
    // True means the down arrow is shown and the next click sorts ascending; each click flips it.
    var isCreditDescendingOrder = true
    var isPointsDescendingOrder = true
    var isNameDescendingOrder = true

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_contests_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
        bindWidgetEventHandler()
    }

    companion object {
        /**
         * The values are assigned to fields directly on the new instance rather than passed
         * through an arguments bundle.
         */
        fun newInstance(playerList: ArrayList<PlayerDataModel>?, selectedPlayerList: ArrayList<PlayerDataModel>?,
                        minMaxPlayerConfig: MinMaxPlayerConfig?) =
                TeamPlayersFragmentKt().apply {
                    this.playerList = playerList

                    selectedPlayerList?.let {
                        if (selectedPlayerList.isNotEmpty()) {
                            this.selectedPlayerList = selectedPlayerList
                        }
                    }

                    this.minMaxPlayerConfig = minMaxPlayerConfig
                }
    }

    private fun bindWidgetEventHandler() {
        // A plain row tap toggles the selection; a child tap on tvAddRemove does the same, and a
        // child tap on rtlPlayerInfo opens the mini profile dialog. After each toggle the host
        // refreshes its tab counts.
        recyclerView.addOnItemTouchListener(object : OnItemClickListener() {

            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>?, view: View, position: Int) {
                val model = playerListAdapterKt?.data?.get(position)
                onAddRemovePlayer(position)
                (activity as ActivityCreateTeamKt).setTabCount()
            }

            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                super.onItemChildClick(adapter, view, position)
                val model = playerListAdapterKt?.data?.get(position)
                // Asserts that the clicked child view is non-null before its id is checked.
                if (view!!.id == R.id.tvAddRemove) {
                    onAddRemovePlayer(position)
                    (activity as ActivityCreateTeamKt).setTabCount()
                } else if (view.id == R.id.rtlPlayerInfo) {
                    val playerMiniProfileDialog = PlayerMiniProfileDialogKt.newInstance(model, (activity as ActivityCreateTeamKt).matchInfo)
                    playerMiniProfileDialog?.show(childFragmentManager, "fragment_alert")
                }
            }
        })

        // Example with credits 8.5, 9, 7: the first click, with the flag true, gives 7, 8.5, 9 and
        // an up arrow; the next click gives 9, 8.5, 7 and a down arrow. The other headers' arrows
        // are cleared so only one sort indicator shows.
        tvCreditsSort.setOnClickListener {
            if (isCreditDescendingOrder) {
                playerList?.sortBy { it.credits }
            } else {
                playerList?.sortByDescending { it.credits }
            }
            isCreditDescendingOrder = !isCreditDescendingOrder

            playerListAdapterKt?.notifyDataSetChanged()
            tvCreditsSort.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, if (isCreditDescendingOrder) Utils.setVectorForPreLollipop(R.drawable.ic_down_arrow, activity) else Utils.setVectorForPreLollipop(R.drawable.ic_up_arrow, activity), null)
            tvPointsSort.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
            tvTabTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
        }

        // Same toggle as credits, keyed on points, with its own independent flag.
        tvPointsSort.setOnClickListener {
            if (isPointsDescendingOrder) {
                playerList?.sortBy { it.points }
            } else {
                playerList?.sortByDescending { it.points }
            }
            isPointsDescendingOrder = !isPointsDescendingOrder

            playerListAdapterKt?.notifyDataSetChanged()
            tvCreditsSort.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
            tvTabTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)

            tvPointsSort.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, if (isPointsDescendingOrder) Utils.setVectorForPreLollipop(R.drawable.ic_down_arrow, activity) else Utils.setVectorForPreLollipop(R.drawable.ic_up_arrow, activity), null)
        }
    }

    // Falls back to a minimum of 1 when there is no config. For example, with min 3 and 2
    // selected, it shows the error and returns false; with 3 selected it returns true.
    fun validateMinimumSelection(): Boolean {
        if (selectedPlayerList.size < (minMaxPlayerConfig?.min
                        ?: 1)) {
            buzzError(getString(R.string.error_min_player, minMaxPlayerConfig?.min.toString(), getPlayerRoleTitle()))
            return false
        } else {
            return true
        }
    }

    // The error replaces the limit hint and stays until onAddRemovePlayer rewrites that hint.
    private fun buzzError(msg: String) {
        tvPlayerSelectionLimit.text = msg

        val animShake: Animation = AnimationUtils.loadAnimation(activity, R.anim.shake_view)
        tvPlayerSelectionLimit.startAnimation(animShake)
    }

    private fun getPlayerRoleTitle(): String? {
        // A fixed singular role name is used only when the minimum is exactly 1; other minimums,
        // or an unmatched type, fall back to the config title.
        return if (minMaxPlayerConfig?.min == 1) {
            when (minMaxPlayerConfig?.type) {
                PlayerRole.WK -> {
                    "Wicket-keeper"
                }
                PlayerRole.BAT -> {
                    "Batsman"

                }
                PlayerRole.AR -> {
                    "All-rounder"

                }
                PlayerRole.BOW -> {
                    "Bowler"

                }
                else -> {
                    minMaxPlayerConfig?.title
                }
            }
        } else {
            minMaxPlayerConfig?.title
        }
    }

    // The limit hint is reset first, which clears any earlier error shown by buzzError.
    // Deselecting is always allowed. Selecting needs room under max and approval from the host's
    // team-wise check; when the host rejects, nothing changes here. contains and remove rely on
    // PlayerDataModel equality.
    fun onAddRemovePlayer(position: Int) {

        tvPlayerSelectionLimit.text = getString(R.string.player_selection_limit, minMaxPlayerConfig?.min.toString(), minMaxPlayerConfig?.max.toString(), minMaxPlayerConfig?.title)

        // The model's isSelected flag, not list membership, decides which branch runs.
        if (playerList?.get(position)?.isSelected!!) {
            if (selectedPlayerList.contains(playerList?.get(position))) {
                selectedPlayerList.remove(playerList?.get(position))
            }
            playerList?.get(position)?.isSelected = !playerList?.get(position)?.isSelected!!
        } else {
            // Asserts the config is non-null. For example, with max 4 and 4 already selected,
            // tapping an unselected player only shows the max error.
            if (selectedPlayerList.size < minMaxPlayerConfig?.max!!) {
                if ((activity as ActivityCreateTeamKt).validateTeamWiseSelectionLimit(playerList?.get(position))) {
                    // The guard keeps a player from being added twice when the selection passed in
                    // already holds it.
                    if (!selectedPlayerList.contains(playerList?.get(position))) {
                        selectedPlayerList.add(playerList?.get(position)!!)
                    }
                    playerList?.get(position)?.isSelected = !playerList?.get(position)?.isSelected!!
                }
            } else {
                buzzError(getString(R.string.error_max_player, minMaxPlayerConfig?.max.toString()))
            }
        }
        // Only this row is redrawn, since only its flag can have changed.
        playerListAdapterKt?.notifyItemChanged(position)
    }

    // Reuses the contests list layout: its header and bottom bar are hidden and the team-player
    // header is shown. Requires an attached ActivityCreateTeamKt host.
    private fun initData() {
        lnrHeader.visibility = View.GONE
        layBottom.visibility = View.GONE

        lnrTeamPlayerHeader.visibility = View.VISIBLE
        dividerTeamPlayerHeader.visibility = View.VISIBLE

        recyclerView.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        recyclerView.setPadding(0, 0, 0, 0)
        recyclerView.setBackgroundColor(ContextCompat.getColor(activity!!, R.color.white))
        lnrMainData.setBackgroundColor(ContextCompat.getColor(activity!!, R.color.white))

        playerListAdapterKt = PlayerListAdapterKt(R.layout.raw_team_player_item,
                playerList!!,
                (activity as ActivityCreateTeamKt).matchInfo)
        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.setMargins(0, 0, 0, 0)
        swipeLayout.layoutParams = params
        recyclerView.adapter = playerListAdapterKt
        tvTabTitle.text = minMaxPlayerConfig?.title

        // Disables the swipe gesture for this list.
        swipeLayout.isEnabled = false

        tvPlayerSelectionLimit.visibility = View.VISIBLE
        tvPlayerSelectionLimit.text = getString(R.string.player_selection_limit, minMaxPlayerConfig?.min.toString(), minMaxPlayerConfig?.max.toString(), minMaxPlayerConfig?.title)

        // The initial down arrow matches isCreditDescendingOrder starting true; points starts with
        // no arrow.
        tvCreditsSort.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, if (isCreditDescendingOrder) Utils.setVectorForPreLollipop(R.drawable.ic_down_arrow, activity) else Utils.setVectorForPreLollipop(R.drawable.ic_up_arrow, activity), null)
    }

    // Does nothing once the preference flag is set. The 100 ms delay gives the list time to lay
    // out row 0 before it is looked up. The isAdded check skips the work if the fragment was
    // detached in the meantime.
    fun displayMiniProfileHelp() {
        val isHelpDisplayed = PreferenceUtil.getInstance(activity, AppConstants.APP_PREF).getBoolean("pref_key_player_stats_help", false)
        if (isHelpDisplayed) {
            return
        }
        try {
            Handler().postDelayed({
                if (!isAdded) return@postDelayed
                if (recyclerView.layoutManager?.findViewByPosition(0) != null) {

                    showMiniProfileHelp(recyclerView.layoutManager?.findViewByPosition(0)?.findViewById(R.id.rtlPlayerInfo))
                }
            }, 100)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showMiniProfileHelp(targetView: View?) {
        // The flag is written before the null check, so the help counts as shown even when no
        // target row was found, and it is not tried again.
        PreferenceUtil.getInstance(activity, AppConstants.APP_PREF).putBoolean("pref_key_player_stats_help", true)

        if (targetView == null) {
            return
        }

        val showcaseClickListener = object : ShowcaseListener {
            // Choosing a language switches the guide language, then hides and rebuilds the
            // showcase so its strings are reloaded. The target and both skip buttons just hide it.
            override fun onViewClick(viewId: Int, view: View?) {
                if (viewId == R.id.tvShowCaseLanguage) {
                    Utils.setAppGuideLanguage(activity)
                    hideShowCase()
                    showMiniProfileHelp(targetView)
                } else if (viewId == targetView.id) {
                    hideShowCase()
                } else if (viewId == R.id.btnSkipGuide) {
                    hideShowCase()
                } else if (viewId == R.id.btnSkip) {
                    hideShowCase()
                }
            }
        }
        // Any earlier overlay is hidden before a new builder replaces it, so the rebuild after a
        // language change does not stack overlays.
        if (showcaseViewBuilder != null) {
            showcaseViewBuilder?.hide()
        }

        // Checked after the preference write, so a detached fragment still records the help as
        // shown.
        if (activity == null) {
            return
        }

        showcaseViewBuilder = ShowcaseViewBuilder(activity, targetView)

        showcaseViewBuilder?.apply {
            setShowcaseShape(ShowcaseViewBuilder.SHAPE_RECTANGLE)
                    ?.setTitle(Utils.getLocaleString(activity, R.string.study_player_title))
                    ?.setDescription(Utils.getLocaleString(activity, R.string.study_player_help))
                    ?.setLanguage(Utils.getLocaleString(activity, R.string.guide_language))
                    ?.addClickListenerOnView(R.id.tvShowCaseLanguage, showcaseClickListener)
                    ?.setHideOnTargetClick(targetView.id, showcaseClickListener)
                    ?.setShowcaseMargin(Utils.convertDp2Pixels(activity!!, 0))
        }

        showcaseViewBuilder?.show()
    }

    // Hides the current overlay if one was built; the builder reference is kept rather than
    // cleared.
    fun hideShowCase() {
        if (showcaseViewBuilder != null) {
            showcaseViewBuilder?.hide()
        }
    }
}
