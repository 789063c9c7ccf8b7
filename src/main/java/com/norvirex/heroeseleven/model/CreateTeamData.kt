/*
 * Bundles what team creation works from: a team name, a points string, the CreateTeamConfig rules
 * and a PlayerData object, all as Gson reads them from JSON. It is Parcelable so it can pass
 * between components. The two nested objects are written and read as tagged values, in the same
 * order on both sides.
 */
package com.norvirex.heroeseleven.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CreateTeamData() : Parcelable  {

    @SerializedName("team_name")
    @Expose
    var teamName: String? = ""

    @SerializedName("total_points")
    @Expose
    var totalPoints: String? = ""

    @SerializedName("config")
    @Expose
    var createTeamConfig: CreateTeamConfig? = CreateTeamConfig()

    @SerializedName("player_data")
    @Expose
    var playerData: PlayerData? = PlayerData()


    /**
     * Each nested read passes its own class's loader so readValue can resolve the class name
     * stored by writeValue. The reads match the four-step order of writeToParcel.
     */
    protected constructor(parcel: Parcel) : this() {
        teamName = parcel.readValue(String::class.java.classLoader) as String?
        totalPoints = parcel.readValue(String::class.java.classLoader) as String?
        createTeamConfig = parcel.readValue(CreateTeamConfig::class.java.classLoader) as CreateTeamConfig?
        playerData = parcel.readValue(PlayerData::class.java.classLoader) as PlayerData?
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeValue(teamName)
        dest.writeValue(totalPoints)
        dest.writeValue(createTeamConfig)
        dest.writeValue(playerData)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CreateTeamData> {
        override fun createFromParcel(parcel: Parcel): CreateTeamData {
            return CreateTeamData(parcel)
        }

        override fun newArray(size: Int): Array<CreateTeamData?> {
            return arrayOfNulls(size)
        }
    }
}
