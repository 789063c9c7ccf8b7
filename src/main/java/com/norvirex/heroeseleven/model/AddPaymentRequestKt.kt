/*
 * Carries the fields of a payment request as an object that Gson maps to JSON keys through
 * @SerializedName and that can also pass through an Android Parcel. @Expose marks every property
 * for Gson instances that only include exposed fields. writeToParcel writes all nine properties in
 * a fixed order, and the Parcel constructor reads them back in that same order. CREATOR links the
 * two so the platform can rebuild the object.
 */
package com.norvirex.heroeseleven.model

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AddPaymentRequestKt : Parcelable {
    @Expose
    @SerializedName("plan_id")
    var planId: Int? = null

    @Expose
    @SerializedName("payment_id")
    var paymentId: Int? = null

    @Expose
    @SerializedName("amount")
    var amount: String? = null

    @Expose
    @SerializedName("match_id")
    var matchId: Int? = null

    /**
     * Defaults to -1 rather than null, so a request built without a coupon still sends a number
     * for this key; userCouponMappingId and toUserId follow the same pattern.
     */
    @Expose
    @SerializedName("coupon_master_id")
    var couponMasterId: Int? = -1

    @Expose
    @SerializedName("user_coupon_mapping_id")
    var userCouponMappingId: Int? = -1

    @Expose
    @SerializedName("is_upgrade")
    var isUpgrade: Int? = 0

    @Expose
    @SerializedName("to_user_id")
    var toUserId: Int? = -1

    @Expose
    @SerializedName("is_gift_pro")
    var isGiftPro: Int? = 0
    constructor()

    /**
     * Leaves isUpgrade at 0 and toUserId and isGiftPro at their defaults; no constructor sets
     * those last two, so they can only be assigned through their properties.
     */
    constructor(planId: Int?, paymentId: Int?, amount: String?, matchId: Int?,couponMasterId: Int?,userCouponMappingId: Int?) {
        this.planId = planId
        this.paymentId = paymentId
        this.amount = amount
        this.matchId = matchId
        this.couponMasterId = couponMasterId
        this.userCouponMappingId = userCouponMappingId
    }
    constructor(planId: Int?, paymentId: Int?, amount: String?, matchId: Int?,couponMasterId: Int?,userCouponMappingId: Int?,isUpgrade: Int?) {
        this.planId = planId
        this.paymentId = paymentId
        this.amount = amount
        this.matchId = matchId
        this.couponMasterId = couponMasterId
        this.userCouponMappingId = userCouponMappingId
        this.isUpgrade = isUpgrade
    }

    @SuppressLint("ParcelClassLoader")
    protected constructor(parcel: Parcel) {
        // The reads must follow writeToParcel's order exactly. A property added at a different
        // position in either method shifts every later value into the wrong field or makes its
        // cast fail.
        planId = parcel.readValue(Int::class.java.classLoader) as Int?
        paymentId = parcel.readValue(Int::class.java.classLoader) as Int?
        amount = parcel.readValue(String::class.java.classLoader) as String?
        matchId = parcel.readValue(Int::class.java.classLoader) as Int?
        couponMasterId = parcel.readValue(Int::class.java.classLoader) as Int?
        userCouponMappingId = parcel.readValue(Int::class.java.classLoader) as Int?
        isUpgrade = parcel.readValue(Int::class.java.classLoader) as Int?
        toUserId = parcel.readValue(Int::class.java.classLoader) as Int?
        isGiftPro = parcel.readValue(Int::class.java.classLoader) as Int?
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * writeValue records a type tag with each value, so a null Int or String comes back as null
     * rather than 0 or an empty string.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeValue(planId)
        dest.writeValue(paymentId)
        dest.writeValue(amount)
        dest.writeValue(matchId)
        dest.writeValue(couponMasterId)
        dest.writeValue(userCouponMappingId)
        dest.writeValue(isUpgrade)
        dest.writeValue(toUserId)
        dest.writeValue(isGiftPro)
    }

    companion object CREATOR : Parcelable.Creator<AddPaymentRequestKt> {
        override fun createFromParcel(parcel: Parcel): AddPaymentRequestKt {
            return AddPaymentRequestKt(parcel)
        }

        override fun newArray(size: Int): Array<AddPaymentRequestKt?> {
            return arrayOfNulls(size)
        }
    }
}
