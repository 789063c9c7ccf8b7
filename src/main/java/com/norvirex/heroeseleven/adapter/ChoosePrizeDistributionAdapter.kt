/*
 * Lists the prize-distribution options as rows, each with a title, a radio button and a nested
 * list of rank prizes. Only one row is checked at a time: selectedIndex starts at 0, so the first
 * row is selected by default. onItemSelect moves the selection and rebinds all rows so that
 * exactly one radio button shows as checked.
 */
package com.norvirex.heroeseleven.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvirex.heroeseleven.R
import com.norvirex.heroeseleven.model.PrizeBreakup

class ChoosePrizeDistributionAdapterKt(
    layoutResId: Int,
    data: ArrayList<PrizeBreakup>
) :
    BaseQuickAdapter<PrizeBreakup, BaseViewHolder>(layoutResId, data) {

    var selectedIndex = 0

    /**
     * The nested list gets its layout manager once, when the holder is created, so recycled
     * holders keep it and convert only needs to swap the adapter.
     */
    override fun onCreateDefViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder {
        val baseViewHolder = super.onCreateDefViewHolder(parent, viewType)

        val recyclerView = baseViewHolder.getView<RecyclerView>(R.id.recyclerViewRank)
        recyclerView.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)

        return baseViewHolder
    }

    override fun convert(helper: BaseViewHolder, item: PrizeBreakup) {
        helper?.setText(R.id.tvTitle, item.title)

        val recyclerView = helper?.getView<RecyclerView>(R.id.recyclerViewRank)
        if (recyclerView != null) {
            // Rows with no breakup entries hide the nested list instead of showing an empty one; a
            // reused row is shown again when its new item has entries.
            if (!item.prizeBreakup.isNullOrEmpty()) {
                // A new nested adapter is built on every bind, so a reused row always shows the
                // breakup of the item now bound to it.
                recyclerView.adapter = PrizesListAdapterKt(R.layout.raw_prizes_list_item, item.prizeBreakup!!, true)
                helper.setGone(R.id.recyclerViewRank, true)
            } else {
                helper.setGone(R.id.recyclerViewRank, false)
            }
        } else {
            helper?.setGone(R.id.recyclerViewRank, false)
        }


        // The radio button is checked by comparing layoutPosition with selectedIndex, and convert
        // does this for every row.
        helper?.setChecked(R.id.rbSelect, helper.layoutPosition == selectedIndex)
    }

    fun onItemSelect(position: Int) {
        this.selectedIndex = position
        notifyDataSetChanged()
    }


}
