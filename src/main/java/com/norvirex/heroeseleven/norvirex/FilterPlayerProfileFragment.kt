/*
 * Shows one tab of a filter screen. It reads a tab type and position from its arguments, pulls the
 * matching FilterModel list from the hosting FilterPlayerProfileActivity, and shows the list in a
 * recycler view with an index bar. Tapping a row toggles its check through
 * FilterAdapter.setCheckItem, then tells the activity through setActiveTab whether this tab now
 * has any checked items. Typing at least two non-blank characters in the search box swaps in a
 * case-insensitive name match over the full list, and shorter text restores the full list. Every
 * activity access casts to FilterPlayerProfileActivity and asserts non-null, so the fragment must
 * be hosted by that activity.
 */
package com.norvirex.heroeseleven.norvirex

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
import com.norvirex.heroeseleven.model.FilterModel
import com.norvirex.heroeseleven.util.Utils

import kotlinx.android.synthetic.main.filter_fragment.*

import java.util.Locale

class FilterPlayerProfileFragment : Fragment(), View.OnClickListener {
    /**
     * Adapter to populate data in recyclerview
     */
    var filterAdapter: FilterAdapter? = null

    /**
     * Filter tab type of this page
     */
    var filterTabType: FilterTabType? = null

    /**
     * List populated from the activity data for this tab
     */
    var filteredModelList: ArrayList<FilterModel> = ArrayList()

    /**
     * Tab position of viewpager
     */
    private var position = 0

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.filter_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        imgClear.setOnClickListener(this)
        // Arguments must be present or this throws. A missing "filterType" key yields a null tab
        // type, which leaves the list empty and binds nothing.
        val bundle = arguments!!
        filterTabType = bundle.getSerializable("filterType") as FilterTabType?
        position = bundle.getInt("position")

