/*
 * Binds a list of players so the user can choose one captain and one vice-captain. Each choice is
 * held as a row position in captainIndex or viseCaptainIndex, and -1 means nothing is chosen. Taps
 * on tvCaptain and tvViseCaptain are registered as child clicks, so the click handler is expected
 * to call onCaptainSelect or onViseCaptainSelect. Those methods update the indexes and rebind
 * every row, and convert then writes the role flags onto each item and restyles both buttons. One
 * player cannot hold both roles.
 */
package com.norvirex.heroeseleven.adapter

import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvirex.android.view.CircleImageView
import com.norvirex.heroeseleven.R
import com.norvirex.heroeseleven.model.PlayerDataModel
import com.norvirex.heroeseleven.util.Utils

class CaptainVcSelectionAdapterKt(layoutResId: Int, data: ArrayList<PlayerDataModel>) :
    BaseQuickAdapter<PlayerDataModel, BaseViewHolder>(layoutResId, data) {

    /**
     * Position of the captain row, or -1 for none; any value above -1 is used as an index into
     * data, so it must stay within range.
     */
    var captainIndex = -1
    var viseCaptainIndex = -1
    override fun convert(helper: BaseViewHolder, item: PlayerDataModel) {
        helper?.setText(R.id.tvStudentName, item.playerName)
        helper?.setText(R.id.tvDesc, item.teamName)
        helper?.setText(R.id.tvPoints, item.points.toString())
        helper?.addOnClickListener(R.id.tvCaptain)
        helper?.addOnClickListener(R.id.tvViseCaptain)

        // The captain and viceCaptain flags on each item are rewritten on every bind; the row that
        // loses a role is also cleared on selection, as it may be off screen and not rebound.
        if (helper.adapterPosition == captainIndex) {
            item.isCaptain = 1
            helper?.setText(R.id.tvCaptain, mContext.getString(R.string.two_x))
            helper?.setTextColor(
                R.id.tvCaptain,
                ContextCompat.getColor(mContext, R.color.white)
            )
            helper?.setBackgroundRes(R.id.tvCaptain, R.drawable.filled_14b393_30_dp_padding)
        } else {
            item.isCaptain = 0
            helper?.setText(R.id.tvCaptain, mContext.getString(R.string.c))
            helper?.setTextColor(
                R.id.tvCaptain,
                ContextCompat.getColor(mContext, R.color.color_2a373f)
            )
            helper?.setBackgroundRes(R.id.tvCaptain, R.drawable.border_background_72797f_border_no_padding)
        }

        // Same pattern as the captain block: the button shows the one_x text and filled background
        // only on the selected row, and every other row gets the plain vc style and isViceCaptain
        // 0.
        if (helper.adapterPosition == viseCaptainIndex) {
            item.isViceCaptain = 1
            helper?.setText(R.id.tvViseCaptain, mContext.getString(R.string.one_x))
            helper?.setTextColor(
                R.id.tvViseCaptain,
                ContextCompat.getColor(mContext, R.color.white)
            )
            helper?.setBackgroundRes(R.id.tvViseCaptain, R.drawable.filled_14b393_30_dp_padding)
        } else {
            item.isViceCaptain = 0
            helper?.setText(R.id.tvViseCaptain, mContext.getString(R.string.vc))
            helper?.setTextColor(
                R.id.tvViseCaptain,
                ContextCompat.getColor(mContext, R.color.color_2a373f)
            )
            helper?.setBackgroundRes(
                R.id.tvViseCaptain,
                R.drawable.border_background_72797f_border_no_padding
            )
        }
        // The image is set on both branches, so a recycled row never keeps the previous player's
        // photo.
        if (!item.photo.isNullOrEmpty()) {
            val img = helper?.getView<CircleImageView>(R.id.imgUser)
            Utils.setImageFromUrl(
                mContext,
                item.photo, img, true, true, -1, false, null, "m", "fantasy_player_profile/"
            )
        } else {
            helper.setImageResource(R.id.imgUser, R.drawable.profile_default)
        }
    }


    fun onCaptainSelect(position: Int) {
        // The previous captain's flag is cleared on the item itself, because its row may be off
        // screen and not rebound; when the index is -1 nothing is cleared.
        if (captainIndex > -1) data[captainIndex].isCaptain = 0
        captainIndex = position
        // Giving the captain role to the vice-captain's row drops the vice-captain. For example,
        // with captain 3 and vice-captain 5, onCaptainSelect(5) leaves captainIndex 5 and
        // viseCaptainIndex -1.
        if (captainIndex == viseCaptainIndex) {
            viseCaptainIndex = -1
        }
        // Every row is rebound, so both the old and the new captain buttons are restyled.
        notifyDataSetChanged()

    }

    /**
     * Mirror of onCaptainSelect: giving the vice-captain role to the captain's row resets
     * captainIndex to -1.
     */
    fun onViseCaptainSelect(position: Int) {
        if (viseCaptainIndex > -1) data[viseCaptainIndex].isViceCaptain = 0
        viseCaptainIndex = position
        if (captainIndex == viseCaptainIndex) {
            captainIndex = -1
        }
        notifyDataSetChanged()
    }
}
