/*
 * Holds one innings of a match. It is built either from a JSON object plus a team name, or by
 * reading back a Parcel. The JSON constructor fills the scoring fields and, when a summary object
 * is present, the three summary strings. teamA, teamB and currentInning are never set there and
 * stay null or 0 until their setters run or a parcel supplies them. writeToParcel and the Parcel
 * constructor move all twenty-two fields in one fixed order, and CREATOR lets Android rebuild
 * instances from that stream.
 */
package com.norvirex.heroeseleven.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class MatchInning implements Parcelable {

    private int teamId;
    private int inning;
    private int isAllOut;
    private String startTime;
    private String endTime;
    private int isDeclare;
    private int isForfeited;
    private int isFollowon;
    private int totalRun;
    private int totalWicket;
    private int totalExtra;
    private String overPlayed;
    private int penaltyRun;
    private int leadBy;
    private int trailBy;
    private String scoreSummary;
    private String overSummary;
    private String runRateSummary;

    /**
     * Of these four fields, only teamName comes from the JSON constructor, and it comes from the
     * caller's argument rather than from the JSON itself; the other three are filled only through
     * setters or a parcel.
     */
    private String teamName;
    private String teamA;
    private String teamB;
    private int currentInning;

    /**
     * Failures are swallowed. Any JSONException stops filling at the failing key and still returns
     * an object, so callers cannot tell a partial inning from a complete one.
     */
    public MatchInning(JSONObject jsonObject, String teamName){

        try {
            // team_id is the only required top-level key, read with getInt. If it is missing or
            // not numeric, the catch is reached before anything else is set, so every field,
            // including teamName, keeps its default of 0 or null.
            setTeamId(jsonObject.getInt("team_id"));
            // The opt readers never throw: a missing number becomes 0 and a missing string becomes
            // "". For example, an object without lead_by gives getLeadBy() == 0, not null.
            setInning(jsonObject.optInt("inning"));
            setStartTime(jsonObject.optString("inning_start_time"));
            setEndTime(jsonObject.optString("inning_end_time"));
            setIsDeclare(jsonObject.optInt("is_declare"));
            setIsForfeited(jsonObject.optInt("is_forfeited"));
            setIsFollowon(jsonObject.optInt("is_followon"));
            setTotalRun(jsonObject.optInt("total_run"));
            setTotalWicket(jsonObject.optInt("total_wicket"));
            setTotalExtra(jsonObject.optInt("total_extra"));
            setOverPlayed(jsonObject.optString("overs_played"));
            setPenaltyRun(jsonObject.optInt("penalty_run"));
            setLeadBy(jsonObject.optInt("lead_by"));
            setTrailBy(jsonObject.optInt("trail_by"));
            setIsAllOut(jsonObject.optInt("is_allout"));

            JSONObject summaryJson = jsonObject.optJSONObject("summary");
            // teamName is set only after team_id has parsed, so a bad team_id also leaves the name
            // null.
            setTeamName(teamName);

            // A missing summary object is allowed and leaves all three summary strings null.
            if (summaryJson != null) {
                // Inside summary each key is required. If score is present but over is missing,
                // scoreSummary is set while overSummary and runRateSummary stay null, because the
                // exception skips the remaining lines.
                setScoreSummary(summaryJson.getString("score"));
                setOverSummary(summaryJson.getString("over"));
                setRunRateSummary(summaryJson.getString("rr"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }



    }

    public int getTeamId() {
        return teamId;
    }

    public void setTeamId(int teamId) {
        this.teamId = teamId;
    }

    public int getInning() {
        return inning;
    }

    public void setInning(int inning) {
        this.inning = inning;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public int getIsDeclare() {
        return isDeclare;
    }

    public void setIsDeclare(int isDeclare) {
        this.isDeclare = isDeclare;
    }

    public int getIsForfeited() {
        return isForfeited;
    }

    public void setIsForfeited(int isForfeited) {
        this.isForfeited = isForfeited;
    }

    public int getIsFollowon() {
        return isFollowon;
    }

    public void setIsFollowon(int isFollowon) {
        this.isFollowon = isFollowon;
    }

    public int getTotalRun() {
        return totalRun;
    }

    public void setTotalRun(int totalRun) {
        this.totalRun = totalRun;
    }

    public int getTotalWicket() {
        return totalWicket;
    }

    public void setTotalWicket(int totalWicket) {
        this.totalWicket = totalWicket;
    }

    public int getTotalExtra() {
        return totalExtra;
    }

    public void setTotalExtra(int totalExtra) {
        this.totalExtra = totalExtra;
    }

    public String getOverPlayed() {
        return overPlayed;
    }

    public void setOverPlayed(String overPlayed) {
        this.overPlayed = overPlayed;
    }

    public int getPenaltyRun() {
        return penaltyRun;
    }

    public void setPenaltyRun(int penaltyRun) {
        this.penaltyRun = penaltyRun;
    }

    public int getLeadBy() {
        return leadBy;
    }

    public void setLeadBy(int leadBy) {
        this.leadBy = leadBy;
    }

    public int getTrailBy() {
        return trailBy;
    }

    public void setTrailBy(int trailBy) {
        this.trailBy = trailBy;
    }

    public String getScoreSummary() {
        return scoreSummary;
    }

    public void setScoreSummary(String scoreSummary) {
        this.scoreSummary = scoreSummary;
    }

    public String getOverSummary() {
        return overSummary;
    }

    public void setOverSummary(String overSummary) {
        this.overSummary = overSummary;
    }

    public String getRunRateSummary() {
        return runRateSummary;
    }

    public void setRunRateSummary(String runRateSummary) {
        this.runRateSummary = runRateSummary;
    }

    /**
     * Reads must follow exactly the order and types written by writeToParcel. A field added to one
     * side without the other shifts every later read.
     */
    protected MatchInning(Parcel in) {
        teamId = in.readInt();
        inning = in.readInt();
        startTime = in.readString();
        endTime = in.readString();
        isDeclare = in.readInt();
        isForfeited = in.readInt();
        isFollowon = in.readInt();
        totalRun = in.readInt();
        totalWicket = in.readInt();
        totalExtra = in.readInt();
        overPlayed = in.readString();
        penaltyRun = in.readInt();
        leadBy = in.readInt();
        trailBy = in.readInt();
        scoreSummary = in.readString();
        overSummary = in.readString();
        runRateSummary = in.readString();
        teamName = in.readString();
        teamA = in.readString();
        teamB = in.readString();
        currentInning = in.readInt();
        // isAllOut is read last to match its position at the end of writeToParcel, even though it
        // is declared near the top of the class.
        isAllOut = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(teamId);
        dest.writeInt(inning);
        dest.writeString(startTime);
        dest.writeString(endTime);
        dest.writeInt(isDeclare);
        dest.writeInt(isForfeited);
        dest.writeInt(isFollowon);
        dest.writeInt(totalRun);
        dest.writeInt(totalWicket);
        dest.writeInt(totalExtra);
        dest.writeString(overPlayed);
        dest.writeInt(penaltyRun);
        dest.writeInt(leadBy);
        dest.writeInt(trailBy);
        dest.writeString(scoreSummary);
        dest.writeString(overSummary);
        dest.writeString(runRateSummary);
        dest.writeString(teamName);
        dest.writeString(teamA);
        dest.writeString(teamB);
        dest.writeInt(currentInning);
        dest.writeInt(isAllOut);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    /**
     * Android calls this to rebuild MatchInning objects and arrays when they are unparcelled, for
     * example from an Intent or Bundle.
     */
    public static final Creator<MatchInning> CREATOR = new Creator<MatchInning>() {
        @Override
        public MatchInning createFromParcel(Parcel in) {
            return new MatchInning(in);
        }

        @Override
        public MatchInning[] newArray(int size) {
            return new MatchInning[size];
        }
    };

    public String getTeamA() {
        return teamA;
    }

    public void setTeamA(String teamA) {
        this.teamA = teamA;
    }

    public String getTeamB() {
        return teamB;
    }

    public void setTeamB(String teamB) {
        this.teamB = teamB;
    }

    public int getCurrentInning() {
        return currentInning;
    }

    public void setCurrentInning(int currentInning) {
        this.currentInning = currentInning;
    }

    public int getIsAllOut() {
        return isAllOut;
    }

    public void setIsAllOut(int isAllOut) {
        this.isAllOut = isAllOut;
    }

    public String getTeamName() {
        return teamName;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }
}
