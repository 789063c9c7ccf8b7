/*
 * Carries the team-building settings Gson reads from a config object: a string list under order,
 * credit and selection limits, and one MinMaxPlayerConfig for each of the wk, bat, ar and bowl
 * keys. It is nested inside CreateTeamData and parcelled along with it. The order list goes
 * through writeList and readList, while every other field goes through writeValue and readValue,
 * in the same sequence on both sides.
 */
package com.norvirex.heroeseleven.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CreateTeamConfig() : Parcelable {
    @SerializedName("order")
    @Expose
    var order: List<String>? = ArrayList<String>()

    @SerializedName("credit")
    @Expose
    var credit: Int? = 0

    @SerializedName("player_selection_limit")
    @Expose
    var playerSelectionLimit: Int? = 0

    @SerializedName("one_team_max_player")
    @Expose
    var oneTeamMaxPlayer: Int? = 0

    /**
     * Each of the four MinMaxPlayerConfig fields defaults to a fresh instance, so a config whose
     * JSON lacks one of these keys still holds a non-null object after Gson parsing.
     */
    @SerializedName("wk")
    @Expose
    var minMaxWK: MinMaxPlayerConfig? = MinMaxPlayerConfig()

    @SerializedName("bat")
    @Expose
    var minMaxBatsman: MinMaxPlayerConfig? = MinMaxPlayerConfig()

    @SerializedName("ar")
    @Expose
    var minMaxAllRounder: MinMaxPlayerConfig? = MinMaxPlayerConfig()

    @SerializedName("bowl")
    @Expose
    var minMaxBowler: MinMaxPlayerConfig? = MinMaxPlayerConfig()

    /**
     * Reads order first because writeToParcel writes it first, and readList appends into the empty
     * list that this() created. The four MinMaxPlayerConfig reads pass that class's loader so
     * readValue can resolve the class name stored by writeValue.
     */
    protected constructor(parcel: Parcel) : this() {
        parcel.readList(order!!, String::class.java.classLoader)
        credit = parcel.readValue(Int::class.java.classLoader) as Int?
        playerSelectionLimit = parcel.readValue(Int::class.java.classLoader) as Int?
        oneTeamMaxPlayer = parcel.readValue(Int::class.java.classLoader) as Int?
        minMaxWK = parcel.readValue(MinMaxPlayerConfig::class.java.classLoader) as MinMaxPlayerConfig?
        minMaxBatsman = parcel.readValue(MinMaxPlayerConfig::class.java.classLoader) as MinMaxPlayerConfig?
        minMaxAllRounder = parcel.readValue(MinMaxPlayerConfig::class.java.classLoader) as MinMaxPlayerConfig?
        minMaxBowler = parcel.readValue(MinMaxPlayerConfig::class.java.classLoader) as MinMaxPlayerConfig?
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeList(order)
        dest.writeValue(credit)
        dest.writeValue(playerSelectionLimit)
        dest.writeValue(oneTeamMaxPlayer)
        dest.writeValue(minMaxWK)
        dest.writeValue(minMaxBatsman)
        dest.writeValue(minMaxAllRounder)
        dest.writeValue(minMaxBowler)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CreateTeamConfig> {
        override fun createFromParcel(parcel: Parcel): CreateTeamConfig {
            return CreateTeamConfig(parcel)
        }

        override fun newArray(size: Int): Array<CreateTeamConfig?> {
            return arrayOfNulls(size)
        }
    }
}
