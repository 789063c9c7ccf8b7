package com.norvirex.heroeseleven.norvirex

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager

import com.norvirex.heroeseleven.R
import com.norvirex.heroeseleven.model.StatesModel
import com.norvirex.heroeseleven.util.Utils

import kotlinx.android.synthetic.main.fragment_states_list.view.*

/**
 * One page of PlayerStatsActivityKt's stats pager (batting or bowling): the title/value tiles of
 * the player's statistics for the filters chosen there.
 */
class StatesListFragment : Fragment() {
    // Only stateType survives recreation, through the arguments. The list, filters and playerId
    // come back only when the host calls setData again.
    var stateType: PlayerStatsActivityKt.StateType? = null
    private val states = ArrayList<StatesModel>()
    private var statesAdapter: StatesAdapter? = null
    private var filterCount = 0
    private var overs: String? = null
    private var isLoaded = false
    var playerId = 0

    companion object {
        /**
         * The type goes in the arguments rather than a field so that a fragment rebuilt by the
         * system still knows its page.
         */
        fun newInstance(type: PlayerStatsActivityKt.StateType): StatesListFragment {
            val fragment = StatesListFragment()
            val bundle = Bundle()
            bundle.putSerializable("stateType", type)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Null when the fragment was made without newInstance. The empty-text wording then treats
        // the page as batting.
        stateType = arguments?.getSerializable("stateType") as PlayerStatsActivityKt.StateType?
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_states_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tiles are at least 120dp wide. For example, a 360dp-wide screen gets 3 columns, and
        // there is never fewer than one.
        view.rvStates.layoutManager = GridLayoutManager(activity, Utils.calculateNoOfColumns(activity, 120F))
        view.rvStates.isNestedScrollingEnabled = false
        // The adapter keeps this list instance; setData refills it in place.
        statesAdapter = StatesAdapter(activity, R.layout.raw_user_states, states)
        view.rvStates.adapter = statesAdapter
        showStates()
    }

    /**
     * Called by PlayerStatsActivityKt after each stats load. The data is kept when the page has no
     * view yet and shown once it has.
     */
    fun setData(list: ArrayList<StatesModel>, filterCount: Int, overs: String?, playerId: Int) {
        states.clear()
        states.addAll(list)
        this.filterCount = filterCount
        this.overs = overs
        this.playerId = playerId
        isLoaded = true
        // Without a view, onViewCreated shows the stored data later.
        if (view != null) {
            showStates()
        }
    }

    private fun showStates() {
        // The view check comes first because setData may run before the view exists or after it is
        // gone.
        val view = view ?: return
        statesAdapter?.notifyDataSetChanged()

        // An overs filter is named above the tiles, e.g. "Matches of 20, 50 overs".
        if (Utils.isEmptyString(overs)) {
            view.tvStatesNote.visibility = View.GONE
        } else {
            view.tvStatesNote.visibility = View.VISIBLE
            view.tvStatesNote.text = "Matches of ${overs!!.replace(",", ", ")} overs"
        }

        // Before the first load nothing is shown; the host shows its progress bar meanwhile.
        if (states.isEmpty() && isLoaded) {
            view.rvStates.visibility = View.GONE
            view.tvStatesNote.visibility = View.GONE
            view.tvStatesEmpty.visibility = View.VISIBLE
            val kind = if (stateType == PlayerStatsActivityKt.StateType.BOWLING) "bowling" else "batting"
            view.tvStatesEmpty.text = if (filterCount > 0)
                "No $kind stats for the selected filters"
            else
                "No $kind stats yet"
        } else {
            view.rvStates.visibility = View.VISIBLE
            view.tvStatesEmpty.visibility = View.GONE
        }
    }
}
