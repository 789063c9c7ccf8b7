/*
 * Holds app-wide text and contact settings that Gson fills from the JSON keys named in
 * @SerializedName, and is Parcelable so it can be handed between Android components. Every
 * property starts as an empty string, so keys missing from the JSON leave blank values rather than
 * nulls. writeToParcel and the Parcel constructor handle the five strings in one fixed order that
 * both must keep.
 */
package com.norvirex.heroeseleven.model

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AppConfig : Parcelable {
    @Expose
    @SerializedName("terms_and_condition_msg")
    var termsAndConditionMsg: String? = ""

    @Expose
    @SerializedName("age_restriction_desclaimer")
    var ageRestrictionDesclaimer: String? = ""

    @Expose
    @SerializedName("email")
    var email: String? = ""

    @Expose
    @SerializedName("contact_number")
    var contactNumber: String? = ""

    @Expose
    @SerializedName("whatsapp_number")
    var whatsAppNumber: String? = ""

    constructor()

    @SuppressLint("ParcelClassLoader")
    protected constructor(`in`: Parcel) {
        termsAndConditionMsg = `in`.readValue(String::class.java.classLoader) as String?
        ageRestrictionDesclaimer = `in`.readValue(String::class.java.classLoader) as String?
        email = `in`.readValue(String::class.java.classLoader) as String?
        contactNumber = `in`.readValue(String::class.java.classLoader) as String?
        whatsAppNumber = `in`.readValue(String::class.java.classLoader) as String?
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeValue(termsAndConditionMsg)
        dest.writeValue(ageRestrictionDesclaimer)
        dest.writeValue(email)
        dest.writeValue(contactNumber)
        dest.writeValue(whatsAppNumber)
    }

    /**
     * Android looks up a static field named CREATOR, and naming the companion CREATOR provides
     * that field.
     */
    companion object CREATOR : Parcelable.Creator<AppConfig> {
        override fun createFromParcel(parcel: Parcel): AppConfig {
            return AppConfig(parcel)
        }

        override fun newArray(size: Int): Array<AppConfig?> {
            return arrayOfNulls(size)
        }
    }
}
