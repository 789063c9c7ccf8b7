/*
 * Binds one match summary row: the tournament name, both teams' names and logos, a team and
 * contest count, and a header. The header's look is chosen by the row's own matchType. For "2" the
 * header runs a countdown to the match start time. For "1", "3" and "4" it shows a fixed live,
 * completed or in-review label over a different background. The lineup tag and the count line are
 * shown or removed per item from the match data.
 */
package com.norvirex.heroeseleven.adapter

import cn.iwgang.countdownview.CountdownView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvirex.android.view.CircleImageView
import com.norvirex.heroeseleven.R
import com.norvirex.heroeseleven.model.MatchInfo
import com.norvirex.heroeseleven.util.getDynamicShow
import com.norvirex.heroeseleven.util.Utils
import com.orhanobut.logger.Logger

class MatchListAdapterKt(layoutResId: Int, data: ArrayList<MatchInfo>, val matchType: String) :
        BaseQuickAdapter<MatchInfo, BaseViewHolder>(layoutResId, data) {
    override fun convert(holder: BaseViewHolder, matchInfo: MatchInfo) {
        holder.setText(R.id.tvTournamentName, matchInfo.tournamentName)
        holder.setText(R.id.tvTeamShortNameA, matchInfo.teamAShortName)
        holder.setText(R.id.tvTeamNameA, matchInfo.teamAName)
        holder.setText(R.id.tvTeamShortNameB, matchInfo.teamBShortName)
        holder.setText(R.id.tvTeamNameB, matchInfo.teamBName)
        // The lineup tag appears only for an upcoming ("2") match whose isLineupAnnounce is
        // exactly 1; a null flag counts as not announced.
        var showLineUpStatus = matchInfo.matchType?.toLowerCase() == "2" && matchInfo.isLineupAnnounce != null && matchInfo.isLineupAnnounce!! == 1
        // With this adapter's setGone, true makes the view visible and false makes it gone.
        holder.setGone(R.id.tvLineUp, showLineUpStatus)
        // Marks this holder so RecyclerView does not reuse it for another position.
        holder.setIsRecyclable(false)
        if (!matchInfo.teamALogo.isNullOrEmpty()) {
            val imgTeamA = holder.getView<CircleImageView>(R.id.imgTeamA)
            Utils.setImageFromUrl(mContext, matchInfo.teamALogo, imgTeamA, true, true, -1, false, null, "m", "fantasy_team_logo/")

        } else {
            holder.setImageResource(R.id.imgTeamA, R.drawable.profile_default)
        }

        if (!matchInfo.teamBLogo.isNullOrEmpty()) {
            val imgTeamB = holder.getView<CircleImageView>(R.id.imgTeamB)
            Utils.setImageFromUrl(mContext, matchInfo.teamBLogo, imgTeamB, true, true, -1, false, null, "m", "fantasy_team_logo/")

        } else {
            holder.setImageResource(R.id.imgTeamB, R.drawable.profile_default)
        }

        // Null or non-numeric counts become 0, and the line shows when either count is above 0.
        // For example, teams "0" and contest "3" give true.
        var hasTeamContest = !(matchInfo.teams?.toIntOrNull() ?: 0 <= 0 && (matchInfo.contest?.toIntOrNull() ?: 0) <= 0)

        holder.setGone(R.id.tvTeamContestCount, hasTeamContest)
        // The text is set from the raw strings even when the line is hidden.
        holder.setText(R.id.tvTeamContestCount, mContext.getString(R.string.teams_contest_count, matchInfo.teams, matchInfo.contest))

        // A null or unlisted matchType changes none of the header views.
        when(matchInfo.matchType?.toLowerCase()){
            "1"->{
                holder.setGone(R.id.dynamicCountDownView, false)
                holder.setGone(R.id.tvLive, true)
                holder.setText(R.id.tvLive, mContext.getString(R.string.live))
                holder.setBackgroundRes(R.id.lnrHeader, R.drawable.top_round_corner_color_primary)
            }

            // Count down to the match start time
            "2"->{
                holder.setGone(R.id.dynamicCountDownView, true)
                holder.setGone(R.id.tvLive, false)
                val dynamicCountDownView = holder.getView<CountdownView>(R.id.dynamicCountDownView)
                // This is the milliseconds left until startDatetime, parsed with the given
                // pattern. A start 90 minutes ahead gives about 5,400,000.
                var duration = Utils.getDateMilisecFromString(matchInfo.startDatetime, "yyyy-MM-dd'T'HH:mm:ss")-System.currentTimeMillis()
                Logger.d("duration --- "+duration)
                dynamicCountDownView.dynamicShow(mContext.getDynamicShow(duration))
                // The remaining time is recomputed here rather than reusing duration, so it is
                // measured a moment later.
                dynamicCountDownView.start(Utils.getDateMilisecFromString(matchInfo.startDatetime, "yyyy-MM-dd'T'HH:mm:ss")-System.currentTimeMillis())
                holder.setBackgroundRes(R.id.lnrHeader, R.drawable.top_round_corner_14b393)
            }

            "3"->{
                holder.setGone(R.id.dynamicCountDownView, false)
                holder.setGone(R.id.tvLive, true)
                holder.setText(R.id.tvLive, mContext.getString(R.string.completed))
                holder.setBackgroundRes(R.id.lnrHeader, R.drawable.top_round_corner_2a373f)
            }

            "4"->{
                holder.setGone(R.id.dynamicCountDownView, false)
                holder.setGone(R.id.tvLive, true)
                holder.setText(R.id.tvLive, mContext.getString(R.string.in_review))
                holder.setBackgroundRes(R.id.lnrHeader, R.drawable.top_round_corner_2a373f)
            }
        }


    }
}
