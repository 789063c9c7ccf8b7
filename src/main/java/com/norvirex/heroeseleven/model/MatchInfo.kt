/*
 * Describes one match between two teams, with tournament, start time, type, status, team and
 * contest values and a lineup flag, filled from JSON by Gson and sent between Android components
 * as a Parcelable. Both Parcel paths handle all seventeen fields through writeValue and readValue
 * in one shared order. That order differs from declaration order, putting teamAId third, ahead of
 * tournamentName. Fields absent from the JSON keep their initializers.
 */
package com.norvirex.heroeseleven.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class MatchInfo : Parcelable {

    @SerializedName("match_id")
    @Expose
    var matchId: Int? = 0

    @SerializedName("tournament_id")
    @Expose
    var tournamentId: Int? = 0

    /**
     * These defaults remain whenever the JSON omits the key or the no-argument constructor is used
     * and the field is not set afterwards.
     */
    @SerializedName("tournament_name")
    @Expose
    var tournamentName: String? = "RCB"

    @SerializedName("team_a_id")
    @Expose
    var teamAId: Int? = 0

    @SerializedName("team_a_name")
    @Expose
    var teamAName: String? = "RCB"

    @SerializedName("team_a_short_name")
    @Expose
    var teamAShortName: String? = "RCB"

    @SerializedName("team_a_logo")
    @Expose
    var teamALogo: String? = ""

    @SerializedName("team_b_id")
    @Expose
    var teamBId: Int? = 0

    @SerializedName("team_b_name")
    @Expose
    var teamBName: String? = "CSK"

    @SerializedName("team_b_short_name")
    @Expose
    var teamBShortName: String? = "CSK"

    @SerializedName("team_b_logo")
    @Expose
    var teamBLogo: String? = ""

    /**
     * Gson fills this from either "start_datetime" or "match_date_time", so responses using either
     * key land here as a raw string.
     */
    @SerializedName("start_datetime", alternate = ["match_date_time"])
    @Expose
    var startDatetime: String? = ""

    @SerializedName("type")
    @Expose
    var matchType: String? = ""

    @SerializedName("status")
    @Expose
    var status: String? = ""

    /**
     * Kept as a string with "0" as default, so any arithmetic on it needs parsing first; the same
     * holds for contest.
     */
    @SerializedName("teams")
    @Expose
    var teams: String? = "0"

    @SerializedName("contest")
    @Expose
    var contest: String? = "0"

    /**
     * An Int from JSON rather than a Boolean, defaulting to 0.
     */
    @SerializedName("is_lineup_announce")
    @Expose
    var isLineupAnnounce: Int? = 0

    constructor() {

    }

    protected constructor(`in`: Parcel) {
        // Reads in exactly the order writeToParcel writes, including teamAId third before
        // tournamentName; a mismatch would cast a value of the wrong type and fail.
        this.matchId = `in`.readValue(Int::class.java.classLoader) as Int?
        this.tournamentId = `in`.readValue(Int::class.java.classLoader) as Int?
        this.teamAId = `in`.readValue(Int::class.java.classLoader) as Int?
        this.tournamentName = `in`.readValue(String::class.java.classLoader) as String?
        this.teamAName = `in`.readValue(String::class.java.classLoader) as String?
        this.teamAShortName = `in`.readValue(String::class.java.classLoader) as String?
        this.teamALogo = `in`.readValue(String::class.java.classLoader) as String?
        this.teamBId = `in`.readValue(Int::class.java.classLoader) as Int?
        this.teamBName = `in`.readValue(String::class.java.classLoader) as String?
        this.teamBShortName = `in`.readValue(String::class.java.classLoader) as String?
        this.teamBLogo = `in`.readValue(String::class.java.classLoader) as String?
        this.startDatetime = `in`.readValue(String::class.java.classLoader) as String?
        this.matchType = `in`.readValue(String::class.java.classLoader) as String?
        this.status = `in`.readValue(String::class.java.classLoader) as String?
        this.teams = `in`.readValue(String::class.java.classLoader) as String?
        this.contest = `in`.readValue(String::class.java.classLoader) as String?
        this.isLineupAnnounce = `in`.readValue(Int::class.java.classLoader) as Int?
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeValue(matchId)
        dest.writeValue(tournamentId)
        dest.writeValue(teamAId)
        dest.writeValue(tournamentName)
        dest.writeValue(teamAName)
        dest.writeValue(teamAShortName)
        dest.writeValue(teamALogo)
        dest.writeValue(teamBId)
        dest.writeValue(teamBName)
        dest.writeValue(teamBShortName)
        dest.writeValue(teamBLogo)
        dest.writeValue(startDatetime)
        dest.writeValue(matchType)
        dest.writeValue(status)
        dest.writeValue(teams)
        dest.writeValue(contest)
        // Last value in the stream; a new field must be appended here and at the same position in
        // the Parcel constructor.
        dest.writeValue(isLineupAnnounce)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR because Android locates a Parcelable's creator through a static field of that
     * name.
     */
    companion object CREATOR : Parcelable.Creator<MatchInfo> {
        override fun createFromParcel(parcel: Parcel): MatchInfo {
            return MatchInfo(parcel)
        }

        override fun newArray(size: Int): Array<MatchInfo?> {
            return arrayOfNulls(size)
        }
    }
}
