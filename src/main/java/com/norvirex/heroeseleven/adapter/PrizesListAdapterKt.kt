/*
 * Binds prize rows showing a rank and its prize, with a divider between rows that the constructor
 * can switch off.
 */
package com.norvirex.heroeseleven.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvirex.heroeseleven.R
import com.norvirex.heroeseleven.model.ContestPriceModel

class PrizesListAdapterKt(layoutResId: Int, data: ArrayList<ContestPriceModel>, val isShowDivider: Boolean=true) : BaseQuickAdapter<ContestPriceModel, BaseViewHolder>(layoutResId, data) {

    override fun convert(holder: BaseViewHolder, contestPrice: ContestPriceModel) {

        holder.setText(R.id.tvRank, contestPrice.rank)
        holder.setText(R.id.tvPrizes, contestPrice.prize)
        // A true argument shows the divider. With three prizes, positions 0 and 1 show it and
        // position 2 hides it; with isShowDivider false, every divider is hidden.
        holder.setGone(R.id.divider, isShowDivider && holder.layoutPosition != data.size-1 )
    }
}