        /**
         * Creating list from for each data initialized from activity
         * If size in 0 then binding empty view
         */
        filteredModelList = ArrayList()
        // A null or unlisted tab type, and an empty INNINGS or BALL_TYPE list, skip all the
        // bindings below. No adapter is created, no empty view is shown, and setActiveTab is not
        // called.
        if (filterTabType != null) {
            when (filterTabType) {
                FilterTabType.INNINGS -> filteredModelList = (activity as FilterPlayerProfileActivity?)!!.getMatchInningData()
                FilterTabType.BALL_TYPE -> filteredModelList = (activity as FilterPlayerProfileActivity?)!!.getBallTypeData()
                FilterTabType.OVERS -> {
                    filteredModelList = (activity as FilterPlayerProfileActivity?)!!.getOversData()
                    // An empty OVERS, YEARS or TOURNAMENT list hides the index bar, shows the
                    // empty view with a message, and marks the tab inactive.
                    if (filteredModelList.size == 0) {
                        recyclerView.setIndexBarVisibility(false)
                        emptyViewVisibility(true, getString(R.string.error_book_ground))
                        (activity as FilterPlayerProfileActivity?)!!.setActiveTab(
                                position,
                                false
                        )
                    }
                }
                FilterTabType.YEARS -> {
                    filteredModelList = (activity as FilterPlayerProfileActivity?)!!.getYearData()
                    if (filteredModelList.size == 0) {
                        recyclerView.setIndexBarVisibility(false)
                        emptyViewVisibility(true, getString(R.string.error_book_ground))
                        (activity as FilterPlayerProfileActivity?)!!.setActiveTab(
                                position,
                                false
                        )
                    }
                }
                FilterTabType.TOURNAMENT -> {
                    filteredModelList = (activity as FilterPlayerProfileActivity?)!!.getTournamentsData()
                    if (filteredModelList.size == 0) {
                        recyclerView.setIndexBarVisibility(false)
                        emptyViewVisibility(true, getString(R.string.error_no_tournament))
                        (activity as FilterPlayerProfileActivity?)!!.setActiveTab(
                                position,
                                false
                        )
                    }
                }
                FilterTabType.TEAMS -> {
                    filteredModelList = (activity as FilterPlayerProfileActivity?)!!.getTeamData()
                    if (filteredModelList.size == 0) {
                        // An empty TEAMS list hides the whole recycler view rather than only its
                        // index bar, and does not call setActiveTab.
                        recyclerView.visibility = View.GONE
                        emptyViewVisibility(true, "No teams found")
                    }
                }
                else -> {
                }
            }
        }
        // An adapter is created only for a non-empty list, so filterAdapter stays null otherwise.
        // The search watcher and deselectAll both check for that null before doing anything.
        if (filteredModelList.size > 0) {
            emptyViewVisibility(false, "")
            recyclerView.visibility = View.VISIBLE

            // The last adapter argument is true only for the first tab (position 0) when the
            // activity's isFromPlayerProfile is set. Every other case passes true, false.
            filterAdapter = if (position == 0) {
                if ((activity as FilterPlayerProfileActivity?)!!.isFromPlayerProfile) {
                    FilterAdapter(
                            activity,
                            R.layout.raw_filter,
                            filteredModelList,
                            true,
                            true
                    )
                } else {
                    FilterAdapter(
                            activity,
                            R.layout.raw_filter,
                            filteredModelList,
                            true,
                            false
                    )
                }
            } else {
                FilterAdapter(activity, R.layout.raw_filter, filteredModelList, true, false)
            }


            // The index bar colours are read as strings from resources and passed to the recycler
            // view's setters.
            recyclerView.setIndexbarHighLateTextColor(getString(R.string.bar_highlate_text_color))
            recyclerView.setIndexBarHighLateTextVisibility(true)
            recyclerView.setIndexBarTextColor(getString(R.string.bar_text_color))
            recyclerView.setIndexBarColor(getString(R.string.index_bar_color))

            // Short lists get no index bar. For example, 24 items hide it, while 25 keep it
            // visible.
            if (filteredModelList.size < 25) {
                recyclerView.setIndexBarVisibility(false)
            }
            recyclerView.adapter = filterAdapter
            recyclerView.addOnItemTouchListener(object : OnItemClickListener() {
                override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>?, view: View, clickedPosition: Int) {
                    // clickedPosition is a position in the adapter's current data, which is the
                    // search result while a search is active.
                    filterAdapter!!.setCheckItem(clickedPosition)
                    (activity as FilterPlayerProfileActivity?)!!.setActiveTab(
                            position,
                            !Utils.isEmptyString(filterAdapter!!.checkedList)
                    )
                }
            })
            (activity as FilterPlayerProfileActivity?)!!.setActiveTab(
                    position,
                    !Utils.isEmptyString(filterAdapter!!.checkedList)
            )
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        //Search text in edtSearch and call filter method
        edtSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                    charSequence: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
            ) {
            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}
            // The search threshold is measured on trimmed text. For example, " a " trims to length
            // 1 and restores the full list, while "ab" filters.
            override fun afterTextChanged(editable: Editable) {
                if (filterAdapter != null) {
                    val text = edtSearch.text.toString()
                    if (text.trim().length >= 2) {
                        // filter receives the untrimmed text, so trailing spaces stay in the query
                        // and must match inside the name.
                        val filterdNames = filter(edtSearch.text.toString())
                        //set items in adapter
                        filterAdapter!!.setNewData(filterdNames)
                        filterAdapter!!.notifyDataSetChanged()
                    } else {
                        filterAdapter!!.setNewData(filteredModelList)
                        filterAdapter!!.notifyDataSetChanged()
                        // The clear icon is enabled for one non-blank character and switched back
                        // to disabled when the box is blank.
                        imgClear.setImageResource(R.drawable.ic_clear_enabled)
                        if (edtSearch.text.toString().trim().length == 0) {
                            imgClear.setImageResource(R.drawable.ic_clear_disabled)
                        }
                    }
                }
            }
        })
    }

    /**
     * Search filter method, case-insensitive match of the search string within the name
     *
     * @param searchStr text to search for
     * @return items whose name contains the search text
     */
    private fun filter(searchStr: String): ArrayList<FilterModel> {
        // Both sides are lowercased with the default locale, and the match is a substring test.
        // For example, "an" matches "Mumbai Indians". The search always runs over
        // filteredModelList, not over the adapter's currently shown data.
        val lowerCaseQuery = searchStr.lowercase(Locale.getDefault())
        val filterdNames = ArrayList<FilterModel>()
        for (filterModel in filteredModelList) {
            // A null name throws here.
            val text = filterModel.name!!.lowercase(Locale.getDefault())
            if (text.contains(lowerCaseQuery)) {
                filterdNames.add(filterModel)
            }
        }
        return filterdNames
    }


    override fun onDetach() {
        super.onDetach()
    }

    /**
     * Clear all selected items from list
     */
    fun deselectAll() {
        if (filterAdapter != null) {
            // Clears isCheck on every item of the full list, even items hidden by an active
            // search. It then zeroes the adapter's count, redraws, and marks the tab inactive.
            for (i in 0 until filteredModelList.size) {
                filteredModelList[i].isCheck = false
            }
            filterAdapter!!.count = 0
            filterAdapter!!.notifyDataSetChanged()
            (activity as FilterPlayerProfileActivity?)!!.setActiveTab(position, false)
        }
    }

    override fun onClick(view: View) {
        if (view.id == R.id.imgClear) {
            // Clearing the text fires afterTextChanged, which restores the full list and disables
            // the clear icon.
            edtSearch.setText("")
        }
    }

    private fun emptyViewVisibility(isVisible: Boolean, msg: String) {
        // Hiding only hides the container. Showing always uses the same tournament image and hides
        // the description, so only the title changes with msg.
        if (!isVisible) {
            viewEmpty.visibility = View.GONE
        } else {
            viewEmpty.visibility = View.VISIBLE
            ivEmptyViewImage.visibility = View.VISIBLE
            ivEmptyViewImage.setImageResource(R.drawable.tournament_match_empty_card)
            tvEmptyViewTitle.text = msg
            tvEmptyViewDescription.visibility = View.GONE
        }
    }
}
