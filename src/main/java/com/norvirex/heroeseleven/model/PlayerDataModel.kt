/*
 * Holds one player's fields as delivered in JSON under the snake_case keys named in the
 * annotations, and lets the object travel between Android components as a Parcelable.
 * writeToParcel puts the fields into a Parcel in a fixed order, and the Parcel constructor,
 * reached through CREATOR, reads them back in that same order, so the two lists must change
 * together. Equality looks only at playerId, and compareTo orders players by playerId from highest
 * to lowest.
 */
package com.norvirex.heroeseleven.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PlayerDataModel() : Parcelable, Comparable<PlayerDataModel> {


    @SerializedName("team_id")
    @Expose
    var teamId: Int? = 0

    @SerializedName("team_name")
    @Expose
    var teamName: String? = ""

    @SerializedName("player_id")
    @Expose
    var playerId: Int? = 0

    @SerializedName("player_name")
    @Expose
    var playerName: String? = ""

    @SerializedName("playing_role")
    @Expose
    var playingRole: String? = ""

    @SerializedName("photo")
    @Expose
    var photo: String? = ""

    @SerializedName("error_message")
    @Expose
    var errorMessage: String? = ""

    @SerializedName("points")
    @Expose
    var points: Double? = 0.0

    @SerializedName("credits")
    @Expose
    var credits: Double? = 0.0

    @SerializedName("role")
    @Expose
    var role: String? = ""

    @SerializedName("selected_by")
    @Expose
    var selectedBy: Double? = 0.0

    @SerializedName("is_captain")
    @Expose
    var isCaptain: Int? = 0

    @SerializedName("is_vice_captain")
    @Expose
    var isViceCaptain: Int? = 0

    @SerializedName("is_played_last_match")
    @Expose
    var isPlayedLastMatch: Int? = 0

    @SerializedName("is_announced")
    @Expose
    var isAnnounced: Int? = 0

    @SerializedName("is_my_team_player")
    @Expose
    var isMyTeamPlayer: Int? = 0

    @SerializedName("statements")
    @Expose
    var statements: ArrayList<String>? = ArrayList()

    @SerializedName("is_selected")
    @Expose
    var isSelected: Boolean? = false

    @SerializedName("is_selectable")
    @Expose
    var isSelectable: Boolean? = true

    /**
     * Rebuilds a player from a Parcel, which carries no field names, so each read must line up
     * with the matching write in writeToParcel. The call to this() first sets statements to an
     * empty list, and readList then fills that list.
     */
    protected constructor(source: Parcel) : this() {

        teamId = source.readValue(Int::class.java.classLoader) as Int?
        teamName = source.readValue(String::class.java.classLoader) as String?
        playerId = source.readValue(Int::class.java.classLoader) as Int?
        playerName = source.readValue(String::class.java.classLoader) as String?
        playingRole = source.readValue(String::class.java.classLoader) as String?
        photo = source.readValue(String::class.java.classLoader) as String?
        errorMessage = source.readValue(String::class.java.classLoader) as String?
        points = source.readValue(Double::class.java.classLoader) as Double?
        credits = source.readValue(Double::class.java.classLoader) as Double?
        role = source.readValue(String::class.java.classLoader) as String?
        selectedBy = source.readValue(Double::class.java.classLoader) as Double?
        isCaptain = source.readValue(Int::class.java.classLoader) as Int?
        isViceCaptain = source.readValue(Int::class.java.classLoader) as Int?
        isPlayedLastMatch = source.readValue(Int::class.java.classLoader) as Int?
        isAnnounced = source.readValue(Int::class.java.classLoader) as Int?
        isMyTeamPlayer = source.readValue(Int::class.java.classLoader) as Int?
        source.readList(statements!!, String::class.java.classLoader)
        // Each flag was stored as a single byte, so any nonzero byte reads back as true.
        isSelected = (source.readByte() != 0.toByte())
        isSelectable = (source.readByte() != 0.toByte())
    }

    /**
     * Writes the fields in the exact order the Parcel constructor reads them; writeValue records
     * each value's type, so nullable Int, Double and String fields come back as null when written
     * as null.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeValue(teamId)
        dest.writeValue(teamName)
        dest.writeValue(playerId)
        dest.writeValue(playerName)
        dest.writeValue(playingRole)
        dest.writeValue(photo)
        dest.writeValue(errorMessage)
        dest.writeValue(points)
        dest.writeValue(credits)
        dest.writeValue(role)
        dest.writeValue(selectedBy)
        dest.writeValue(isCaptain)
        dest.writeValue(isViceCaptain)
        dest.writeValue(isPlayedLastMatch)
        dest.writeValue(isAnnounced)
        dest.writeValue(isMyTeamPlayer)
        dest.writeList(statements)
        // Each flag is written as one byte, 1 for true and 0 for false; a null isSelected or
        // isSelectable makes the !! throw here.
        dest.writeByte((if (isSelected!!) 1 else 0).toByte())
        dest.writeByte((if (isSelectable!!) 1 else 0).toByte())
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<PlayerDataModel> {
        override fun createFromParcel(source: Parcel): PlayerDataModel {
            return PlayerDataModel(source)
        }

        override fun newArray(size: Int): Array<PlayerDataModel?> {
            return arrayOfNulls(size)
        }
    }


    /**
     * Two players count as equal when their playerId values match, whatever their other fields
     * hold; two null ids also match.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this) {
            return true
        }
        if (other !is PlayerDataModel) {
            return false
        }
        return playerId == other.playerId
    }


    /**
     * Compares the other player's id against this one's, which reverses natural order so sorting
     * puts higher ids first. With this.playerId 3 and other.playerId 5, 5.compareTo(3) is
     * positive, so this player sorts after the other. Both ids must be non-null or the !! throws.
     */
    override operator fun compareTo(other: PlayerDataModel) = other.playerId!!.compareTo(
        playerId!!
    )


}
