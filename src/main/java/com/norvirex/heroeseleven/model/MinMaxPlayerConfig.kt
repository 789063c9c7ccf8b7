/*
 * Pairs a PlayerRole with a title and min and max integers, filled from JSON by Gson and passed
 * between Android components as a Parcelable. Both Parcel paths use writeValue and readValue in
 * the same four-field order, so null fields survive the round trip.
 */
package com.norvirex.heroeseleven.model

import android.os.Parcel
import android.os.Parcelable
import com.norvirex.heroeseleven.util.PlayerRole
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class MinMaxPlayerConfig : Parcelable {

    @Expose
    @SerializedName("title")
    var title: String? = ""

    @Expose
    @SerializedName("type")
    var type: PlayerRole? = PlayerRole.BAT

    @Expose
    @SerializedName("min")
    var min: Int? = 0

    @Expose
    @SerializedName("max")
    var max: Int? = 0

    constructor()

    protected constructor(`in`: Parcel) {
        this.title = `in`.readValue(String::class.java.classLoader) as String?
        this.type = `in`.readValue(PlayerRole::class.java.classLoader) as PlayerRole?
        this.min = `in`.readValue(Int::class.java.classLoader) as Int?
        this.max = `in`.readValue(Int::class.java.classLoader) as Int?
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeValue(title)
        dest.writeValue(type)
        dest.writeValue(min)
        dest.writeValue(max)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR because Android locates a Parcelable's creator through a static field of that
     * name.
     */
    companion object CREATOR : Parcelable.Creator<MinMaxPlayerConfig> {
        override fun createFromParcel(parcel: Parcel): MinMaxPlayerConfig {
            return MinMaxPlayerConfig(parcel)
        }

        override fun newArray(size: Int): Array<MinMaxPlayerConfig?> {
            return arrayOfNulls(size)
        }
    }
}
