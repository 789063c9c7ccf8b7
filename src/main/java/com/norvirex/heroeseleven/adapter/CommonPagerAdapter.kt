/*
 * Serves fragment pages and their titles to a view pager from two parallel lists, which the add
 * and remove methods keep aligned by index. instantiateItem records each created page in a sparse
 * array of weak references, so getFragment can reach a live page without keeping it in memory, and
 * destroyItem removes that entry. The tab-view methods inflate a custom tab that shows the title
 * at the same index; they apply the selected or deselected styling only to position 0.
 */
package com.norvirex.heroeseleven.adapter

import android.content.Context
import android.os.Bundle
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.norvirex.android.view.TextView
import com.norvirex.heroeseleven.R
import java.lang.ref.WeakReference

/**
 * provides fragments and their titles
 *
 * @param fm
 * fragment manager
 */
class CommonPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
    /**
     * fragments and titles must keep the same length and order, because getPageTitle and both
     * tab-view methods read titles by page position.
     */
    internal var fragments: MutableList<Fragment> = ArrayList()
    internal var titles: MutableList<String> = ArrayList()
    /**
     * Weak references let a destroyed page be garbage-collected, and after that its entry returns
     * null.
     */
    val instantiatedFragments = SparseArray<WeakReference<Fragment>>()


    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }

    /**
     * add fragment at the given index unless it is already added
     */
    fun addFragmentAtPosition(index: Int, fragment: Fragment, title: String) {
        // Adding the same fragment instance twice is ignored. The index must lie between 0 and the
        // current size, or add throws.
        if (!fragments.contains(fragment)) {
            fragments.add(index, fragment)
            titles.add(index, title)
        }
    }

    /**
     * add fragment to this adapter
     */
    fun addFragment(fragment: Fragment, title: String) {
        // Unlike addFragmentAtPosition, this method does not check for duplicates.
        fragments.add(fragment)
        titles.add(title)
    }

    fun addFragmentWithBundle(fragment: Fragment, bundle: Bundle, title: String) {
        // The bundle is attached before the fragment is handed to the pager, so the page sees its
        // arguments when it is created.
        fragment.arguments = bundle
        fragments.add(fragment)
        titles.add(title)
    }

    /**
     * This method does not notify the pager; callers must call notifyDataSetChanged themselves
     * after removing a page.
     */
    fun removeFragment(position: Int) {
        fragments.removeAt(position)
        titles.removeAt(position)
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return titles[position]
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // The superclass either restores a saved fragment or creates one through getItem; the
        // result is then recorded under its position.
        val fragment: Fragment = super.instantiateItem(container, position) as Fragment
        instantiatedFragments.put(position, WeakReference(fragment))
        return fragment
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {

        // Any exception thrown while destroying a page is swallowed, so a failed destroy leaves
        // the pager running.
        try {
            // Every instantiated position is stored, so this holds for each page the pager destroys.
            if (instantiatedFragments.indexOfKey(position) >= 0) {
                instantiatedFragments.remove(position)
                super.destroyItem(container, position, `object`)
            }
        } catch (e: Exception) {
        }
    }

    fun getFragment(position: Int): Fragment? {
        // Returns null for a position that was never created, has been destroyed, or whose
        // fragment has been collected.
        return instantiatedFragments[position]?.get()
    }

    fun getTabView(position: Int, context: Context): View {
        // The tab is inflated with no parent, so layout parameters on the layout's root are not
        // applied.
        val tabView = LayoutInflater.from(context).inflate(R.layout.raw_custom_tab, null)
        val textTab = tabView.findViewById<View>(R.id.tvTabText) as TextView
        textTab.text = titles[position]
        // Only the first tab is restyled here; the other positions keep the layout's default look.
        if (position == 0) {
            tabView.setBackgroundResource(R.drawable.round_corner_green_fill)
            textTab.setTextColor(ContextCompat.getColor(context, R.color.white))
        }
        return tabView
    }

    fun getTabDeselectedView(position: Int, context: Context): View {
        val tabView = LayoutInflater.from(context).inflate(R.layout.raw_custom_tab, null)
        val textTab = tabView.findViewById<View>(R.id.tvTabText) as TextView
        textTab.text = titles[position]
        if (position == 0) {
            tabView.setBackgroundResource(R.drawable.round_corner_white_fill)
            textTab.setTextColor(ContextCompat.getColor(context, R.color.black_text))
        }
        return tabView
    }

}
