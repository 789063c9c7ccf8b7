/*
 * Holds one prize breakup entry from JSON: a title, a winner count kept as a string, and a list of
 * ContestPriceModel rows, and carries the entry through a Parcel. writeToParcel and the Parcel
 * constructor handle the three fields in the same order, and CREATOR is where rebuilding starts.
 */
package com.norvirex.heroeseleven.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PrizeBreakup() : Parcelable {

    @SerializedName("title")
    @Expose
    var title: String? = ""

    @SerializedName("no_of_person_win")
    @Expose
    var noOfPersonWin: String? = ""

    @SerializedName("prize_breakup")
    @Expose
    var prizeBreakup: ArrayList<ContestPriceModel>? = ArrayList()

    /**
     * readList fills the empty list made by this(), using ContestPriceModel's class loader to
     * recreate each row.
     */
    protected constructor(source: Parcel) : this() {
        title = source.readValue(String::class.java.classLoader) as String?
        noOfPersonWin = source.readValue(String::class.java.classLoader) as String?
        source.readList(prizeBreakup!!, ContestPriceModel::class.java.classLoader)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeValue(title)
        dest.writeValue(noOfPersonWin)
        dest.writeList(prizeBreakup)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<PrizeBreakup> {
        override fun createFromParcel(source: Parcel): PrizeBreakup {
            return PrizeBreakup(source)
        }

        override fun newArray(size: Int): Array<PrizeBreakup?> {
            return arrayOfNulls(size)
        }
    }
}
