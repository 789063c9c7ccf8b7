/*
 * Holds one filter option for a player profile, built from a JSON object and passed between
 * Android components as a Parcel. All values are kept as strings, and isChecked records whether
 * the user has picked the option. The Parcel constructor and writeToParcel share one field order
 * that both must keep.
 */
package com.norvirex.heroeseleven.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class FilterPlayerProfile implements Parcelable {

    private String tournamentId;
    private String teamId;
    private String matchInning;
    private String tournamentName;
    private String teamName;
    private String ballType;
    private String overs;
    private String year;
    /**
     * Selection state kept only on the client; it travels through a Parcel but is never read from
     * JSON.
     */
    private boolean isChecked;

    /**
     * Reads fixed lowercase keys with optString, so a missing key yields a default string rather
     * than an exception; isChecked is not in the JSON and starts false.
     */
    public FilterPlayerProfile(JSONObject jsonObject) {
        setTournamentId(jsonObject.optString("tournament_id"));
        setTeamId(jsonObject.optString("team_id"));
        setMatchInning(jsonObject.optString("match_inning"));
        setTournamentName(jsonObject.optString("tournament_name"));
        setTeamName(jsonObject.optString("team_name"));
        setBallType(jsonObject.optString("ball_type"));
        setOvers(jsonObject.optString("overs"));
        setYear(jsonObject.optString("year"));
    }

    /**
     * Reads the eight strings and then the check byte in the same order writeToParcel writes them.
     */
    protected FilterPlayerProfile(Parcel in) {
        tournamentId = in.readString();
        teamId = in.readString();
        matchInning = in.readString();
        tournamentName = in.readString();
        teamName = in.readString();
        ballType = in.readString();
        overs = in.readString();
        year = in.readString();
        // Any non-zero byte counts as checked, matching the 1 or 0 written below.
        isChecked = in.readByte() != 0;
    }

    public String getTournamentId() {
        return tournamentId;
    }

    public void setTournamentId(String tournamentId) {
        this.tournamentId = tournamentId;
    }

    public String getTeamId() {
        return teamId;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    public String getMatchInning() {
        return matchInning;
    }

    public void setMatchInning(String matchInning) {
        this.matchInning = matchInning;
    }

    public String getTournamentName() {
        return tournamentName;
    }

    public void setTournamentName(String tournamentName) {
        this.tournamentName = tournamentName;
    }

    public String getTeamName() {
        return teamName;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public String getBallType() {
        return ballType;
    }

    public void setBallType(String ballType) {
        this.ballType = ballType;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public String getOvers() {
        return overs;
    }

    public void setOvers(String overs) {
        this.overs = overs;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public static final Creator<FilterPlayerProfile> CREATOR = new Creator<FilterPlayerProfile>() {
        @Override
        public FilterPlayerProfile createFromParcel(Parcel in) {
            return new FilterPlayerProfile(in);
        }

        @Override
        public FilterPlayerProfile[] newArray(int size) {
            return new FilterPlayerProfile[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(tournamentId);
        parcel.writeString(teamId);
        parcel.writeString(matchInning);
        parcel.writeString(tournamentName);
        parcel.writeString(teamName);
        parcel.writeString(ballType);
        parcel.writeString(overs);
        parcel.writeString(year);
        // The flag is stored as a single byte, 1 for true and 0 for false, which the Parcel
        // constructor turns back into a boolean.
        parcel.writeByte((byte) (isChecked ? 1 : 0));
    }
}
