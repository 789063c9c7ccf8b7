/*
 * Binds each player row of a selectable player list. It shows the name, team, points and credits
 * as text, plus a note whose text, colour and icon depend on the match's lineup state and the
 * player's own flags. It also sets an add/remove control and a row tint that follow selection, and
 * loads a profile photo. One optional MatchInfo is shared by every row, and taps on the info area
 * and the add/remove button are passed to the adapter's child-click listener rather than handled
 * here.
 */
package com.norvirex.heroeseleven.adapter

import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvirex.android.view.CircleImageView
import com.norvirex.android.view.TextView
import com.norvirex.heroeseleven.R
import com.norvirex.heroeseleven.model.MatchInfo
import com.norvirex.heroeseleven.model.PlayerDataModel
import com.norvirex.heroeseleven.util.Utils

class PlayerListAdapterKt(layoutResId: Int, data: ArrayList<PlayerDataModel>, val matchInfo: MatchInfo?) : BaseQuickAdapter<PlayerDataModel, BaseViewHolder>(layoutResId, data) {
    override fun convert(holder: BaseViewHolder, playerDataModel: PlayerDataModel) {

        holder.setText(R.id.tvPlayerName, playerDataModel.playerName)
        holder.setText(R.id.tvTeamRole, playerDataModel.teamName)
        holder.setText(R.id.tvPoints, playerDataModel.points.toString())
        holder.setText(R.id.tvCredits, playerDataModel.credits.toString())
        holder.addOnClickListener(R.id.rtlPlayerInfo)
        val tvPlayerNote = holder.getView<TextView>(R.id.tvPlayerNote)
        // The note is made visible first because rows are recycled; only the final fallback hides
        // it again, so a note hidden for one player reappears when the row is reused.
        holder.setGone(R.id.tvPlayerNote,true)
        // Checked in order: with lineups announced (isLineupAnnounce 1), isAnnounced 1 shows the
        // announced label and icon, and isAnnounced 0 shows only the not-announced icon with empty
        // text; with lineups not announced (0), a player who played the last match gets that
        // label. A null matchInfo makes every safe-call test false, so it reaches the else like
        // any other combination.
        if (matchInfo?.isLineupAnnounce == 1 && playerDataModel.isAnnounced == 1){
            holder.setText(R.id.tvPlayerNote,mContext.getString(R.string.announced))
            tvPlayerNote.setTextColor(ContextCompat.getColor(mContext, R.color.color_14b393))
            tvPlayerNote.setCompoundDrawablesRelativeWithIntrinsicBounds(Utils.setVectorForPreLollipop(R.drawable.icon_announced, mContext),null,null,null)
        }else if (matchInfo?.isLineupAnnounce == 1 && playerDataModel.isAnnounced == 0){
            holder.setText(R.id.tvPlayerNote,"")
            tvPlayerNote.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary))
            tvPlayerNote.setCompoundDrawablesRelativeWithIntrinsicBounds(Utils.setVectorForPreLollipop(R.drawable.icon_not_announced, mContext),null,null,null)
        }else if (matchInfo?.isLineupAnnounce == 0 && playerDataModel.isPlayedLastMatch == 1){
            holder.setText(R.id.tvPlayerNote,mContext.getString(R.string.played_last_match))
            tvPlayerNote.setTextColor(ContextCompat.getColor(mContext, R.color.color_f99f0d))
            tvPlayerNote.setCompoundDrawablesRelativeWithIntrinsicBounds(Utils.setVectorForPreLollipop(R.drawable.icon_player_last_match, mContext),null,null,null)
        } else {
            holder.setGone(R.id.tvPlayerNote, false)
        }

        holder.addOnClickListener(R.id.tvAddRemove)
        // isSelected and isSelectable are nullable but read with !!, so a null in either throws
        // here; selected rows get a minus button, a checked icon and a tinted background.
        if (playerDataModel.isSelected!!) {
            holder.setBackgroundRes(R.id.tvAddRemove, R.drawable.border_background_red_border_no_padding)
            holder.setImageResource(R.id.imgIsChecked,R.drawable.ic_checked)
            holder.setBackgroundColor(R.id.lnrRaw,ContextCompat.getColor(mContext, R.color.color_2E14b393))

            holder.setText(R.id.tvAddRemove, " - ")
            holder.setTextColor(R.id.tvAddRemove, ContextCompat.getColor(mContext, R.color.colorPrimary))
        } else {
            holder.setImageResource(R.id.imgIsChecked,R.drawable.ic_unchecked)
            holder.setBackgroundRes(R.id.tvAddRemove, R.drawable.border_background_green_border_no_padding)
            holder.setText(R.id.tvAddRemove, "+")
            holder.setTextColor(R.id.tvAddRemove, ContextCompat.getColor(mContext, R.color.color_14b393))
            holder.setBackgroundColor(R.id.lnrRaw,ContextCompat.getColor(mContext, R.color.white))
            // Unselected rows are first painted white and then grey when the player cannot be
            // picked; the background is set on every path so a reused row never keeps a stale
            // tint.
            if (!playerDataModel.isSelectable!!){
                holder.setBackgroundColor(R.id.lnrRaw,ContextCompat.getColor(mContext, R.color.color_e7e8ea))
            }
        }

        // A null or empty photo falls back to the default drawable, and one of the two is always
        // applied, replacing the image left from a reused row.
        if (!playerDataModel.photo.isNullOrEmpty()) {
            val imgPlayerProfile = holder.getView<CircleImageView>(R.id.imgPlayerProfile)

            Utils.setImageFromUrl(mContext, playerDataModel.photo, imgPlayerProfile, true,
                    true, -1, false, null, "m", "fantasy_player_profile/")
        } else {
            holder.setImageResource(R.id.imgPlayerProfile, R.drawable.profile_default)

        }
    }
}
