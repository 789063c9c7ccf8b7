/*
 * Groups player entries into four lists that Gson fills from the JSON keys "bat", "bowl", "ar" and
 * "wk". The object can be passed between components as a Parcelable. Each list is written and read
 * as a whole, in one fixed order shared by both directions.
 */
package com.norvirex.heroeseleven.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PlayerData : Parcelable {

    @SerializedName("bat")
    @Expose
    var batsMenList: ArrayList<PlayerDataModel>? = arrayListOf()
    @SerializedName("bowl")
    @Expose
    var bowlerList: ArrayList<PlayerDataModel>? = arrayListOf()
    @SerializedName("ar")
    @Expose
    var arList: ArrayList<PlayerDataModel>? = arrayListOf()
    @SerializedName("wk")
    @Expose
    var wkList: ArrayList<PlayerDataModel>? = arrayListOf()

    constructor()

    /**
     * readList appends to the list it is given. It relies on each property still holding the empty
     * list from its initializer, and the four reads must follow the write order.
     */
    protected constructor(`in`: Parcel) {
        `in`.readList(batsMenList!!, PlayerDataModel::class.java.classLoader)
        `in`.readList(bowlerList!!, PlayerDataModel::class.java.classLoader)
        `in`.readList(arList!!, PlayerDataModel::class.java.classLoader)
        `in`.readList(wkList!!, PlayerDataModel::class.java.classLoader)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * writeList writes each element through writeValue, so every PlayerDataModel must be a type
     * that writeValue supports.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeList(batsMenList)
        dest.writeList(bowlerList)
        dest.writeList(arList)
        dest.writeList(wkList)
    }

    companion object CREATOR : Parcelable.Creator<PlayerData> {
        override fun createFromParcel(parcel: Parcel): PlayerData {
            return PlayerData(parcel)
        }

        override fun newArray(size: Int): Array<PlayerData?> {
            return arrayOfNulls(size)
        }
    }

}
