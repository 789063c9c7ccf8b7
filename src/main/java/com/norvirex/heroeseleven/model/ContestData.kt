/*
 * Holds one contest row as Gson reads it from JSON, using the keys named in @SerializedName, and
 * carries it between Android components as a Parcelable. Each scalar field is written with
 * writeValue, which stores a type tag before the value, so a null field comes back as null. The
 * two nested lists go through writeList. The parcel constructor must read fields in exactly the
 * order writeToParcel writes them, so adding or moving a field means changing both in step.
 */
package com.norvirex.heroeseleven.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The no-argument primary constructor lets Gson create an instance with these defaults already
 * set. A key missing from the JSON therefore leaves its field at 0, 0.0, an empty string or an
 * empty list rather than null.
 */
class ContestData()  : Parcelable{

    @SerializedName("match_id")
    @Expose
    var matchId: Int? = 0

    @SerializedName("match_contest_id")
    @Expose
    var matchContestId: Int? = 0

    @SerializedName("category_name")
    @Expose
    var categoryName: String? = ""

    @SerializedName("contest_name")
    @Expose
    var contestName: String? = ""

    @SerializedName("category_short_text")
    @Expose
    var categoryShortText: String? = ""

    @SerializedName("spots")
    @Expose
    var spots: Int? = 0

    @SerializedName("sports_remain")
    @Expose
    var spotsRemain: Int? = 0

    /**
     * Held as a Double, so writeValue tags it as a double and the parcel constructor must cast it
     * back to Double, not Int.
     */
    @SerializedName("sports_progress")
    @Expose
    var spotsProgress: Double? = 0.0

    @SerializedName("entry")
    @Expose
    var entry: Int? = 0

    @SerializedName("prize_pool")
    @Expose
    var prizePool: String? = ""

    @SerializedName("is_single_entry")
    @Expose
    var isSingleEntry: Int? = 0

    @SerializedName("is_user_join_this")
    @Expose
    var isUserJoinThis: Int? = 0

    @SerializedName("how_many_entries")
    @Expose
    var howManyEntries: Int? = 0

    @SerializedName("total_team")
    @Expose
    var totalTeam: Int? = 0

    @SerializedName("total_joined_team")
    @Expose
    var totalJoinedTeam: Int? = 0

    @SerializedName("prize")
    @Expose
    var prize: String? = ""

    @SerializedName("no_of_percentage_win")
    @Expose
    var noOfPercentageWin: String? = ""

    @SerializedName("team_name")
    @Expose
    var teamName: String? = ""

    @SerializedName("total_points")
    @Expose
    var totalPoints: String? = ""

    @SerializedName("rank")
    @Expose
    var rank: String? = ""

    @SerializedName("winning_amount")
    @Expose
    var winningAmount: String? = ""

    /**
     * Gson fills this from the JSON array under contest_details, and ContestPriceModel describes
     * one tier of it.
     */
    @SerializedName("contest_details")
    @Expose
    var contestPrices: ArrayList<ContestPriceModel>? = arrayListOf<ContestPriceModel>()

    @SerializedName("teams")
    @Expose
    var teams: ArrayList<TeamData>? = arrayListOf<TeamData>()


    /**
     * Calling this() first gives every field its default, which the two lists need: readList
     * appends into the existing list, and the !! requires it to be non-null. Reads follow
     * writeToParcel one for one; a mismatch shifts every later field and fails at the casts.
     */
    protected constructor(parcel: Parcel) : this() {
        matchId = parcel.readValue(Int::class.java.classLoader) as Int?
        matchContestId = parcel.readValue(Int::class.java.classLoader) as Int?
        categoryName = parcel.readValue(String::class.java.classLoader) as String?
        contestName = parcel.readValue(String::class.java.classLoader) as String?
        categoryShortText = parcel.readValue(String::class.java.classLoader) as String?
        spots = parcel.readValue(Int::class.java.classLoader) as Int?
        spotsRemain = parcel.readValue(Int::class.java.classLoader) as Int?
        spotsProgress = parcel.readValue(Double::class.java.classLoader) as Double?
        entry = parcel.readValue(Int::class.java.classLoader) as Int?
        prizePool = parcel.readValue(Int::class.java.classLoader) as String?
        isSingleEntry = parcel.readValue(Int::class.java.classLoader) as Int?
        isUserJoinThis = parcel.readValue(Int::class.java.classLoader) as Int?
        howManyEntries = parcel.readValue(Int::class.java.classLoader) as Int?
        totalTeam = parcel.readValue(Int::class.java.classLoader) as Int?
        totalJoinedTeam = parcel.readValue(Int::class.java.classLoader) as Int?
        prize = parcel.readValue(String::class.java.classLoader) as String?
        noOfPercentageWin = parcel.readValue(String::class.java.classLoader) as String?
        teamName = parcel.readValue(String::class.java.classLoader) as String?
        totalPoints = parcel.readValue(String::class.java.classLoader) as String?
        rank = parcel.readValue(String::class.java.classLoader) as String?
        winningAmount = parcel.readValue(String::class.java.classLoader) as String?
        parcel.readList(contestPrices!!, ContestPriceModel::class.java.classLoader)
        parcel.readList(teams!!, ContestPriceModel::class.java.classLoader)
    }

    /**
     * Writes fields in the same order the parcel constructor reads them, and flags is not used.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeValue(matchId)
        dest.writeValue(matchContestId)
        dest.writeValue(categoryName)
        dest.writeValue(contestName)
        dest.writeValue(categoryShortText)
        dest.writeValue(spots)
        dest.writeValue(spotsRemain)
        dest.writeValue(spotsProgress)
        dest.writeValue(entry)
        dest.writeValue(prizePool)
        dest.writeValue(isSingleEntry)
        dest.writeValue(isUserJoinThis)
        dest.writeValue(howManyEntries)
        dest.writeValue(totalTeam)
        dest.writeValue(totalJoinedTeam)
        dest.writeValue(prize)
        dest.writeValue(noOfPercentageWin)
        dest.writeValue(teamName)
        dest.writeValue(totalPoints)
        dest.writeValue(rank)
        dest.writeValue(winningAmount)
        // writeList stores the list size and then each element with writeValue.
        dest.writeList(contestPrices)
        dest.writeList(teams)
    }

    /**
     * Returning 0 declares that no file descriptors are among the parcelled contents.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so that it compiles to the static CREATOR field the Android framework looks up
     * when it rebuilds a ContestData from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<ContestData> {
        override fun createFromParcel(parcel: Parcel): ContestData {
            return ContestData(parcel)
        }

        /**
         * Returns an array of the requested size with every slot null, for the framework to fill
         * when it reads typed arrays.
         */
        override fun newArray(size: Int): Array<ContestData?> {
            return arrayOfNulls(size)
        }
    }


}
