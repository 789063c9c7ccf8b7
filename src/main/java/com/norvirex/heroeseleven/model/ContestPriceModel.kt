/*
 * Holds one prize tier of a contest (rank, prize, spots and total prize) as Gson reads it from
 * JSON. ContestData carries a list of these through a Parcel in its contestPrices field.
 * writeToParcel and the parcel constructor handle the four fields in the same order.
 */
package com.norvirex.heroeseleven.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ContestPriceModel() : Parcelable {

    @SerializedName("rank")
    @Expose
    var rank: String? = ""

    @SerializedName("prize")
    @Expose
    var prize: String? = ""

    @SerializedName("spots")
    @Expose
    var spots: Int? = 0

    @SerializedName("total_prize")
    @Expose
    var totalPrize: String? = ""

    /**
     * Reads the four values in the order writeToParcel wrote them, and each readValue returns null
     * wherever a null was written.
     */
    protected constructor(parcel: Parcel) : this() {
        rank = parcel.readValue(String::class.java.classLoader) as String?
        prize = parcel.readValue(String::class.java.classLoader) as String?
        spots = parcel.readValue(Int::class.java.classLoader) as Int?
        totalPrize = parcel.readValue(String::class.java.classLoader) as String?
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeValue(rank)
        dest.writeValue(prize)
        dest.writeValue(spots)
        dest.writeValue(totalPrize)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ContestPriceModel> {
        override fun createFromParcel(parcel: Parcel): ContestPriceModel {
            return ContestPriceModel(parcel)
        }

        override fun newArray(size: Int): Array<ContestPriceModel?> {
            return arrayOfNulls(size)
        }
    }
}
