/*
 * Turns each Retrofit reply into one onApiResponse call that subclasses implement, passing either
 * an ErrorResponse or a BaseResponse built from the JSON body. HTTP errors, a missing body, a body
 * whose status is not true and network failures become ErrorResponse values, the fallback carrying
 * code -2 and a generic retry message. A 401 reply instead starts the logout screen and skips the
 * callback, and a canceled call is dropped without one.
 */
package com.norvirex.heroeseleven.api;

import android.content.Context;
import android.content.Intent;

import java.net.HttpURLConnection;

import com.norvirex.heroeseleven.NorviRex;
import com.norvirex.heroeseleven.LogOutActivity;
import com.norvirex.heroeseleven.api.response.BaseResponse;
import com.norvirex.heroeseleven.api.response.ErrorResponse;
import com.norvirex.heroeseleven.util.AppConstants;
import com.norvirex.heroeseleven.util.PreferenceUtil;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.orhanobut.logger.Logger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class CallbackAdapter implements Callback {
    /**
     * Shared by all adapters; only used to read the JSON text of a 401 error body.
     */
    private static Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();

    public CallbackAdapter() {
        // Keep empty
    }

    @Override
    public void onResponse(Call call, Response response) {
        if (call.isCanceled()) {
            // Request was canceled, so don't try to parse the response.
            return;
        }

        // Non-2xx replies: a 404 becomes ErrorResponse(404, raw error body text), a 500 the fixed
        // -2 message, and any failure reading the body becomes unknownError().
        if (!response.isSuccessful()) {
            ErrorResponse errorResponse = null;
            try {
                int responseCode = response.code();
                Logger.d("response.code() " + responseCode);
                // For 401 the parsed error is not passed on: the logout flow takes over and the
                // subclass receives nothing.
                if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    try {
                        JsonElement jsonElement = gson.fromJson(response.errorBody().string(), JsonElement.class);
                        errorResponse = ErrorResponse.fromJson(jsonElement.getAsJsonObject().get("error").getAsJsonObject());
                    } catch (Exception e) {
                        // A body that is not the error envelope still starts the logout.
                    }
                    showAlert(NorviRex.getApp().getApplicationContext());
                    return;
                } else if (responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                    errorResponse = new ErrorResponse(-2, "Something went wrong\n Please try again.");
                } else {
                    errorResponse = new ErrorResponse(response.code(), response.errorBody().string());
                }
            } catch (Exception e) {

                errorResponse = ErrorResponse.unknownError();
            }
            onApiResponse(errorResponse, null);

        } else {
            // The cast needs the call to be declared with a JsonObject body; any other body type
            // throws here.
            JsonObject body = (JsonObject) response.body();
            if (body == null) {
                try {
                    Logger.e("Error: %s", response.raw().body().string());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                onApiResponse(ErrorResponse.unknownError(), null);
            } else {
                // A missing status key counts as false, so a body with no status takes the error
                // path.
                boolean status = false;
                if (body.has("status")) {
                    status = body.get("status").getAsBoolean();
                }

                if (!status) {
                    try {
                        Logger.d("body " + body);
                        // Defaults when the keys are absent: {"status":false,"error":{...}} yields
                        // chat flag 0 and an empty help link.
                        int isChatEnable = 0;

                        String helpLink = "";

                        if (body.has("is_match_chat_enable")) {
                            isChatEnable = body.get("is_match_chat_enable").getAsInt();
                        }

                        if (body.has("help_link")) {
                            helpLink = body.get("help_link").getAsString();
                        }
                        ErrorResponse errorResponse = ErrorResponse.fromJson(body.get("error").getAsJsonObject());
                        errorResponse.setIsChatEnable(isChatEnable);
                        errorResponse.setHelpLink(helpLink);
                        onApiResponse(errorResponse, null);
                    } catch (Exception e) {
                        // A missing or malformed error object falls back to the generic -2
                        // message.
                        onApiResponse(new ErrorResponse(-2, "Something went wrong\n Please try again."), null);
                    }
                } else {
                    // Only a status of true reaches the success path.
                    onApiResponse(null, BaseResponse.fromJson(body));
                }
            }
        }
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        // Network failures and conversion errors arrive here and get the same generic -2 error as
        // a 500.
        Logger.e("Error: %s", t);
        onApiResponse(new ErrorResponse(-2, "Something went wrong\n Please try again."), null);
    }

    /**
     * Receives an error with a null response, or null with a parsed response; it is not called for
     * canceled calls or 401 replies.
     */
    public abstract void onApiResponse(ErrorResponse errorResponse, BaseResponse baseResponse);

    /**
     * The logout preference flag makes repeated 401 replies open the logout screen once: the first
     * call sets it before starting the activity, and later calls return early while it stays true.
     * NEW_TASK is needed because an application context is not an Activity.
     */
    public void showAlert(final Context context) {

        if (PreferenceUtil.getInstance(context, AppConstants.APP_PREF).getBoolean("logout", false)) {
            return;
        }

        try {

            PreferenceUtil.getInstance(context, AppConstants.APP_PREF).putBoolean("logout", true);
            Intent intent = new Intent(context, LogOutActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
