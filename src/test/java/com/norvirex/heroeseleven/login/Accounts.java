package com.norvirex.heroeseleven.login;

import com.google.gson.JsonObject;
import com.norvirex.heroeseleven.AppRunner;
import com.norvirex.heroeseleven.NorviRex;
import com.norvirex.heroeseleven.api.request.SigninRequest;
import com.norvirex.heroeseleven.util.Utils;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import retrofit2.Response;

/**
 * Accounts for tests, made through the calls the app's own screens make: signin and verifyOtp as
 * the sign-up and OTP screens, updateUserProfile as the profile screen.
 */
public final class Accounts {
    private Accounts() {
    }

    private static String udid() {
        return Utils.udid(RuntimeEnvironment.getApplication());
    }

    /** The signed-in user JSON (with its access_token) of an Indian mobile number, not stored in the app. */
    private static JsonObject otpSignIn(String mobile) throws IOException {
        NorviRex.apiClient.signin(udid(), new SigninRequest(mobile, "+91", 1)).execute();
        JsonObject otp = new JsonObject();
        otp.addProperty("mobile", mobile);
        otp.addProperty("country_code", "+91");
        otp.addProperty("otp", AppRunner.server.lastOtp(mobile));
        Response<JsonObject> reply = NorviRex.apiClient.verifyOtp(udid(), otp).execute();
        JsonObject user = reply.body().getAsJsonObject("data");
        user.addProperty("access_token", reply.body().get("access_token").getAsString());
        return user;
    }

    /** Signs the number in and stores the user as the OTP screen does. */
    public static JsonObject signIn(String mobile) throws IOException {
        JsonObject user = otpSignIn(mobile);
        NorviRex.getApp().loginUser(user);
        return user;
    }

    /** Makes an account with a completed profile and a PIN on the server; nobody is signed in on the device. */
    public static void register(String mobile, String firstName, String pin) throws IOException {
        JsonObject user = otpSignIn(mobile);
        JsonObject profile = new JsonObject();
        profile.addProperty("first_name", firstName);
        profile.addProperty("last_name", "Tester");
        profile.addProperty("city_id", 1);
        profile.addProperty("birth_date", "1990-01-15");
        profile.addProperty("pin", pin);
        profile.addProperty("is_new", 1);
        NorviRex.apiClient.updateUserProfile(udid(), user.get("access_token").getAsString(), profile).execute();
    }
}
