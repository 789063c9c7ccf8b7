/*
 * Holds one selectable filter entry: a ground id and name filled from JSON by Gson, plus a local
 * checked flag, and carries it between Android components as a Parcelable. Parceling writes id,
 * name and flag in a fixed order that the Parcel constructor reads back in the same order.
 * Equality and hashing key on the id alone, ignoring case, while sorting compares ids as numbers.
 */
package com.norvirex.heroeseleven.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class FilterModel : Parcelable, Comparable<FilterModel> {

    @SerializedName("ground_name")
    @Expose
    var name: String? = ""

    @SerializedName("ground_id")
    @Expose
    var id: String? = ""

    /**
     * Has no Gson annotations, so it is set only in code or from a Parcel, never from JSON.
     */
    var isCheck: Boolean = false

    constructor() {

    }

    protected constructor(`in`: Parcel) {
        this.id = `in`.readString()
        this.name = `in`.readString()
        // The flag travels as one byte, 1 for true and 0 for false; any nonzero byte reads back as
        // true.
        this.isCheck = `in`.readByte().toInt() != 0
    }

    constructor(name: String, check: Boolean) {
        this.name = name
        this.isCheck = check
    }

    constructor(id: String, name: String, check: Boolean) {
        this.id = id
        this.name = name
        this.isCheck = check
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(name)
        dest.writeByte((if (isCheck) 1 else 0).toByte())
    }

    /**
     * Parses both ids as floats, so "2" sorts before "10"; both ids must be non-null numeric
     * strings.
     */
    override fun compareTo(other: FilterModel): Int {
        return id!!.toFloat().compareTo(other.id!!.toFloat())
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (other === this) {
            return true
        }

        if (other !is FilterModel) {
            return false
        }

        return this.id!!.equals(other.id!!, ignoreCase = true)
    }

    /**
     * Lowercases the id so that ids equal under ignoreCase, such as "A1" and "a1", hash alike; a
     * null id hashes to 0.
     */
    override fun hashCode(): Int {
        return id?.lowercase()?.hashCode() ?: 0
    }

    companion object CREATOR : Parcelable.Creator<FilterModel> {
        override fun createFromParcel(parcel: Parcel): FilterModel {
            return FilterModel(parcel)
        }

        override fun newArray(size: Int): Array<FilterModel?> {
            return arrayOfNulls(size)
        }
    }
}
