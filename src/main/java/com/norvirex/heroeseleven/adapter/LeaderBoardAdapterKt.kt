/*
 * Binds one leaderboard entry to a list row each time the base adapter calls convert for an item.
 * It fills the team label, points and rank, and loads the profile photo or a default image. It
 * colours the team name according to whether the entry belongs to the app's current user. The
 * status string given at construction decides two things: whether rank and points are visible, and
 * whether a rank-movement icon is drawn.
 */
package com.norvirex.heroeseleven.adapter

import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvirex.android.view.CircleImageView
import com.norvirex.android.view.TextView
import com.norvirex.heroeseleven.NorviRex
import com.norvirex.heroeseleven.R
import com.norvirex.heroeseleven.model.LeaderBoardModel
import com.norvirex.heroeseleven.util.Utils

class LeaderBoardAdapterKt(layoutResId: Int, data: ArrayList<LeaderBoardModel>, val status: String?) :
        BaseQuickAdapter<LeaderBoardModel, BaseViewHolder>(layoutResId, data) {
    var captainIndex = -1
    var viseCaptainIndex = -1
    override fun convert(holder: BaseViewHolder, leaderBoardModel: LeaderBoardModel) {

        // The team number is appended in parentheses, so teamName "Alpha" with teamNo 2 shows
        // "Alpha(2)".
        holder.setText(R.id.tvTeamName, leaderBoardModel.teamName + "(" + leaderBoardModel.teamNo + ")")
        holder.setText(R.id.tvPoints, leaderBoardModel.points.toString())
        holder.setText(R.id.tvRank, leaderBoardModel.rank.toString())
        // Rank and points are hidden while the status is "2"
        holder.setVisible(R.id.tvRank, status?.toLowerCase() != "2")
        // A null status compares unequal to "2", so rank and points stay visible when no status is
        // given.
        holder.setVisible(R.id.tvPoints, status?.toLowerCase() != "2")
        var currentUser = NorviRex.getApp().currentUser
        val userId = currentUser.userId

        // Highlight the current user's own entry
        if (leaderBoardModel.userId == null || userId != leaderBoardModel.userId)
            // An entry with a null user id always takes the default colour, even when the current
            // user's id is also null, so two nulls never count as a match.
            holder.setTextColor(R.id.tvTeamName, ContextCompat.getColor(mContext, R.color.color_2a373f))
        else
            holder.setTextColor(R.id.tvTeamName, ContextCompat.getColor(mContext, R.color.color_14b393))

        // Any null or empty photo sets the default image.
        if (!leaderBoardModel.photo.isNullOrEmpty()) {
            val imgProfile = holder.getView<CircleImageView>(R.id.imgProfile)
            Utils.setImageFromUrl(mContext, leaderBoardModel.photo, imgProfile, true, true, -1, false, null, "m", "fantasy_user_profile/")

        } else {
            holder.setImageResource(R.id.imgProfile, R.drawable.profile_default)
        }

        var viewTvRank = holder.getView<TextView>(R.id.tvRank)
        // The icon is drawn at the end side of the rank only when status is "1". A rankProgress of
        // "-", "up" or "down" picks the dash, up or down icon, and any other value sets no
        // drawable.
        if(status?.toLowerCase() == "1")
            when (leaderBoardModel.rankProgress) {
                "-" -> viewTvRank.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, Utils.setVectorForPreLollipop(R.drawable.ic_dash, mContext), null)
                "up" -> viewTvRank.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, Utils.setVectorForPreLollipop(R.drawable.ic_rank_up, mContext), null)
                "down" -> viewTvRank.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, Utils.setVectorForPreLollipop(R.drawable.ic_rank_down, mContext), null)
            }

    }

}
