// Stand-in for the Truecaller SDK's TrueProfile (com.truecaller.android.sdk).
package com.truecaller.android.sdk;

import android.os.Parcel;
import android.os.Parcelable;

/** A shared Truecaller profile: the fields the app reads; Parcelable (intent extra) and Gson-friendly. */
public class TrueProfile implements Parcelable {
    public String firstName;
    public String lastName;
    public String phoneNumber;
    public String countryCode;
    public String email;
    public String city;
    public String companyName;
    public String avatarUrl;
    public String url;
    public String payload;
    public String signature;
    public String accessToken;

    public TrueProfile() {
    }

    protected TrueProfile(Parcel in) {
        firstName = in.readString();
        lastName = in.readString();
        phoneNumber = in.readString();
        countryCode = in.readString();
        email = in.readString();
        city = in.readString();
        companyName = in.readString();
        avatarUrl = in.readString();
        url = in.readString();
        payload = in.readString();
        signature = in.readString();
        accessToken = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(phoneNumber);
        dest.writeString(countryCode);
        dest.writeString(email);
        dest.writeString(city);
        dest.writeString(companyName);
        dest.writeString(avatarUrl);
        dest.writeString(url);
        dest.writeString(payload);
        dest.writeString(signature);
        dest.writeString(accessToken);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TrueProfile> CREATOR = new Creator<TrueProfile>() {
        @Override
        public TrueProfile createFromParcel(Parcel in) {
            return new TrueProfile(in);
        }

        @Override
        public TrueProfile[] newArray(int size) {
            return new TrueProfile[size];
        }
    };
}
