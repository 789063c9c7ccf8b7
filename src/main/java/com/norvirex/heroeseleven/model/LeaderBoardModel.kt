/*
 * Carries one leaderboard row, a user's team with its points, rank, team number and photo, filled
 * from JSON by Gson and passed between Android components as a Parcelable. writeToParcel and the
 * Parcel constructor walk the eight fields in the same order using writeValue and readValue.
 * Because writeValue stores a type tag with each value, a null field comes back as null.
 */
package com.norvirex.heroeseleven.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class LeaderBoardModel : Parcelable {

    @SerializedName("user_id")
    @Expose
    var userId: Int? = 0

    @SerializedName("user_team_id")
    @Expose
    var userTeamId: Int? = 0

    @SerializedName("team_name")
    @Expose
    var teamName: String? = ""

    @SerializedName("points")
    @Expose
    var points: Double? = 0.0

    @SerializedName("rank")
    @Expose
    var rank: Int? = 0

    @SerializedName("team_no")
    @Expose
    var teamNo: String? = ""

    @SerializedName("photo")
    @Expose
    var photo: String? = ""

    @SerializedName("rank_progress")
    @Expose
    var rankProgress: String? = ""

    constructor() {

    }

    protected constructor(`in`: Parcel) {
        // Each read must follow the write order in writeToParcel; swapping two lines would hand,
        // say, a String to an Int cast and fail at runtime.
        this.userId = `in`.readValue(Int::class.java.classLoader) as Int?
        this.userTeamId = `in`.readValue(Int::class.java.classLoader) as Int?
        this.teamName = `in`.readValue(String::class.java.classLoader) as String?
        this.points = `in`.readValue(Double::class.java.classLoader) as Double?
        this.rank = `in`.readValue(Int::class.java.classLoader) as Int?
        this.teamNo = `in`.readValue(String::class.java.classLoader) as String?
        this.photo = `in`.readValue(String::class.java.classLoader) as String?
        this.rankProgress = `in`.readValue(String::class.java.classLoader) as String?
    }

    /**
     * Any new field has to be written here and read in the Parcel constructor at the same
     * position.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeValue(userId)
        dest.writeValue(userTeamId)
        dest.writeValue(teamName)
        dest.writeValue(points)
        dest.writeValue(rank)
        dest.writeValue(teamNo)
        dest.writeValue(photo)
        dest.writeValue(rankProgress)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR because Android locates a Parcelable's creator through a static field of that
     * name.
     */
    companion object CREATOR : Parcelable.Creator<LeaderBoardModel> {
        override fun createFromParcel(parcel: Parcel): LeaderBoardModel {
            return LeaderBoardModel(parcel)
        }

        override fun newArray(size: Int): Array<LeaderBoardModel?> {
            return arrayOfNulls(size)
        }
    }
}
