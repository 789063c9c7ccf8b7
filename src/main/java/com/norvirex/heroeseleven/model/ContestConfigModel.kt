/*
 * Describes a contest's settings, including a list of PrizeBreakup entries, for Gson mapping and
 * for passing through an Android Parcel. The six scalar fields go through writeValue and
 * readValue. The list is written with writeList and read back with readList, and it comes last in
 * both methods.
 */
package com.norvirex.heroeseleven.model

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ContestConfigModel : Parcelable {
    @Expose
    @SerializedName("prize_pool")
    var prizePool: Int? = 0

    @Expose
    @SerializedName("contest_name")
    var contestName : String? = ""

    @Expose
    @SerializedName("contest_size")
    var contestSize : String? = ""

    @Expose
    @SerializedName("entry_fees")
    var entryFees : String? = ""

    /**
     * When nothing is set, 1 is sent for is_allow_multiple; howManyEntries likewise defaults to
     * the string "1".
     */
    @Expose
    @SerializedName("is_allow_multiple")
    var isSingleEntry: Int? = 1

    @Expose
    @SerializedName("how_many_entries")
    var howManyEntries: String? = "1"

    @Expose
    @SerializedName("prize_breakups")
    var prizeBreakups: ArrayList<PrizeBreakup>? = ArrayList()
    constructor()

    @SuppressLint("ParcelClassLoader")
    protected constructor(parcel: Parcel) {
        prizePool = parcel.readValue(Int::class.java.classLoader) as Int?
        contestName = parcel.readValue(String::class.java.classLoader) as String?
        contestSize = parcel.readValue(String::class.java.classLoader) as String?
        entryFees = parcel.readValue(String::class.java.classLoader) as String?
        isSingleEntry = parcel.readValue(Int::class.java.classLoader) as Int?
        howManyEntries = parcel.readValue(String::class.java.classLoader) as String?
        parcel.readList(prizeBreakups!!, PrizeBreakup::class.java.classLoader)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeValue(prizePool)
        dest.writeValue(contestName)
        dest.writeValue(contestSize)
        dest.writeValue(entryFees)
        dest.writeValue(isSingleEntry)
        dest.writeValue(howManyEntries)
        dest.writeList(prizeBreakups)
    }

    companion object CREATOR : Parcelable.Creator<ContestConfigModel> {
        override fun createFromParcel(parcel: Parcel): ContestConfigModel {
            return ContestConfigModel(parcel)
        }

        override fun newArray(size: Int): Array<ContestConfigModel?> {
            return arrayOfNulls(size)
        }
    }
}
