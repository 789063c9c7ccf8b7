/*
 * Shows one tab of the upcoming-match filter screen: a checkable list of either tournaments or
 * locations, chosen by the "filterType" argument and taken from the hosting
 * FilterUpcomingMatchesActivity. onViewCreated picks the list, builds the adapter and index bar,
 * and tells the activity through setActiveTab whether this tab has any checked item.
 * onActivityCreated then wires the search box, which swaps the adapter's data between the full
 * list and a name-match subset. Every cast of activity is unchecked, so the fragment works only
 * inside FilterUpcomingMatchesActivity.
 */
package com.norvirex.heroeseleven.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.norvirex.heroeseleven.R
import com.norvirex.heroeseleven.norvirex.FilterAdapter
import com.norvirex.heroeseleven.norvirex.FilterTabType
import com.norvirex.heroeseleven.model.FilterModel
import com.norvirex.heroeseleven.util.Utils

import kotlinx.android.synthetic.main.filter_fragment.view.*

import java.util.Locale

class FilterUpcomingMatchesFragment : Fragment(), View.OnClickListener {

    var filterTabType: FilterTabType? = null
    /**
     * Tab index this fragment reports to the activity, read from the "position" argument; it
     * differs from the row position passed to the click listener.
     */
    private var position=0
    var filterAdapter: FilterAdapter? = null
    /**
     * Holds the full list for the tab, never the search result; filter() and the short-search
     * reset both read from it.
     */
    var filteredModelList = ArrayList<FilterModel>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.filter_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().recyclerView.layoutManager =
            LinearLayoutManager(activity)
        requireView().imgClear.setOnClickListener(this)
        // arguments!! throws if no arguments were set; a missing "filterType" leaves filterTabType
        // null, so the else branch runs and the list stays empty with no empty card.
        arguments!!.let {
            filterTabType = it.getSerializable("filterType") as FilterTabType?
            position = it.getInt("position")
        }
        filteredModelList = ArrayList()
        when (filterTabType) {
            FilterTabType.TOURNAMENT -> {
                filteredModelList = (activity as FilterUpcomingMatchesActivity).tournamentsData
                // An empty tournament list hides the index bar, shows the empty card and marks the
                // tab inactive.
                if (filteredModelList.size == 0) {
                    requireView().recyclerView.setIndexBarVisibility(false)
                    val errorMsg = getString(R.string.error_no_tournament)
                    emptyViewVisibility(true, errorMsg)
                    (activity as FilterUpcomingMatchesActivity).setActiveTab(position,false)
                }
            }
            FilterTabType.LOCATION -> {
                filteredModelList = (activity as FilterUpcomingMatchesActivity).locationsData
                // Unlike the tournament case, an empty location list hides the whole list and
                // leaves the tab state unchanged.
                if (filteredModelList.size == 0) {
                    requireView().recyclerView.visibility = View.GONE
                    val errorMsg = "No locations found"
                    emptyViewVisibility(true, errorMsg)
                }
            }
            else -> {
            }
        }
        // The adapter is built only for a non-empty list, so otherwise filterAdapter stays null
        // and the search watcher and deselectAll do nothing.
        if (filteredModelList.size > 0) {
            emptyViewVisibility(false, "")
            requireView().recyclerView.visibility = View.VISIBLE
            filterAdapter = FilterAdapter(activity, R.layout.raw_filter, filteredModelList, true,false)
            requireView().recyclerView.setIndexbarHighLateTextColor(getString(R.string.bar_highlate_text_color))
            requireView().recyclerView.setIndexBarHighLateTextVisibility(true)

            requireView().recyclerView.setIndexBarTextColor(getString(R.string.bar_text_color))
            requireView().recyclerView.setIndexBarColor(getString(R.string.index_bar_color))
            // The alphabet index is only shown for longer lists
            if (filteredModelList.size < 25) {
                // With 24 items the bar is hidden; with 25 it stays.
                requireView().recyclerView.setIndexBarVisibility(false)
            }

            requireView().recyclerView.adapter = filterAdapter

            requireView().recyclerView.addOnItemTouchListener(object : OnItemClickListener() {
                override fun onSimpleItemClick(
                    adapter: BaseQuickAdapter<*, *>?,
                    view: View,
                    position: Int
                ) {
                    // After the clicked row's check state changes, the tab counts as active only
                    // while the adapter's checkedList is non-empty.
                    filterAdapter!!.setCheckItem(position)
                    (activity as FilterUpcomingMatchesActivity).setActiveTab(
                        this@FilterUpcomingMatchesFragment.position,
                        !Utils.isEmptyString(filterAdapter!!.checkedList)
                    )
                }
            })
                (activity as FilterUpcomingMatchesActivity).setActiveTab(this@FilterUpcomingMatchesFragment.position,!Utils.isEmptyString(filterAdapter!!.checkedList))
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Registered after onViewCreated has run, so filterAdapter is already set whenever the
        // list had items.
        requireView().edtSearch.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(editable: Editable) {

                if (filterAdapter != null) {
                    val searchStr = requireView().edtSearch.text.toString()
                    // The trim drops leading and trailing spaces and control characters, and at
                    // least two characters must remain: "a" or " a " restores the full list, while
                    // "ab" filters.
                    if (searchStr.trim { it <= ' ' }.length >= 2) {
                        // The untrimmed text is passed on, so "ab " matches only names containing
                        // "ab" followed by a space.
                        val searchResult =
                            filter(requireView().edtSearch.text.toString())
                        if (filterAdapter!=null){
                            filterAdapter!!.setNewData(searchResult)
                        }
                        if (filterAdapter!=null){
                            filterAdapter!!.notifyDataSetChanged()
                        }

                    } else {
                        if (filterAdapter!=null){
                            filterAdapter!!.setNewData(filteredModelList)
                        }
                        if (filterAdapter!=null){
                            filterAdapter!!.notifyDataSetChanged()
                        }

                        // The icon is set to enabled, then switched to disabled if the box is
                        // blank. This runs only on the short-text path, so typing two or more
                        // characters leaves the icon as it was.
                        requireView().imgClear!!.setImageResource(R.drawable.ic_clear_enabled)
                        if (requireView().edtSearch!!.text.toString().trim { it <= ' ' }.isEmpty()) {
                            requireView().imgClear!!.setImageResource(R.drawable.ic_clear_disabled)
                        }
                    }
                }
            }

            override fun beforeTextChanged(
                charSequence: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(
                charSequence: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {

            }
        })
    }

