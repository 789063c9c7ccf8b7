/*
 * Shows a tabbed screen of filter options for player or match stats and returns the chosen option
 * lists to the caller as an activity result. onCreate reads the option lists and the raw filter
 * rows from the intent, picks a tab set from playerId and isFromPlayerProfile, and gives each
 * FilterPlayerProfileFragment a bundle with its tab type and index. The public get…Data methods
 * fill each list on first use, either from fixed values or from filterData with duplicates
 * removed, and later return the stored list. Reset deselects every fragment's items and copies
 * each fragment's adapter list back into the matching field. Apply sends all six fields back.
 */
package com.norvirex.heroeseleven.norvirex

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.norvirex.heroeseleven.BaseActivity
import com.norvirex.heroeseleven.R
import com.norvirex.heroeseleven.adapter.CommonPagerAdapter
import com.norvirex.heroeseleven.model.FilterModel
import com.norvirex.heroeseleven.model.FilterPlayerProfile
import com.norvirex.heroeseleven.util.Utils
import com.google.android.material.tabs.TabLayout
import kotlinx.android.synthetic.main.activity_matches.*
import java.util.ArrayList
import java.util.Collections
import java.util.Comparator
import java.util.LinkedHashMap

class FilterPlayerProfileActivity : BaseActivity(), TabLayout.OnTabSelectedListener, View.OnClickListener {

