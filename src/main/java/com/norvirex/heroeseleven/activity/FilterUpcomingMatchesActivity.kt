package com.norvirex.heroeseleven.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.norvirex.heroeseleven.BaseActivity
import com.norvirex.heroeseleven.R
import com.norvirex.heroeseleven.adapter.CommonPagerAdapter
import com.norvirex.heroeseleven.model.FilterModel
import com.norvirex.heroeseleven.norvirex.FilterTabType
import com.norvirex.heroeseleven.util.Utils
import com.norvirex.heroeseleven.util.finishActivityWithSlide

import kotlinx.android.synthetic.main.activity_filter_upcoming_matches.*

import java.util.Locale

/**
 * Filter of the home screen's upcoming matches: one FilterUpcomingMatchesFragment page for the
 * tournaments and one for the locations HomeFragmentKt passes in. The pages tick the isCheck flags
 * of these same lists, and Apply hands both lists back.
 */
class FilterUpcomingMatchesActivity : BaseActivity(), View.OnClickListener {
    /**
     * Filled with copies in onCreate; the pages reach these same objects through tournamentsData
     * and locationsData.
     */
    private var tournaments: ArrayList<FilterModel> = ArrayList()
    private var locations: ArrayList<FilterModel> = ArrayList()
    private var filterPagerAdapter: CommonPagerAdapter? = null

    /** Choices of the TOURNAMENT page, checked ones first. */
    val tournamentsData: ArrayList<FilterModel>
        get() = tournaments

    /** Choices of the LOCATION page, checked ones first. */
    val locationsData: ArrayList<FilterModel>
        get() = locations

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_filter_upcoming_matches)
        setSupportActionBar(toolbar)
        supportActionBar?.elevation = 0f
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = "Filter"

        // These keys must match both what HomeFragmentKt puts in and the result keys used by
        // Apply.
        tournaments = readList("tournaments")
        locations = readList("location")
        // Sorted once, before any page reads the lists.
        sortCheckedFirst(tournaments)
        sortCheckedFirst(locations)

        filterPagerAdapter = CommonPagerAdapter(supportFragmentManager)
        // position is the page index (0, then 1), which setActiveTab uses to find the page's tab.
        filterPagerAdapter!!.addFragmentWithBundle(FilterUpcomingMatchesFragment(), getBundleWithType(FilterTabType.TOURNAMENT, filterPagerAdapter!!.count), getString(R.string.tab_tournament))
        filterPagerAdapter!!.addFragmentWithBundle(FilterUpcomingMatchesFragment(), getBundleWithType(FilterTabType.LOCATION, filterPagerAdapter!!.count), "Location")
        // Both pages stay alive, so Reset reaches every page and no selection view is rebuilt.
        viewPager.offscreenPageLimit = filterPagerAdapter!!.count
        tabLayout.setupWithViewPager(viewPager)
        viewPager.adapter = filterPagerAdapter

        btnApplyFilter.setOnClickListener(this)
        btnResetFilter.setOnClickListener(this)
    }

    /**
     * HomeFragmentKt puts the lists in as Serializable; a missing list is an empty one. The items are
     * copied, so ticks made here reach the caller only through Apply.
     */
    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    private fun readList(key: String): ArrayList<FilterModel> {
        val list = ArrayList<FilterModel>()
        (intent.getSerializableExtra(key) as? ArrayList<FilterModel>)?.forEach {
            val model = FilterModel()
            model.id = it.id
            model.name = it.name
            model.isCheck = it.isCheck
            list.add(model)
        }
        return list
    }

    /**
     * Checked items first, each group by name ignoring case, so the alphabet index follows the names.
     */
    private fun sortCheckedFirst(list: ArrayList<FilterModel>) {
        // false sorts before true, so !isCheck puts checked items first. Within each group, a null
        // name sorts before any other name.
        list.sortWith(compareBy<FilterModel>({ !it.isCheck }, { it.name?.lowercase(Locale.getDefault()) }))
    }

    private fun getBundleWithType(type: FilterTabType, position: Int): Bundle {
        val bundle = Bundle()
        bundle.putSerializable("filterType", type)
        bundle.putInt("position", position)
        return bundle
    }

    /**
     * Marks the tab title of a page that has a selection with the active underline.
     */
    fun setActiveTab(position: Int, isActive: Boolean) {
        // Relies on the first child of the TabLayout holding one view per tab; if it does not,
        // nothing changes.
        val tabStrip = tabLayout.getChildAt(0) as? ViewGroup ?: return
        val tabView = tabStrip.getChildAt(position) as? ViewGroup ?: return
        for (i in 0 until tabView.childCount) {
            val tabTextView = tabView.getChildAt(i)
            if (tabTextView is TextView) {
                tabTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
                        if (isActive) R.drawable.shape_active_tab else R.drawable.shape_normal_tab)
                // Leaves a 2dp gap between the title and the underline.
                tabTextView.compoundDrawablePadding = Utils.convertDp2Pixels(this, 2)
                // Only the first TextView of the tab gets the underline.
                return
            }
        }
    }

    /**
     * Clears every choice; the screen stays open so Apply can send the cleared lists.
     */
    private fun resetFilter() {
        for (model in tournaments) {
            model.isCheck = false
        }
        for (model in locations) {
            model.isCheck = false
        }
        // A page with no fragment yet is skipped; its list is already cleared and is read when the
        // page is built.
        for (i in 0 until (filterPagerAdapter?.count ?: 0)) {
            (filterPagerAdapter?.getFragment(i) as FilterUpcomingMatchesFragment?)?.deselectAll()
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btnResetFilter -> resetFilter()
            R.id.btnApplyFilter -> {
                val intent = Intent()
                // Both lists go back whole, checked and unchecked items alike, and the caller
                // reads the isCheck flags.
                intent.putParcelableArrayListExtra("tournaments", tournaments)
                intent.putParcelableArrayListExtra("location", locations)
                setResult(Activity.RESULT_OK, intent)
                Utils.hideSoftKeyboard(this)
                finishActivityWithSlide()
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Leaving without Apply sets no result, so the home screen keeps its filter.
     */
    override fun onBackPressed() {
        Utils.hideSoftKeyboard(this)
        finishActivityWithSlide()
    }
}