    private fun filter(searchStr: String): ArrayList<FilterModel> {
        // Both sides are lowercased with the default locale, so matching is a case-insensitive
        // substring test; a model with a null name throws at name!!.
        val searchStr = searchStr.lowercase(Locale.getDefault())
        // This local list shadows the field; this.filteredModelList below still reads the full
        // list.
        val filteredModelList = ArrayList<FilterModel>()

        for (model in this.filteredModelList) {
            val text = model.name!!.lowercase(Locale.getDefault())
            if (text.contains(searchStr)) {
                filteredModelList.add(model)
            }
        }
        return filteredModelList
    }

    override fun onDetach() {
        super.onDetach()
    }

    /**
     * Clears isCheck on every item of the full list, not only the rows a search is showing, resets
     * the adapter's count to zero and marks the tab inactive.
     */
    fun deselectAll() {
        if (filterAdapter!=null){
            for (i in 0 until filteredModelList.size){
                filteredModelList[i].isCheck=false
            }
            filterAdapter!!.count=0
            filterAdapter!!.notifyDataSetChanged()
            (activity as FilterUpcomingMatchesActivity).setActiveTab(position,false)
        }
    }

    override fun onClick(view: View) {
        if(view.id == R.id.imgClear){
            // Emptying the text fires afterTextChanged, which restores the full list and switches
            // the clear icon to disabled.
            requireView().edtSearch.setText("")
        }
    }
    /**
     * The empty card always shows the tournament image, even with the location message, and hides
     * the description.
     */
    private fun emptyViewVisibility(isVisible: Boolean, msg: String) {
        if (!isVisible) {
            requireView().viewEmpty.visibility = View.GONE
        } else {
            requireView().viewEmpty.visibility = View.VISIBLE
            requireView().ivEmptyViewImage.visibility = View.VISIBLE
            requireView().ivEmptyViewImage.setImageResource(R.drawable.tournament_match_empty_card)
            requireView().tvEmptyViewTitle.text = msg
            requireView().tvEmptyViewDescription.visibility = View.GONE


        }
    }
}
