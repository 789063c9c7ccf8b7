/*
 * Holds a user team's summary as Gson maps it from JSON keys, and carries it between Android
 * components as a Parcelable. The Parcel constructor and writeToParcel must list fields in the
 * same order, and the companion CREATOR is how Android rebuilds an instance. Identity rests on
 * userTeamId alone: equals, hashCode and compareTo read only that field.
 */
package com.norvirex.heroeseleven.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class TeamData() : Parcelable, Comparable<TeamData> {

    @Expose
    @SerializedName("ar")
    var ar: Int? = null

    @Expose
    @SerializedName("wk")
    var wk: Int? = null

    @Expose
    @SerializedName("bowl")
    var bowl: Int? = null

    @Expose
    @SerializedName("bat")
    var bat: Int? = null

    @Expose
    @SerializedName("team_name")
    var teamName: String? = null

    @Expose
    @SerializedName("user_team_id")
    var userTeamId: Int? = null

    @Expose
    @SerializedName("team_a_short_name")
    var teamAShortName: String? = null

    @Expose
    @SerializedName("team_b_short_name")
    var teamBShortName: String? = null

    @Expose
    @SerializedName("team_a_logo")
    var teamALogo: String? = null

    @Expose
    @SerializedName("team_b_logo")
    var teamBLogo: String? = null

    @Expose
    @SerializedName("team_a_player_total")
    var teamAPlayerTotal: Int? = null

    @Expose
    @SerializedName("team_b_player_total")
    var teamBPlayerTotal: Int? = null

    @Expose
    @SerializedName("captain_name")
    var captainName: String? = null

    @Expose
    @SerializedName("captain_photo")
    var captainPhoto: String? = null

    @Expose
    @SerializedName("vice_captain_name")
    var viceCaptainName: String? = null

    @Expose
    @SerializedName("vice_captain_photo")
    var viceCaptainPhoto: String? = null

    /**
     * When Gson builds the object through the no-arg constructor, a key missing from the JSON
     * keeps this default, while an explicit JSON null replaces it with null.
     */
    @Expose
    @SerializedName("total_points")
    var totalPoints: Double? = 0.0

    @Expose
    @SerializedName("rank")
    var rank: Int? = 0

    @Expose
    @SerializedName("is_team_already_join_this_contest")
    var isTeamAlreadyJoinThisContest: Int? = 0

    @Expose
    @SerializedName("winning_amount")
    var winningAmount: String? = ""

    @Expose
    @SerializedName("is_selected")
    var isSelected: Boolean? = false


    /**
     * Reads values in the exact order writeToParcel writes them; moving a field on one side shifts
     * every later value into the wrong property or fails its cast. Nullable fields come back null
     * when they were written as null, but isSelected is a raw byte, where any non-zero value reads
     * as true.
     */
    protected constructor(`in`: Parcel) : this() {
        ar = `in`.readValue(Int::class.java.classLoader) as Int?
        wk = `in`.readValue(Int::class.java.classLoader) as Int?
        bowl = `in`.readValue(Int::class.java.classLoader) as Int?
        bat = `in`.readValue(Int::class.java.classLoader) as Int?
        teamName = `in`.readValue(String::class.java.classLoader) as String?
        userTeamId = `in`.readValue(Int::class.java.classLoader) as Int?
        teamAShortName = `in`.readValue(String::class.java.classLoader) as String?
        teamBShortName = `in`.readValue(String::class.java.classLoader) as String?
        teamALogo = `in`.readValue(String::class.java.classLoader) as String?
        teamBLogo = `in`.readValue(String::class.java.classLoader) as String?
        teamAPlayerTotal = `in`.readValue(Int::class.java.classLoader) as Int?
        teamBPlayerTotal = `in`.readValue(Int::class.java.classLoader) as Int?
        captainName = `in`.readValue(String::class.java.classLoader) as String?
        captainPhoto = `in`.readValue(String::class.java.classLoader) as String?
        viceCaptainName = `in`.readValue(String::class.java.classLoader) as String?
        viceCaptainPhoto = `in`.readValue(String::class.java.classLoader) as String?
        totalPoints = `in`.readValue(Double::class.java.classLoader) as Double?
        rank = `in`.readValue(Int::class.java.classLoader) as Int?
        isTeamAlreadyJoinThisContest = `in`.readValue(Int::class.java.classLoader) as Int?
        winningAmount = `in`.readValue(String::class.java.classLoader) as String?
        isSelected = `in`.readByte().toInt() != 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeValue(ar)
        dest.writeValue(wk)
        dest.writeValue(bowl)
        dest.writeValue(bat)
        dest.writeValue(teamName)
        dest.writeValue(userTeamId)
        dest.writeValue(teamAShortName)
        dest.writeValue(teamBShortName)
        dest.writeValue(teamALogo)
        dest.writeValue(teamBLogo)
        dest.writeValue(teamAPlayerTotal)
        dest.writeValue(teamBPlayerTotal)
        dest.writeValue(captainName)
        dest.writeValue(captainPhoto)
        dest.writeValue(viceCaptainName)
        dest.writeValue(viceCaptainPhoto)
        dest.writeValue(totalPoints)
        dest.writeValue(rank)
        dest.writeValue(isTeamAlreadyJoinThisContest)
        dest.writeValue(winningAmount)
        // A null isSelected throws NullPointerException here, so it must be set before the object
        // is parcelled.
        dest.writeByte((if (isSelected!!) 1 else 0).toByte())
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Compares userTeamId only, so teams with the same id are equal whatever their names or
     * points, and two null ids are equal too.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this) {
            return true
        }
        if (other !is TeamData) {
            return false
        }
        return userTeamId == other.userTeamId
    }

    override fun hashCode(): Int {
        // Uses the same field as equals, so equal objects share a hash; a null id hashes to 0.
        return userTeamId?.hashCode() ?: 0
    }

    /**
     * Since equality checks only the id, an instance built here can find the full TeamData with
     * that id through contains or indexOf.
     */
    constructor(userTeamId: Int?) : this() {
        this.userTeamId = userTeamId
    }

    // Orders by user team id, highest first.
    override fun compareTo(other: TeamData): Int {
        // Both ids must be non-null, or !! throws. Example: this id 5 and other id 9 give
        // 9.compareTo(5), which is positive, so 5 sorts after 9. Equal ids give 0, in step with
        // equals.
        return other.userTeamId!!.compareTo(this.userTeamId!!)
    }

    /**
     * Naming the companion CREATOR gives the class the static field Android reads to rebuild
     * TeamData from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<TeamData> {
        override fun createFromParcel(parcel: Parcel): TeamData {
            return TeamData(parcel)
        }

        override fun newArray(size: Int): Array<TeamData?> {
            return arrayOfNulls(size)
        }
    }
}
