/*
 * Binds one fantasy team card. It fills both team logos and player counts, captain and
 * vice-captain names and photos, role counts and the team name, using default images for empty
 * photo URLs. The matchType given at construction then picks one of three layouts. "2" shows the
 * edit, copy and share actions. "1", "3" and "4" show points read-only. "teamSelection" shows a
 * checkbox and a joined badge. Views registered with addOnClickListener report their clicks
 * through the adapter's item child click listener, which the caller sets. Any other matchType
 * leaves the layout-specific views as they are.
 */
package com.norvirex.heroeseleven.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvirex.android.view.CircleImageView
import com.norvirex.heroeseleven.R
import com.norvirex.heroeseleven.model.TeamData
import com.norvirex.heroeseleven.util.Utils

class MyTeamsAdapterKt(layoutResId: Int, data: ArrayList<TeamData>, val matchType: String) :
        BaseQuickAdapter<TeamData, BaseViewHolder>(layoutResId, data) {
    override fun convert(holder: BaseViewHolder, teamData: TeamData) {
        if (!teamData.teamALogo.isNullOrEmpty()) {
            val imgTeamA = holder.getView<CircleImageView>(R.id.imgTeamA)
            Utils.setImageFromUrl(mContext, teamData.teamALogo, imgTeamA, true, true, -1, false, null, "m", "fantasy_team_logo/")

        } else {
            holder.setImageResource(R.id.imgTeamA, R.drawable.profile_default)
        }

        if (!teamData.teamBLogo.isNullOrEmpty()) {
            val imgTeamB = holder.getView<CircleImageView>(R.id.imgTeamB)
            Utils.setImageFromUrl(mContext, teamData.teamBLogo, imgTeamB, true, true, -1, false, null, "m", "fantasy_team_logo/")

        } else {
            holder.setImageResource(R.id.imgTeamB, R.drawable.profile_default)
        }
        holder.setText(R.id.tvTeamAPlayerCount, teamData.teamAPlayerTotal.toString())
        holder.setText(R.id.tvTeamBPlayerCount, teamData.teamBPlayerTotal.toString())

        holder.setText(R.id.tvCaptainName, teamData.captainName)
        if (!teamData.captainPhoto.isNullOrEmpty()) {
            val imgCaptain = holder.getView<CircleImageView>(R.id.imgCaptain)
            Utils.setImageFromUrl(mContext, teamData.captainPhoto, imgCaptain, true, true, -1, false, null, "m", "fantasy_team_logo/")

        } else {
            holder.setImageResource(R.id.imgCaptain, R.drawable.profile_default)
        }

        holder.setText(R.id.tvViceCaptainName, teamData.viceCaptainName)
        if (!teamData.viceCaptainPhoto.isNullOrEmpty()) {
            val imgViseCaptain = holder.getView<CircleImageView>(R.id.imgViseCaptain)
            Utils.setImageFromUrl(mContext, teamData.viceCaptainPhoto, imgViseCaptain, true, true, -1, false, null, "m", "fantasy_team_logo/")

        } else {
            holder.setImageResource(R.id.imgViseCaptain, R.drawable.profile_default)
        }

        // The four role counts fill the wk_bat_ar_bowl format as strings, e.g. 1, 4, 2 and 4 in
        // that order.
        holder.setText(R.id.tvRoleWisePlayerCount, mContext.getString(R.string.wk_bat_ar_bowl, teamData.wk.toString(), teamData.bat.toString(), teamData.ar.toString(), teamData.bowl.toString()))
        holder.setText(R.id.tvTeamName, teamData.teamName)
        when(matchType){
            "2"->{
                // This is the editable layout: action row and per-team counts shown, name edit
                // field and checkbox hidden.
                holder.setGone(R.id.lnrOptions, true)
                holder.setGone(R.id.edtTeamName, false)
                holder.setGone(R.id.lnrTeamPlayerCount, true)
                holder.addOnClickListener(R.id.lnrEdit)
                holder.addOnClickListener(R.id.lnrCopy)
                holder.addOnClickListener(R.id.lnrShare)
                holder.setGone(R.id.imgIsChecked, false)
            }

            "1","3","4"->{
                // This is the read-only layout: actions, name edit field and checkbox hidden;
                // per-team counts and total points shown.
                holder.setGone(R.id.lnrOptions, false)
                holder.setGone(R.id.edtTeamName, true)
                holder.setGone(R.id.lnrTeamPlayerCount, false)
                holder.setText(R.id.tvPoints, teamData.totalPoints.toString())
                holder.setGone(R.id.imgIsChecked, false)
            }

            // Picking teams: teams that already joined this contest cannot be selected again
            "teamSelection"->{
                holder.setGone(R.id.lnrOptions, false)
                holder.setGone(R.id.edtTeamName, false)
                holder.setGone(R.id.lnrTeamPlayerCount, true)
                holder.setGone(R.id.imgIsChecked, true)
                holder.addOnClickListener(R.id.imgIsChecked)
                holder.addOnClickListener(R.id.cardView)
                // The checkbox is enabled only when the flag is 0 and the joined badge is shown
                // only when it is 1, so any other value gives a disabled box with no badge.
                holder.setEnabled(R.id.imgIsChecked, teamData.isTeamAlreadyJoinThisContest == 0)
                holder.setGone(R.id.imgJoined, teamData.isTeamAlreadyJoinThisContest == 1)
                // isSelected must be non-null in this mode, or the !! throws a
                // NullPointerException.
                if(teamData.isSelected!!)
                    holder.setImageResource(R.id.imgIsChecked, R.drawable.ic_checked)
                else
                    holder.setImageResource(R.id.imgIsChecked, R.drawable.ic_unchecked)

                // This must run after the checked or unchecked choice so that a joined team always
                // ends with the selected icon, whatever isSelected holds.
                if(teamData.isTeamAlreadyJoinThisContest == 1)
                    holder.setImageResource(R.id.imgIsChecked, R.drawable.ic_selected)
            }
        }
    }

}
