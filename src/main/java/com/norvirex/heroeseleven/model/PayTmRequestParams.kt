/*
 * Holds the request fields for a PayTm payment. Gson fills them from snake_case JSON keys, and the
 * object can be passed between Android components as a Parcelable. writeToParcel writes all
 * fourteen nullable properties in a fixed order, and the Parcel constructor reads them back in
 * that same order. Values are matched by position alone, so any field that is added, removed or
 * reordered must change both methods together. Otherwise values land in the wrong properties or a
 * cast fails while the object is being restored.
 */
package com.norvirex.heroeseleven.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PayTmRequestParams : Parcelable {
    @SerializedName("customer_id")
    @Expose
    var customerId: String? = null
    @SerializedName("payment_transaction_id")
    @Expose
    var paymentTransactionId: String? = null
    @SerializedName("order_id")
    @Expose
    var orderId: String? = null
    @SerializedName("checksum")
    @Expose
    var checksum: String? = null
    @SerializedName("mid")
    @Expose
    var mid: String? = null
    @SerializedName("industry_type_id")
    @Expose
    var industryTypeId: String? = null
    @SerializedName("channel_id")
    @Expose
    var channelId: String? = null
    @SerializedName("mkey")
    @Expose
    var mkey: String? = null
    @SerializedName("callback_url")
    @Expose
    var callbackUrl: String? = null
    @SerializedName("amount")
    @Expose
    var amount: String? = null
    @SerializedName("website")
    @Expose
    var website: String? = null
    @SerializedName("currency")
    @Expose
    var currency: String? = null
    @SerializedName("payment_mode")
    @Expose
    var paymentMode: String? = null
    /**
     * isProduction is the only non-String field. As a nullable Int, a JSON number maps straight
     * onto it, and a missing key leaves it null.
     */
    @SerializedName("is_production")
    @Expose
    var isProduction: Int? = null

    /**
     * The no-argument constructor leaves every property null, for Gson or a caller to fill in
     * afterwards.
     */
    constructor()

    /**
     * CREATOR calls this constructor. readValue returns null for any value that was written as
     * null, so the nullable casts keep unset fields null after a round trip.
     */
    protected constructor(`in`: Parcel) {
        customerId = `in`.readValue(String::class.java.classLoader) as String?
        paymentTransactionId = `in`.readValue(String::class.java.classLoader) as String?
        orderId = `in`.readValue(String::class.java.classLoader) as String?
        checksum = `in`.readValue(String::class.java.classLoader) as String?
        mid = `in`.readValue(String::class.java.classLoader) as String?
        industryTypeId = `in`.readValue(String::class.java.classLoader) as String?
        channelId = `in`.readValue(String::class.java.classLoader) as String?
        mkey = `in`.readValue(String::class.java.classLoader) as String?
        callbackUrl = `in`.readValue(String::class.java.classLoader) as String?
        amount = `in`.readValue(String::class.java.classLoader) as String?
        website = `in`.readValue(String::class.java.classLoader) as String?
        currency = `in`.readValue(String::class.java.classLoader) as String?
        paymentMode = `in`.readValue(String::class.java.classLoader) as String?
        isProduction = `in`.readValue(Int::class.java.classLoader) as Int?
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * writeValue puts a type tag before each value. Null fields can therefore be written without
     * separate presence flags, and the order here is the layout that the Parcel constructor
     * expects.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeValue(customerId)
        dest.writeValue(paymentTransactionId)
        dest.writeValue(orderId)
        dest.writeValue(checksum)
        dest.writeValue(mid)
        dest.writeValue(industryTypeId)
        dest.writeValue(channelId)
        dest.writeValue(mkey)
        dest.writeValue(callbackUrl)
        dest.writeValue(amount)
        dest.writeValue(website)
        dest.writeValue(currency)
        dest.writeValue(paymentMode)
        dest.writeValue(isProduction)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<PayTmRequestParams> = object : Parcelable.Creator<PayTmRequestParams> {


            override fun createFromParcel(`in`: Parcel): PayTmRequestParams {
                return PayTmRequestParams(`in`)
            }

            override fun newArray(size: Int): Array<PayTmRequestParams?> {
                return arrayOfNulls(size)
            }

        }
    }
}