    /**
     * Raw rows that the tournament, team, overs and year lists are built from; the builder paths
     * dereference it with !!, so it must be non-null by the time any of them runs.
     */
    private var filterData: ArrayList<FilterPlayerProfile>? = ArrayList()
    /**
     * Each option list is null when its extra is missing; every getter treats null or empty the
     * same way and rebuilds the list.
     */
    var matchInnings: ArrayList<FilterModel>? = ArrayList()
    var ballType: ArrayList<FilterModel>? = ArrayList()
    var teams: ArrayList<FilterModel>? = ArrayList()
    var tournaments: ArrayList<FilterModel>? = ArrayList()
    var overs: ArrayList<FilterModel>? = ArrayList()
    var years: ArrayList<FilterModel>? = ArrayList()
    var filterPagerAdapter: CommonPagerAdapter? = null
    /**
     * Read from the "playerId" extra; 0, which is also what getInt returns when the key is absent,
     * selects the two-tab layout.
     */
    var playerId: Int = 0
    /**
     * Only matters when playerId is non-zero, where it picks the set and order of the six tabs.
     */
    @JvmField
    var isFromPlayerProfile = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_matches)
        title = "Filter "
        layoutNoInternet.visibility = View.GONE
        filterData = intent.getParcelableArrayListExtra("filter_data")
        tournaments = intent.getParcelableArrayListExtra("tournaments")
        teams = intent.getParcelableArrayListExtra("teams")
        overs = intent.getParcelableArrayListExtra("overs")
        ballType = intent.getParcelableArrayListExtra("ball_type")
        matchInnings = intent.getParcelableArrayListExtra("match_inning")
        years = intent.getParcelableArrayListExtra("year")
        // Requires the intent to carry extras; otherwise the !! throws before any tab is built.
        playerId = intent.extras!!.getInt("playerId")
        if (intent.hasExtra("is_player_profile")) {
            isFromPlayerProfile = intent.extras!!.getBoolean("is_player_profile")
        }
        tabLayout.tabGravity = TabLayout.GRAVITY_FILL
        filterPagerAdapter = CommonPagerAdapter(supportFragmentManager)

        // The position in each bundle is the adapter count before that add, so it always equals
        // the tab's index: Years gets 0 and Tournament gets 1 here, and the six-tab branches give
        // 0 to 5.
        if (playerId == 0) {
            filterPagerAdapter!!.addFragmentWithBundle(FilterPlayerProfileFragment(), getBundleWithType(FilterTabType.YEARS, filterPagerAdapter!!.count), getString(R.string.year))
            filterPagerAdapter!!.addFragmentWithBundle(FilterPlayerProfileFragment(), getBundleWithType(FilterTabType.TOURNAMENT, filterPagerAdapter!!.count), getString(R.string.tab_tournament))

        } else {
            if (isFromPlayerProfile) {
                filterPagerAdapter!!.addFragmentWithBundle(FilterPlayerProfileFragment(), getBundleWithType(FilterTabType.OVERS, filterPagerAdapter!!.count), getString(R.string.overs))
                filterPagerAdapter!!.addFragmentWithBundle(FilterPlayerProfileFragment(), getBundleWithType(FilterTabType.TOURNAMENT, filterPagerAdapter!!.count), getString(R.string.tab_tournament))
                filterPagerAdapter!!.addFragmentWithBundle(FilterPlayerProfileFragment(), getBundleWithType(FilterTabType.INNINGS, filterPagerAdapter!!.count), getString(R.string.tab_match_innings))
                filterPagerAdapter!!.addFragmentWithBundle(FilterPlayerProfileFragment(), getBundleWithType(FilterTabType.BALL_TYPE, filterPagerAdapter!!.count), getString(R.string.tab_ball_type))
                filterPagerAdapter!!.addFragmentWithBundle(FilterPlayerProfileFragment(), getBundleWithType(FilterTabType.YEARS, filterPagerAdapter!!.count), getString(R.string.year))
                filterPagerAdapter!!.addFragmentWithBundle(FilterPlayerProfileFragment(), getBundleWithType(FilterTabType.TEAMS, filterPagerAdapter!!.count), getString(R.string.tab_title_teams))
            } else {
                filterPagerAdapter!!.addFragmentWithBundle(FilterPlayerProfileFragment(), getBundleWithType(FilterTabType.INNINGS, filterPagerAdapter!!.count), getString(R.string.tab_match_innings))
                filterPagerAdapter!!.addFragmentWithBundle(FilterPlayerProfileFragment(), getBundleWithType(FilterTabType.BALL_TYPE, filterPagerAdapter!!.count), getString(R.string.tab_ball_type))
                filterPagerAdapter!!.addFragmentWithBundle(FilterPlayerProfileFragment(), getBundleWithType(FilterTabType.OVERS, filterPagerAdapter!!.count), getString(R.string.overs))
                filterPagerAdapter!!.addFragmentWithBundle(FilterPlayerProfileFragment(), getBundleWithType(FilterTabType.YEARS, filterPagerAdapter!!.count), getString(R.string.year))
                filterPagerAdapter!!.addFragmentWithBundle(FilterPlayerProfileFragment(), getBundleWithType(FilterTabType.TOURNAMENT, filterPagerAdapter!!.count), getString(R.string.tab_tournament))
                filterPagerAdapter!!.addFragmentWithBundle(FilterPlayerProfileFragment(), getBundleWithType(FilterTabType.TEAMS, filterPagerAdapter!!.count), getString(R.string.tab_title_teams))
            }
        }

        // Setting the limit to the tab count keeps every page's fragment alive when the user
        // swipes away, so selections made in other tabs are not lost.
        viewPager.offscreenPageLimit = filterPagerAdapter!!.count
        tabLayout.setupWithViewPager(viewPager)
        viewPager.adapter = filterPagerAdapter
        // Together with onTabSelected this keeps tabs and pages in step both ways: a swipe moves
        // the tab indicator, and a tab tap moves the pager.
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))

        tabLayout.addOnTabSelectedListener(this)
        fabStartMatch.visibility = View.GONE
        // Without a network, the no-internet layout is shown in place of the tab area, but the
        // tabs are still set up.
        if (!Utils.isNetworkAvailable(this)) {
            loadNoInternetConnectionView(R.id.layoutNoInternet, R.id.mainLayoutForTab)
        }
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })

        // Both buttons go to onClick, which uses the view id to choose between reset and apply.
        btnApplyFilter.visibility = View.VISIBLE
        btnApplyFilter.setOnClickListener(this)
        btnResetFilter.visibility = View.VISIBLE
        btnResetFilter.setOnClickListener(this)
        //toolbar
        setSupportActionBar(toolbar)
        supportActionBar!!.elevation = 0f
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * Builds the arguments for one tab fragment under the keys "filterType" and "position".
     */
    private fun getBundleWithType(type: FilterTabType, position: Int): Bundle {
        val bundle = Bundle()
        bundle.putSerializable("filterType", type)
        bundle.putInt("position", position)
        return bundle
    }

    /**
     * Marks a tab as active or normal by walking the TabLayout's child views: the first child is
     * taken as the tab strip, the child at position as the tab, and its child at index 1 as the
     * label. The casts throw if the layout's view structure differs. The state is shown as a
     * bottom drawable set 2dp below the text.
     */
    fun setActiveTab(position: Int, isActive: Boolean) {
        val tabStrip = tabLayout.getChildAt(0) as LinearLayout
        val tabView = tabStrip.getChildAt(position) as LinearLayout
        val tabTextView = tabView.getChildAt(1) as TextView
        if (isActive) {
            tabTextView!!.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.shape_active_tab)
        } else {
            tabTextView!!.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.shape_normal_tab)
        }
        tabTextView.compoundDrawablePadding = Utils.convertDp2Pixels(this, 2)
    }

    override fun onTabReselected(tab: TabLayout.Tab) {

    }

    override fun onTabUnselected(tab: TabLayout.Tab) {

    }

    /**
     * Home closes the screen through onBackPressed, and action_filter resets the selections; both
     * still fall through to the superclass result.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }
            R.id.action_filter -> {
                resetFilter()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * For each tab whose fragment and adapter exist, clears its selections and then replaces the
     * matching field with that adapter's list. Apply then sends the cleared lists. Fields with no
     * tab, such as teams when playerId is 0, keep their incoming values.
     */
    private fun resetFilter() {
        if (filterPagerAdapter != null) {
            for (i in 0 until filterPagerAdapter!!.count) {
                val fragment = filterPagerAdapter!!.getFragment(i) as FilterPlayerProfileFragment?
                if (fragment != null && fragment.filterAdapter != null) {
                    fragment.deselectAll()
                    when (fragment.filterTabType) {
                        FilterTabType.INNINGS -> {
                            matchInnings = fragment.filterAdapter?.data as ArrayList<FilterModel>?
                        }
                        FilterTabType.BALL_TYPE -> {
                            ballType = fragment.filterAdapter?.data as ArrayList<FilterModel>?

                        }
                        FilterTabType.OVERS -> {
                            overs = fragment.filterAdapter?.data as ArrayList<FilterModel>?

                        }
                        FilterTabType.YEARS -> {
                            years = fragment.filterAdapter?.data as ArrayList<FilterModel>?

                        }

                        FilterTabType.TOURNAMENT -> {
                            tournaments = fragment.filterAdapter?.data as ArrayList<FilterModel>?
                        }
                        FilterTabType.TEAMS -> {
                            teams = fragment.filterAdapter?.data as ArrayList<FilterModel>?
                        }
                        else -> {
                        }
                    }

                }
            }
        }
    }

    /**
     * Finishes without calling setResult, so the caller gets RESULT_CANCELED and no data.
     */
    override fun onBackPressed() {
        Utils.hideSoftKeyboard(this)
        finish()
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out)
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btnResetFilter -> {
                resetFilter()

            }
            // Uses the same keys that onCreate reads, so the caller can pass the returned lists
            // back in to restore this screen's state. A null field is sent as a null extra.
            R.id.btnApplyFilter -> {
                val intent = Intent()
                intent.putExtra("tournaments", tournaments)
                intent.putExtra("teams", teams)
                intent.putExtra("ball_type", ballType)
                intent.putExtra("match_inning", matchInnings)
                intent.putExtra("year", years)
                intent.putExtra("overs", overs)
                setResult(Activity.RESULT_OK, intent)
                finish()
                overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out)
            }
        }
    }

    /**
     * Keeps the pager in step with tab taps.
     */
    override fun onTabSelected(tab: TabLayout.Tab) {
        viewPager.currentItem = tab.position
    }

    fun getCurrentItem(): Int {
        return viewPager.currentItem
    }

    /**
     * On later calls, reorders the existing list in place so that checked items come first, with
     * both groups sorted by name ignoring case. For example, [b✓, A, c✓] sorts to [A, b, c], the
     * backward scan moves c and then b into temp, temp sorts to [b, c], and the result is [b, c,
     * A]. On the first call, builds the list from filterData instead.
     */
    fun getTournamentsData(): ArrayList<FilterModel> {
        if (tournaments != null && tournaments!!.size > 0) {
            //sort by name
            getSortedList(tournaments!!)
            //move selected items to the front
            val temp = ArrayList<FilterModel>()
            // The scan runs backwards so that removeAt does not shift any index not yet visited.
            var i = tournaments!!.size
            while (--i >= 0) {
                if (tournaments!![i].isCheck) {
                    temp.add(tournaments!![i])
                    tournaments!!.removeAt(i)
                }
            }
            getSortedList(temp)
            temp.addAll(tournaments!!)
            tournaments!!.clear()
            tournaments!!.addAll(temp)
            return tournaments!!
        }
        // Adds one option for each row with a non-empty tournamentId, carrying over that row's
        // checked state.
        tournaments = ArrayList()
        var i = 0
        while (i < filterData!!.size) {
            val pdata = filterData!![i]
            if (!Utils.isEmptyString(pdata.tournamentId)) {
                val data = FilterModel()
                data.isCheck = pdata.isChecked
                data.id = pdata.tournamentId
                data.name = pdata.tournamentName
                tournaments!!.add(data)
            }
            i++
        }

        // one entry per numeric id
        val map = LinkedHashMap<Int, FilterModel>()
        for (data in tournaments!!) {
            // The LinkedHashMap keeps each id where it was first inserted, but a later duplicate
            // replaces the value. For ids "5", "7", "5", the result is [5, 7], with 5 holding the
            // third row's name and check. A non-numeric id throws NumberFormatException.
            map[Integer.parseInt(data.id!!)] = data
        }
        tournaments!!.clear()
        tournaments!!.addAll(map.values)

        return tournaments!!
    }

    /**
     * Sorts the given list in place by name, ignoring case, and returns that same list. A null
     * name throws through the !!.
     */
    fun getSortedList(modelArrayList: ArrayList<FilterModel>): ArrayList<FilterModel> {
        Collections.sort(modelArrayList, object : Comparator<FilterModel> {
            override fun compare(o1: FilterModel?, o2: FilterModel?): Int {
                return o1?.name!!.compareTo(o2?.name!!, true)
            }
        })
        return modelArrayList
    }

    /**
     * Works like getTournamentsData but reads teamId and teamName; isCheck is dereferenced with
     * !!, so a null check flag throws during the reorder.
     */
    fun getTeamData(): ArrayList<FilterModel> {
        if (teams != null && teams!!.size > 0) {
            //sort by name
            getSortedList(teams!!)
            //move selected items to the front
            val temp = ArrayList<FilterModel>()
            var i = teams!!.size
            while (--i >= 0) {
                if (teams!![i].isCheck!!) {
                    temp.add(teams!![i])
                    teams!!.removeAt(i)
                }
            }
            getSortedList(temp)
            temp.addAll(teams!!)
            teams!!.clear()
            teams!!.addAll(temp)
            return teams!!
        }
        teams = ArrayList()
        var i = 0
        while (i < filterData!!.size) {
            val pdata = filterData!![i]
            if (!Utils.isEmptyString(pdata.teamId)) {
                val data = FilterModel()
                data.isCheck = pdata.isChecked
                data.id = pdata.teamId
                data.name = pdata.teamName
                teams!!.add(data)
            }
            i++
        }

        // one entry per numeric id
        val map = LinkedHashMap<Int, FilterModel>()
        for (data in teams!!) {
            map[Integer.parseInt(data.id!!)] = data
        }
        teams!!.clear()
        teams!!.addAll(map.values)
        return teams!!
    }

    /**
     * Provides the three fixed ball types, each using the same string for id and name, with
     * isCheck left at the model's default. Once filled, the list is returned as it is with no
     * reordering.
     */
    fun getBallTypeData(): ArrayList<FilterModel> {
        if (ballType != null && ballType!!.size > 0) {
            return ballType!!
        }
        ballType = ArrayList()

        var data = FilterModel()
        data.name = "TENNIS"
        data.id = "TENNIS"
        ballType!!.add(data)

        data = FilterModel()
        data.name = "LEATHER"
        data.id = "LEATHER"
        ballType!!.add(data)

        data = FilterModel()
        data.name = "OTHER"
        data.id = "OTHER"
        ballType!!.add(data)
        return ballType!!
    }

    /**
     * Provides two fixed innings formats with ids "1" and "2". A non-empty incoming list is
     * returned as it is.
     */
    fun getMatchInningData(): ArrayList<FilterModel> {
        if (matchInnings != null && matchInnings!!.size > 0) {
            return matchInnings!!
        }
        matchInnings = ArrayList()
        val limitedOvers = FilterModel()
        limitedOvers.name = "Limited Overs"
        limitedOvers.id = "1"
        matchInnings?.add(limitedOvers)

        val testMatch = FilterModel()
        testMatch.name = "Test Match"
        testMatch.id = "2"
        matchInnings?.add(testMatch)

        return matchInnings!!
    }


    /**
     * Builds the list from rows with a non-empty overs value, skipping "-1", keeping one entry per
     * numeric value and sorting in descending order. For example, "20", "10", "20", "50" gives
     * keys 20, 10, 50, sorted to 50, 20, 10. A non-empty list passed in through the intent keeps
     * its order.
     */
    fun getOversData(): ArrayList<FilterModel> {
        if (overs != null && overs!!.size > 0) {
            return overs!!
        }
        overs = ArrayList()


        var i = 0
        while (i < filterData!!.size) {
            val pdata = filterData!![i]
            if (!Utils.isEmptyString(pdata.overs)) {
                val data = FilterModel()
                data.isCheck = pdata.isChecked
                data.id = pdata.overs
                data.name = pdata.overs

                if (!data.id.equals("-1", true)) {
                    overs!!.add(data)
                }
            }
            i++
        }

        // one entry per numeric id
        val map = LinkedHashMap<Int, FilterModel>()
        for (data in overs!!) {
            map[Integer.parseInt(data.id!!)] = data
        }
        overs!!.clear()
        overs!!.addAll(map.values)

        // The comparator subtracts the first id from the second, which puts larger numbers first;
        // both ids must parse as integers.
        Collections.sort(overs) { o1, o2 -> Integer.parseInt(o2!!.id!!) - Integer.parseInt(o1!!.id!!) }
        return overs!!
    }

    /**
     * Follows the same steps as getOversData using the row's year: "-1" is skipped, each year
     * appears once, and years are sorted newest first, so "2019", "2021", "2019" becomes 2021,
     * 2019.
     */
    fun getYearData(): ArrayList<FilterModel> {

        if (years != null && years!!.size > 0) {
            return years!!
        }
        years = ArrayList()
        var i = 0
        while (i < filterData!!.size) {
            val pdata = filterData!![i]
            if (!Utils.isEmptyString(pdata.year)) {
                val data = FilterModel()
                data.isCheck = pdata.isChecked
                data.id = pdata.year
                data.name = pdata.year
                if (!data.id.equals("-1", true)) {
                    years!!.add(data)
                }
            }
            i++
        }

        // one entry per numeric id
        val map = LinkedHashMap<Int, FilterModel>()
        for (data in years!!) {
            map[Integer.parseInt(data.id!!)] = data
        }
        years!!.clear()
        years!!.addAll(map.values)

        Collections.sort(years) { o1, o2 -> Integer.parseInt(o2!!.id!!) - Integer.parseInt(o1!!.id!!) }
        return years!!
    }

    /**
     * Returns true without inflating any items, so the options menu is enabled but empty.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return true
    }

}
