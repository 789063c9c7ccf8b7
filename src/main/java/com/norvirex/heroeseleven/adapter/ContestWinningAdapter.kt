/*
 * Binds one of the user's teams inside a contest card, showing its name, labelled points, rank and
 * any winning amount.
 */
package com.norvirex.heroeseleven.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvirex.heroeseleven.R
import com.norvirex.heroeseleven.model.TeamData

class ContestWinningAdapterKt(layoutResId: Int, data: ArrayList<TeamData>) :
    BaseQuickAdapter<TeamData, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder, item: TeamData) {
        helper?.setText(R.id.tvDesc, item.teamName)
        helper?.setText(R.id.tvPoints, mContext.getString(R.string.points) +"  " + item.totalPoints.toString())
        helper?.setText(R.id.tvRank, mContext.getString(R.string.rank_number) +"  " +item.rank.toString())
        // The amount view is shown only when winningAmount is non-empty, but its text is set in
        // either case.
        helper?.setGone(R.id.tvWinningAmount, !item.winningAmount.isNullOrEmpty())
        helper?.setText(R.id.tvWinningAmount, mContext.getString(R.string.won_amout, item.winningAmount))

    }
}
