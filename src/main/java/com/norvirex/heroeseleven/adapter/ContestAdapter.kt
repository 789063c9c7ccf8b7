/*
 * Binds contest cards for two screens that share one layout. contestType "contest" gives the
 * browse-and-join form, and any other value gives the joined form. matchType "2" shows the
 * progress bar and the instant-win card, while "1", "3" and "4" show a nested list of the user's
 * teams instead. Visibility is set in three passes: spots left, then match type, then contest
 * type. A later pass overrides an earlier one for the same view. Taps on the info icons, join and
 * share are registered as child clicks for the click handler.
 */
package com.norvirex.heroeseleven.adapter

import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvirex.heroeseleven.R
import com.norvirex.heroeseleven.model.ContestData

class ContestAdapterKt(layoutResId: Int, data: ArrayList<ContestData?>, val contestType:String, val matchType:String) :
    BaseQuickAdapter<ContestData, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder, item: ContestData) {

        // When prizePool is null, setText is skipped, so a recycled view keeps whatever text it
        // already had; the same applies to entry below.
        item.prizePool?.let { helper?.setText(R.id.tvContestWinningAmount, it.toString()) }
        helper?.setText(R.id.tvContestTag, item.categoryName)

        item.entry?.let {
            helper?.setText(R.id.tvContestTagPrice, "${mContext.getString(R.string.rupee)}${it.toInt().toString()}") }
        // Only the value 0 selects the multi-entry text with howManyEntries; a null or any other
        // value shows the single-entry text.
        if (item?.isSingleEntry != null && item.isSingleEntry == 0) {
            helper?.setText(R.id.tvSingleEntry, mContext.getString(R.string.upto_entries,item.howManyEntries.toString()))
        } else
            helper?.setText(R.id.tvSingleEntry, mContext.getString(R.string.only_single_entry))

        helper?.setText(R.id.tvSpots, mContext.getString(R.string.total_spots,item.spots.toString()) + "  ")
        helper?.setText(R.id.tvPrize, item.prize.toString())

        helper?.addOnClickListener(R.id.imgWinningBreakUpInfo)
        helper?.addOnClickListener(R.id.imgWinningBreakUpInfoFirst)
        helper?.addOnClickListener(R.id.imgEntryInfo)

        // A null spotsRemain counts as 0. Full contests hide the spots-left text and the progress
        // bar and show the instant-win block instead.
        if ((item.spotsRemain?:0)>0) {
            helper?.setGone(R.id.tvContestSpotLeft, true)
            helper?.setGone(R.id.progress, true)
            helper?.setGone(R.id.lnrInstantWin, false)
        }else{
            helper?.setGone(R.id.tvContestSpotLeft, false)
            helper?.setGone(R.id.progress, false)
            helper?.setGone(R.id.lnrInstantWin, true)
        }
        helper?.setText(R.id.tvContestSpotLeft, mContext.getString(R.string.spots_left,item.spotsRemain.toString()))

        // A null spotsProgress sets the bar to 0.
        helper?.getView<ProgressBar>(R.id.progress)?.progress = item.spotsProgress?.toInt() ?: 0

        // For matchType "2" the progress bar is shown even when no spots remain, overriding the
        // earlier hide. For example, with spotsRemain 0 the bar is hidden in the first pass and
        // shown again here.
        if(matchType=="2"){
            helper?.setGone(R.id.recyclerViewWinning, false)
            helper?.setGone(R.id.cardInstantWin, true)
            helper?.setGone(R.id.progress, true)

        }else if(matchType=="1"||matchType=="3"||matchType=="4"){
            helper?.setGone(R.id.recyclerViewWinning, !(item.teams.isNullOrEmpty()))
            helper?.getView<RecyclerView>(R.id.recyclerViewWinning)?.adapter = item.teams?.let {ContestWinningAdapterKt(R.layout.raw_contest_winning_item, it) }
            helper?.setGone(R.id.cardInstantWin, false)
            helper?.setGone(R.id.progress, false)
        }
        // The browse form always hides the team list, even when the match-type pass showed it.
        if(contestType=="contest"){
            helper?.setGone(R.id.tvContestActionJoinedViewWinning, true)
            helper?.setGone(R.id.recyclerViewWinning, false)
            helper?.setText(R.id.tvContestActionJoinedViewWinning, mContext.getString(R.string.join))
            helper?.setTextColor(R.id.tvContestTagPrice,ContextCompat.getColor(mContext,R.color.white))
            helper?.setBackgroundRes(R.id.tvContestTagPrice,R.drawable.rounded_border_2a373f)
            helper?.addOnClickListener(R.id.lnrJoin)
        }else{
            helper?.setGone(R.id.tvContestActionJoinedViewWinning, false)
            // The description title appears only when the lower-cased category name contains
            // "private" and contestName is non-empty.
            helper?.setGone(R.id.tvContestDescTitle, item.categoryName!!.toLowerCase().contains("private") && !item.contestName.isNullOrEmpty())
            helper?.setText(R.id.tvContestDescTitle, item.contestName)
            // The share action is shown only for matchType "2" while spots remain; for example,
            // spotsRemain 3 shows it and 0 hides it.
            helper?.setGone(R.id.lnrShare, (matchType =="2" && (item.spotsRemain?:0)>0))

            helper?.addOnClickListener(R.id.lnrShare)
            // Replaces the entry price set earlier with the joined label, so joined cards never
            // show the price.
            helper?.setText(R.id.tvContestTagPrice, mContext.getString(R.string.joined))
            helper?.setTextColor(R.id.tvContestTagPrice,ContextCompat.getColor(mContext,R.color.color_14212a))
            helper?.setBackgroundRes(R.id.tvContestTagPrice,R.drawable.rounded_fill_f99f0d)

        }

    }
}
