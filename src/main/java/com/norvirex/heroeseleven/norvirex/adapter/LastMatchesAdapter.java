/*
 * Binds LastMatch records into rows of a match list, laid out for a bowler or a non-bowler as
 * chosen at construction. Each row shows the fixture with one team name coloured, a serial number,
 * an optional date, and spell or score lines joined by newlines. An overs value of "-1" is shown
 * as "T", and that row's economy cell also gets a click listener. The overs cell always gets one.
 */
package com.norvirex.heroeseleven.norvirex.adapter;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.norvirex.android.view.TextView;
import com.norvirex.heroeseleven.R;
import com.norvirex.heroeseleven.model.LastMatch;
import com.norvirex.heroeseleven.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class LastMatchesAdapter extends BaseQuickAdapter<LastMatch, BaseViewHolder> {
    private List<LastMatch> lastMatches;

    boolean isBowler = false;
    /**
     * Passed to setGone, so true shows the date and false hides it.
     */
    public boolean isDateRequired = true;
    /**
     * When a header takes adapter position 0, the position itself is the serial number. Without
     * one, 1 is added, so the first data row shows "1" either way.
     */
    public boolean hasHeaderView = false;

    public LastMatchesAdapter(int layoutResId, List<LastMatch> lastMatches, boolean isBowler) {
        super(layoutResId, lastMatches);
        this.lastMatches = lastMatches;

        this.isBowler = isBowler;
    }

    @Override
    protected void convert(BaseViewHolder helper, LastMatch item) {

        TextView tvMatch = helper.getView(R.id.tvMatch);
        SpannableStringBuilder builder = new SpannableStringBuilder();

        // Compared case-insensitively with team A. Any other value colours team B, even one that
        // matches neither team; for player team "lions" in "Lions vs Tigers", Lions is coloured.
        if (item.getPlayerTeamName().equalsIgnoreCase(item.getTeamAName())) {
            builder.clear();
            SpannableString teamA = new SpannableString(item.getTeamAName());
            teamA.setSpan(new ForegroundColorSpan(Color.parseColor("#14b393")), 0, item.getTeamAName().length(), 0);
            builder.append(teamA);
            builder.append(" vs " + item.getTeamBName());
            tvMatch.setText(builder, android.widget.TextView.BufferType.SPANNABLE);
        } else {
            builder.clear();
            SpannableString teamBName = new SpannableString(item.getTeamBName());
            teamBName.setSpan(new ForegroundColorSpan(Color.parseColor("#14b393")), 0, item.getTeamBName().length(), 0);

            builder.append(item.getTeamAName() + " vs ");
            builder.append(teamBName);
            tvMatch.setText(builder, android.widget.TextView.BufferType.SPANNABLE);
        }

        helper.setGone(R.id.tvDate, isDateRequired);

        helper.setText(R.id.tvSrNo, hasHeaderView ? helper.getAdapterPosition() + "" : (helper.getAdapterPosition() + 1) + "");
        // Converts the match time from the "yyyy-MM-dd'T'HH:mm:ss" pattern to "dd/MM/yy".
        helper.setText(R.id.tvDate, Utils.changeDateformate(item.getMatchDateTime(), "yyyy-MM-dd'T'HH:mm:ss", "dd/MM/yy"));

        String overs = "";

        TextView tvPlayerOvers = helper.getView(R.id.tvOvers);
        helper.addOnClickListener(R.id.tvOvers);

        // Example: overs "4" is shown as "4", while "-1" becomes "T".
        if (item.getOvers().equalsIgnoreCase("-1")) {
            helper.addOnClickListener(R.id.tvEconomy);
            overs = "T";
        } else {
            overs = item.getOvers() + "";
        }


        // For a bowler, the economy cell shows the overs text, the overs cell shows the spell
        // lines, and score and out type are hidden. Otherwise the overs cell is hidden, the score
        // shows the spell lines and the out type shows the out-type lines.
        if (isBowler) {
            helper.setGone(R.id.tvOutType, false);
            helper.setGone(R.id.tvEconomy, true);
            helper.setGone(R.id.tvScore, false);

            helper.setText(R.id.tvEconomy, Utils.getUnderLineText(mContext, overs, "T"));
            helper.setText(R.id.tvOvers, getSpellData(item.getSpell()));
        } else {
            helper.setText(R.id.tvEconomy, Utils.getUnderLineText(mContext, overs, "T"));
            helper.setGone(R.id.tvOvers, false);
            helper.setGone(R.id.tvEconomy, true);
            helper.setGone(R.id.tvOutType, true);
            helper.setText(R.id.tvScore, getSpellData(item.getSpell()));
            helper.setText(R.id.tvOutType, getSpellData(item.getOutTypeList()));
        }

    }

    /**
     * Joins the lines with newlines; null or empty gives "". Example: ["3-0-20-1", "2-0-15-0"]
     * becomes two lines.
     */
    private String getSpellData(ArrayList<String> spell) {
        String data = "";
        if (spell != null && spell.size() > 0) {
            data = spell.get(0);
            for (int i = 1; i < spell.size(); i++) {
                data = data + "\n" + spell.get(i);
            }
        }

        return data;
    }
}
