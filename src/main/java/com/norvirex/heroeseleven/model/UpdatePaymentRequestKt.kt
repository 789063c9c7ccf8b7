/*
 * Holds the fields of a payment update, named for JSON by Gson, with a nested JSON object kept in
 * paymentResponse. It is filled either by the eleven-argument constructor or by Gson. It crosses
 * Android components as a Parcelable, where paymentResponse is flattened to a string on write and
 * parsed back on read.
 */
package com.norvirex.heroeseleven.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UpdatePaymentRequestKt() : Parcelable {

    @Expose
    @SerializedName("customer_id")
    var customerId: String? = null

    @Expose
    @SerializedName("payment_type_id")
    var paymentTypeId: String? = null

    @Expose
    @SerializedName("price")
    var price: String? = null

    @Expose
    @SerializedName("payment_transaction_id")
    var paymentTransactionId: String? = null

    @Expose
    @SerializedName("order_id")
    var orderId: String? = null

    @Expose
    @SerializedName("checksum")
    var checksum: String? = null

    @Expose
    @SerializedName("payment_response")
    var paymentResponse: JsonObject? = null

    @Expose
    @SerializedName("status")
    var status: String? = null

    @Expose
    @SerializedName("transaction_id")
    var transactionId: String? = null

    @Expose
    @SerializedName("coupon_master_id")
    var couponMasterId: Int? = -1

    @Expose
    @SerializedName("user_coupon_mapping_id")
    var userCouponMappingId: Int? = -1

    /**
     * The eleven reads mirror writeToParcel in order, and reordering either side misassigns
     * fields. Each cast is to a nullable type, so a null field reads back as null. paymentResponse
     * travels as its JSON text.
     */
    protected constructor(parcel: Parcel) : this() {
        this.customerId = parcel.readValue(String::class.java.classLoader) as String?
        this.paymentTypeId = parcel.readValue(String::class.java.classLoader) as String?
        this.price = parcel.readValue(String::class.java.classLoader) as String?
        this.paymentTransactionId = parcel.readValue(String::class.java.classLoader) as String?
        this.orderId = parcel.readValue(String::class.java.classLoader) as String?
        this.checksum = parcel.readValue(String::class.java.classLoader) as String?
        this.paymentResponse = (parcel.readValue(String::class.java.classLoader) as String?)?.let { JsonParser.parseString(it).asJsonObject }
        this.status = parcel.readValue(String::class.java.classLoader) as String?
        this.couponMasterId = parcel.readValue(Int::class.java.classLoader) as Int?
        this.userCouponMappingId = parcel.readValue(Int::class.java.classLoader) as Int?
        this.transactionId = parcel.readValue(String::class.java.classLoader) as String?

    }

    /**
     * Parameters run in a different order from the field declarations, with transactionId before
     * orderId. Since most are Strings, swapped positional arguments compile without error and land
     * in the wrong fields.
     */
    constructor(custId: String?,paymentTypeId: String?,price: String?,paymentTransactionId: String?,transactionId: String?,orderId: String?,checksum: String?,paymentResponse: JsonObject?,status: String?,couponMasterId: Int?,userCouponMappingId: Int?) : this() {
        this.customerId = custId
        this.paymentTypeId = paymentTypeId
        this.price = price
        this.paymentTransactionId = paymentTransactionId
        this.transactionId = transactionId
        this.orderId = orderId
        this.checksum = checksum
        this.paymentResponse = paymentResponse
        this.status = status
        this.couponMasterId = couponMasterId
        this.userCouponMappingId = userCouponMappingId
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeValue(customerId)
        dest.writeValue(paymentTypeId)
        dest.writeValue(price)
        dest.writeValue(paymentTransactionId)
        dest.writeValue(orderId)
        dest.writeValue(checksum)
        // The JsonObject is turned into its JSON text so writeValue stores it as a plain string;
        // null stays null.
        dest.writeValue(paymentResponse?.toString())
        dest.writeValue(status)
        dest.writeValue(couponMasterId)
        dest.writeValue(userCouponMappingId)
        // transactionId goes last, after the coupon ids, even though it is declared before them;
        // the parcel constructor reads it last to match.
        dest.writeValue(transactionId)
    }

    override fun toString(): String {
        // Lists every field in constructor-parameter order, labelling customerId as custId and
        // printing paymentResponse as its JSON text.
        return "UpdatePaymentRequestKt(custId=$customerId, paymentTypeId=$paymentTypeId, price=$price, paymentTransactionId=$paymentTransactionId," +
                " transactionId=$transactionId, orderId=$orderId, checksum=$checksum, paymentResponse=$paymentResponse, status=$status, couponMasterId=$couponMasterId, userCouponMappingId=$userCouponMappingId)"
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * CREATOR routes createFromParcel to the protected Parcel constructor and newArray to an array
     * of nulls of the requested size.
     */
    companion object CREATOR : Parcelable.Creator<UpdatePaymentRequestKt> {
        override fun createFromParcel(parcel: Parcel): UpdatePaymentRequestKt {
            return UpdatePaymentRequestKt(parcel)
        }

        override fun newArray(size: Int): Array<UpdatePaymentRequestKt?> {
            return arrayOfNulls(size)
        }
    }
}
