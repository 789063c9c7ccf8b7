/*
 * Holds a title/value entry with a user-property flag and a type. It can be built empty, from a
 * value alone, from a JSON object, or from a Parcel, and Gson maps its fields by the serialized
 * names. writeToParcel and the Parcel constructor pass the four fields in one shared order, with
 * the boolean flag sent as a byte.
 */
package com.norvirex.heroeseleven.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class StatesModel implements Parcelable {
    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("value")
    private String value;
    @Expose
    @SerializedName("is_user_property")
    private boolean isUserProperty;
    /**
     * Starts as "" so a model built by a constructor that never sets type does not return null
     * from getType.
     */
    @Expose
    @SerializedName("type")
    private String type = "";

    public StatesModel(){

    }

    protected StatesModel(Parcel in) {
        title = in.readString();
        value = in.readString();
        // The flag travels as a byte: writeToParcel sends 1 for true and 0 for false, and any
        // non-zero byte reads back as true.
        isUserProperty = in.readByte() != 0;
        type = in.readString();
    }

    public static final Creator<StatesModel> CREATOR = new Creator<StatesModel>() {
        @Override
        public StatesModel createFromParcel(Parcel in) {
            return new StatesModel(in);
        }

        @Override
        public StatesModel[] newArray(int size) {
            return new StatesModel[size];
        }
    };

    /**
     * Only value is set here, so title stays null, the flag is false, and type is "".
     */
    public StatesModel(String value){
      setValue(value);
    }

    public StatesModel(JSONObject jsonObject){

       setTitle(jsonObject.optString("title"));
       setValue(jsonObject.optString("value"));
       // The JSON flag is numeric: only 1 gives true, while 0, any other number or a missing key
       // gives false. type is not read, so it stays "".
       setUserProperty(jsonObject.optInt("is_user_property") == 1);

    }


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isUserProperty() {
        return isUserProperty;
    }

    public void setUserProperty(boolean userProperty) {
        isUserProperty = userProperty;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(value);
        dest.writeByte((byte) (isUserProperty ? 1 : 0));
        dest.writeString(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
