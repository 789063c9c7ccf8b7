/*
 * Holds a stream's URL, name, status and official flag from JSON and passes them through a Parcel.
 * writeToParcel and the Parcel constructor both use the same order: three strings, then one int.
 */
package com.norvirex.heroeseleven.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class StreamDetails() : Parcelable {

    @SerializedName("streaming_url")
    @Expose
    var streamingUrl: String? = null

    @SerializedName("stream_name")
    @Expose
    var streamName: String? = null

    @SerializedName("status")
    @Expose
    var status: String? = null

    @SerializedName("is_official")
    @Expose
    var isOfficial: Int = 0

    /**
     * readString returns null wherever writeString wrote null, so the nullable fields keep their
     * nulls; isOfficial is a plain Int read with readInt and is never null.
     */
    constructor(parcel: Parcel) : this() {
        streamingUrl = parcel.readString()
        streamName = parcel.readString()
        status = parcel.readString()
        isOfficial = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(streamingUrl)
        parcel.writeString(streamName)
        parcel.writeString(status)
        parcel.writeInt(isOfficial)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<StreamDetails> {
        override fun createFromParcel(parcel: Parcel): StreamDetails {
            return StreamDetails(parcel)
        }

        override fun newArray(size: Int): Array<StreamDetails?> {
            return arrayOfNulls(size)
        }
    }
}
