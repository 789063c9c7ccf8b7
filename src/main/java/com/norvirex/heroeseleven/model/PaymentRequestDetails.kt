/*
 * Carries the details of one payment request as a Parcelable: title, plan, price, coupon, related
 * ids and the names of analytics events. Instead of null, the properties start with empty strings,
 * -1 for the ids and 0 for the upgrade flag, so a freshly built instance has usable values.
 * writeToParcel and the Parcel constructor must list all thirteen fields in identical order,
 * because the reader matches values only by position.
 */
package com.norvirex.heroeseleven.model

import android.os.Parcel
import android.os.Parcelable

class PaymentRequestDetails : Parcelable {
    var title: String?= ""
    var paymentFor: String?= ""
    /**
     * planId defaults to -1 rather than null. An instance restored from a Parcel can still hold
     * null if null was written.
     */
    var planId:Int?= -1
    var price: String?= ""
    var tagForEvent: String?= ""
    var couponCode: String?= ""
    var marketPlaceOrJobId:Int?= -1
    var sellerOrJobUserId:Int?= -1
    /**
     * isUpgradePlan is kept as an Int that starts at 0, not as a Boolean.
     */
    var isUpgradePlan:Int?= 0
    var planStartDate: String?= ""
    var paymentSuccessFullEventName: String?= ""
    var paymentCancelEventName: String?= ""
    var paymentGatewaySelectionEventName: String?= ""

    constructor()

    /**
     * Fields are read in the order writeToParcel writes them. Nulls survive the round trip, so a
     * field set to null before parcelling comes back null, not as its initial default.
     */
    protected constructor(parcel: Parcel) {
        title = parcel.readValue(String::class.java.classLoader) as String?
        paymentFor = parcel.readValue(String::class.java.classLoader) as String?
        planId = parcel.readValue(Int::class.java.classLoader) as Int?
        price = parcel.readValue(Int::class.java.classLoader) as String?
        tagForEvent = parcel.readValue(Int::class.java.classLoader) as String?
        couponCode = parcel.readValue(Int::class.java.classLoader) as String?
        marketPlaceOrJobId = parcel.readValue(Int::class.java.classLoader) as Int?
        sellerOrJobUserId = parcel.readValue(Int::class.java.classLoader) as Int?
        isUpgradePlan = parcel.readValue(Int::class.java.classLoader) as Int?
        planStartDate = parcel.readValue(String::class.java.classLoader) as String?
        paymentSuccessFullEventName = parcel.readValue(String::class.java.classLoader) as String?
        paymentCancelEventName = parcel.readValue(String::class.java.classLoader) as String?
        paymentGatewaySelectionEventName = parcel.readValue(String::class.java.classLoader) as String?
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeValue(title)
        dest.writeValue(paymentFor)
        dest.writeValue(planId)
        dest.writeValue(price)
        dest.writeValue(tagForEvent)
        dest.writeValue(couponCode)
        dest.writeValue(marketPlaceOrJobId)
        dest.writeValue(sellerOrJobUserId)
        dest.writeValue(isUpgradePlan)
        dest.writeValue(planStartDate)
        dest.writeValue(paymentSuccessFullEventName)
        dest.writeValue(paymentCancelEventName)
        dest.writeValue(paymentGatewaySelectionEventName)
    }

    /**
     * Naming the companion CREATOR makes the companion itself the static CREATOR field that the
     * Parcelable framework looks up.
     */
    companion object CREATOR : Parcelable.Creator<PaymentRequestDetails> {
        override fun createFromParcel(parcel: Parcel): PaymentRequestDetails {
            return PaymentRequestDetails(parcel)
        }

        override fun newArray(size: Int): Array<PaymentRequestDetails?> {
            return arrayOfNulls(size)
        }
    }

}
