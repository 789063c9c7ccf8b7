/*
 * Binds a compact player card for a preview layout, resizing each item from the screen width on
 * every bind. Each card shows the name, a captain or vice-captain badge, a value line and a photo.
 * The matchType passed at construction decides whether that value line shows credits or points.
 */
package com.norvirex.heroeseleven.adapter

import android.view.ViewGroup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvirex.android.view.CircleImageView
import com.norvirex.heroeseleven.R
import com.norvirex.heroeseleven.model.PlayerDataModel
import com.norvirex.heroeseleven.util.Utils

class PlayerPreviewAdapterKt(layoutResId: Int, data: ArrayList<PlayerDataModel>, val matchType: String) : BaseQuickAdapter<PlayerDataModel, BaseViewHolder>(layoutResId, data) {
    override fun convert(holder: BaseViewHolder, playerDataModel: PlayerDataModel) {
        val displayMetrics = mContext.resources.displayMetrics
        val lp: ViewGroup.MarginLayoutParams = holder.itemView.layoutParams as ViewGroup.MarginLayoutParams

        // Each item takes a quarter of the screen width, minus its horizontal margins
        val width = displayMetrics.widthPixels * 25/100 - lp.leftMargin - lp.rightMargin

        lp.width = width

        // Assigning the params back makes the view pick up the new width.
        holder.itemView.layoutParams = lp


        holder.setText(R.id.tvPlayerName, playerDataModel.playerName)
        // Captain wins if both flags are 1; with neither flag the badge text is empty and the
        // visibility call below hides it.
        holder.setText(R.id.tvTypeRole, if (playerDataModel.isCaptain == 1) "C" else if (playerDataModel.isViceCaptain == 1) "VC" else "")
        // Only the exact string "2" switches to credits with an " Cr" suffix; any other value,
        // including an empty one, shows points with " Pts".
        holder.setText(R.id.tvPoints, if (matchType == "2") playerDataModel.credits.toString()+" Cr" else playerDataModel.points.toString()+" Pts")
        holder.setVisible(R.id.tvTypeRole, playerDataModel.isCaptain == 1 || playerDataModel.isViceCaptain == 1)
        if (!playerDataModel.photo.isNullOrEmpty()) {
            val imgPlayerProfile = holder.getView<CircleImageView>(R.id.imgPlayerProfile)
            Utils.setImageFromUrl(mContext, playerDataModel.photo, imgPlayerProfile, true, true, -1, false, null, "m", "fantasy_player_profile/")
        } else {
            holder.setImageResource(R.id.imgPlayerProfile, R.drawable.profile_default)

        }

    }
}
