/*
 * Holds one wallet transaction as Gson maps it from JSON keys, and carries it between Android
 * components as a Parcelable. The Parcel constructor and writeToParcel must handle the six fields
 * in the same order, and CREATOR rebuilds instances through that constructor.
 */
package com.norvirex.heroeseleven.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class TransactionHistory() : Parcelable {

    @Expose
    @SerializedName("wallet_transaction_id")
    var walletTransactionId: Int? = -1

    @Expose
    @SerializedName("transaction_id")
    var transactionId: String? = ""

    @Expose
    @SerializedName("display_name")
    var displayName: String? = ""

    @Expose
    @SerializedName("transaction_type")
    var transactionType: String? = ""

    @Expose
    @SerializedName("transaction_date_time")
    var transactionDateTime: String? = ""

    @Expose
    @SerializedName("transaction_amount")
    var transactionAmount: Int? = 0

    /**
     * Every read casts to a nullable type, so a field written as null comes back null rather than
     * reverting to the default that this() set.
     */
    protected constructor(`in`: Parcel) : this() {
        walletTransactionId = `in`.readValue(Int::class.java.classLoader) as Int?
        transactionId = `in`.readValue(String::class.java.classLoader) as String?
        displayName = `in`.readValue(String::class.java.classLoader) as String?
        transactionType = `in`.readValue(String::class.java.classLoader) as String?
        transactionDateTime = `in`.readValue(String::class.java.classLoader) as String?
        transactionAmount = `in`.readValue(Int::class.java.classLoader) as Int?
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeValue(walletTransactionId)
        dest.writeValue(transactionId)
        dest.writeValue(displayName)
        dest.writeValue(transactionType)
        dest.writeValue(transactionDateTime)
        dest.writeValue(transactionAmount)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TransactionHistory> {
        override fun createFromParcel(parcel: Parcel): TransactionHistory {
            return TransactionHistory(parcel)
        }

        override fun newArray(size: Int): Array<TransactionHistory?> {
            return arrayOfNulls(size)
        }
    }
}
