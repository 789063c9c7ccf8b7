/*
 * Shows three MatchesFragmentKt pages in a ViewPager with a TabLayout that uses custom tab views,
 * and loads each page's data only the first time its tab is selected. onViewCreated builds the
 * pager and tabs. After that, onTabSelected calls initFragment, which stores the page in one of
 * three fields and calls initAPIData with a code tied to the page's position. nullCurrentFragment
 * clears a stored field by the same code, so the next selection of that tab loads again.
 */
package com.norvirex.heroeseleven.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.norvirex.android.view.TextView
import com.norvirex.heroeseleven.R
import com.norvirex.heroeseleven.adapter.CommonPagerAdapter
import com.google.android.material.tabs.TabLayout

class MyMatchesFragmentKt: Fragment(), TabLayout.OnTabSelectedListener {

/**
 * Each of these three fields stays null until initFragment first loads its page, and goes back to
 * null through nullCurrentFragment.
 */
internal var myUpcomingFragment: MatchesFragmentKt? = null
 internal var myLiveFragment: MatchesFragmentKt? = null
 internal var myPastFragment: MatchesFragmentKt? = null
private var adapter: CommonPagerAdapter? = null

 override fun onCreateView(
     inflater: LayoutInflater,
     container: ViewGroup?,
     savedInstanceState: Bundle?
 ): View? {
     return inflater.inflate(R.layout.fragment_my_matches, container, false)
 }

 override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
     super.onViewCreated(view, savedInstanceState)
     bindWidgetEventHandler()
     setUpViewPager()
 }

 private fun bindWidgetEventHandler() {

 }

 private fun setUpViewPager() {
     // Pages are added in the order upcoming, live, completed, so positions 0, 1 and 2 match the
     // branches in initFragment.
     adapter = CommonPagerAdapter(childFragmentManager)
     adapter?.let {
         it.addFragment(MatchesFragmentKt(), getString(R.string.upcoming))
     }
     adapter?.let {
         it.addFragment(MatchesFragmentKt(), getString(R.string.live))
     }
     adapter?.let {
         it.addFragment(MatchesFragmentKt(), getString(R.string.completed))
     }
     // The off-screen limit equals the page count, three here, so all pages stay attached while
     // the user swipes.
     requireView().findViewById<ViewPager>(R.id.viewPager).setOffscreenPageLimit(adapter?.count!!)
     // Tabs are linked before the adapter is set, and they are filled from the adapter's page
     // titles.
     requireView().findViewById<TabLayout>(R.id.tabLayout)
             .setupWithViewPager(requireView().findViewById<ViewPager>(R.id.viewPager))
     requireView().findViewById<ViewPager>(R.id.viewPager).adapter = adapter
     requireView().findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(this)
     // This listener moves the tab selection when the user swipes, so a swipe also reaches
     // onTabSelected.
     requireView().findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(requireView().findViewById(R.id.tabLayout)))
     requireView().findViewById<ViewPager>(R.id.viewPager).currentItem = 0
     val animSlideUp: Animation = AnimationUtils.loadAnimation(activity, R.anim.bottom_up)
     requireView().findViewById<ViewPager>(R.id.viewPager).startAnimation(animSlideUp)
     // This runs after the adapter is set, because the tabs exist only then; each tab gets the
     // adapter's custom view for its index.
     for (i in 0 until requireView().findViewById<TabLayout>(R.id.tabLayout).getTabCount()) {
         requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(i)?.setCustomView(adapter?.getTabView(i, activity!!))
     }
 }

 /**
  * Only the first selection of a position loads data, because a position whose field is already
  * set is skipped. Position 0 maps to code "2", 1 to "1" and 2 to "3". For example, selecting tab
  * 1 stores the page in myLiveFragment and calls initAPIData("1"). A position above 2 does
  * nothing.
  */
 fun initFragment(position: Int) {
     if(adapter?.getFragment(position) is MatchesFragmentKt) {
         if (myUpcomingFragment == null && position == 0) {
             myUpcomingFragment = adapter?.getFragment(position) as MatchesFragmentKt?
             myUpcomingFragment?.initAPIData("2")
         } else if (myLiveFragment == null && position == 1) {
             myLiveFragment = adapter?.getFragment(position) as MatchesFragmentKt?
             myLiveFragment?.initAPIData("1")
         } else if (myPastFragment == null && position == 2) {
             myPastFragment = adapter?.getFragment(position) as MatchesFragmentKt?
             myPastFragment?.initAPIData("3")
         }
     }
 }

 /**
  * This uses the same codes as initFragment, so clearing "1" makes the next selection of position
  * 1 call initAPIData again. A null or unknown code changes nothing.
  */
 fun nullCurrentFragment(matchType: String?) {
  when(matchType) {
     "1" -> {
         myLiveFragment = null
     }
      "2" -> {
          myUpcomingFragment = null
      }

      "3" -> {
          myPastFragment = null
      }
  }
 }

 /**
  * The pager is moved first, then the page is loaded if it has no stored field yet, and then the
  * custom tab gets the selected style.
  */
 override fun onTabSelected(tab: TabLayout.Tab) {
     requireView().findViewById<ViewPager>(R.id.viewPager).currentItem = tab.position
     initFragment(tab.position)
     tab.customView?.setBackgroundResource(R.drawable.round_corner_green_fill)
     val tvTabText = tab.customView?.findViewById<TextView>(R.id.tvTabText)
     tvTabText?.setTextColor(ContextCompat.getColor(activity!!, R.color.white))
 }

 /**
  * The tab, or its custom view, may be null; in that case no styling changes.
  */
 override fun onTabUnselected(tab: TabLayout.Tab?) {
     tab?.customView?.setBackgroundResource(R.drawable.round_corner_white_fill)
     val tvTabText = tab?.customView?.findViewById<TextView>(R.id.tvTabText)
     tvTabText?.setTextColor(ContextCompat.getColor(activity!!, R.color.black_text))
 }

 override fun onTabReselected(tab: TabLayout.Tab?) {
 }
}
