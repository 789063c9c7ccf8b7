/*
 * Binds player statistics rows showing name, team with role, points, selection share and photo.
 * Rows for players in the user's own team get a highlighted background. The adapter only reads its
 * list items while binding.
 */
package com.norvirex.heroeseleven.adapter

import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvirex.android.view.CircleImageView
import com.norvirex.heroeseleven.R
import com.norvirex.heroeseleven.model.PlayerDataModel
import com.norvirex.heroeseleven.util.Utils

class PlayerStatsAdapterKt(layoutResId: Int, data: ArrayList<PlayerDataModel>) : BaseQuickAdapter<PlayerDataModel, BaseViewHolder>(layoutResId, data) {

    var captainIndex = -1
    var viseCaptainIndex = -1
    override fun convert(holder: BaseViewHolder, playerDataModel: PlayerDataModel) {

        holder.setText(R.id.tvPlayerName, playerDataModel.playerName)
        // String concatenation turns a null team name or role into the text "null" instead of
        // failing.
        holder.setText(R.id.tvTypeRole, playerDataModel.teamName+" - "+playerDataModel.role)
        holder.setText(R.id.tvPoints, playerDataModel.points.toString())
        holder.setText(R.id.tvSelectedBy, playerDataModel.selectedBy.toString())
        if (!playerDataModel.photo.isNullOrEmpty()) {
            val imgPlayerProfile = holder.getView<CircleImageView>(R.id.imgPlayerProfile)
            Utils.setImageFromUrl(mContext, playerDataModel.photo, imgPlayerProfile, true, true, -1, false, null, "m", "fantasy_player_profile/")
        } else {
            holder.setImageResource(R.id.imgPlayerProfile, R.drawable.profile_default)
        }
        // Set on every bind: isMyTeamPlayer 1 picks the orange tint, and any other value,
        // including null, picks light grey, so reused rows do not keep the wrong colour.
        holder.setBackgroundColor(R.id.lnrRaw, ContextCompat.getColor(mContext, if(playerDataModel.isMyTeamPlayer==1)R.color.color_f99f0d_op_5 else R.color.color_f2f2f2))

    }
}
