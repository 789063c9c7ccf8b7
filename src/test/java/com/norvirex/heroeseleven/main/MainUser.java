package com.norvirex.heroeseleven.main;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.norvirex.heroeseleven.AppRunner;
import com.norvirex.heroeseleven.NorviRex;
import com.norvirex.heroeseleven.api.request.SigninRequest;
import com.norvirex.heroeseleven.util.Utils;

import java.io.IOException;

import retrofit2.Response;

/**
 * The tests' user: signed in through the server as the app's OTP and profile screens do, with the
 * user JSON and its access token kept by NorviRex.loginUser; and the user's touches on list rows.
 */
final class MainUser {
    private static long next = 9100000000L + (System.nanoTime() / 1000) % 800000000L;

    final String mobile;
    final String token;

    private MainUser(String mobile, String token) {
        this.mobile = mobile;
        this.token = token;
    }

    /** A fresh mobile number, so tests do not share server state. */
    static synchronized String freshMobile() {
        return String.valueOf(next++);
    }

    /** Signs a new user in (OTP, then the profile: name, Mumbai, date of birth). */
    static MainUser signIn(String firstName) throws IOException {
        AppRunner.boot();
        String mobile = freshMobile();
        String udid = Utils.udid(NorviRex.getApp());
        body(NorviRex.apiClient.signin(udid, new SigninRequest(mobile, "+91", 1)).execute());
        JsonObject otp = new JsonObject();
        otp.addProperty("mobile", mobile);
        otp.addProperty("country_code", "+91");
        otp.addProperty("otp", AppRunner.server.lastOtp(mobile));
        String token = body(NorviRex.apiClient.verifyOtp(udid, otp).execute()).get("access_token").getAsString();
        JsonObject profile = new JsonObject();
        profile.addProperty("first_name", firstName);
        profile.addProperty("last_name", "Rao");
        profile.addProperty("city_id", 1);
        profile.addProperty("birth_date", "1990-05-14");
        profile.addProperty("is_new", 1);
        JsonObject user = body(NorviRex.apiClient.updateUserProfile(udid, token, profile).execute()).getAsJsonObject("data");
        user.addProperty("access_token", token);
        NorviRex.getApp().loginUser(user);
        return new MainUser(mobile, token);
    }

    /** Saves a team for a match whose squads are team_id*10+1..11 (1 WK, 4 BAT, 1 AR, 5 BOWL, 85 credits). */
    void createTeam(int matchId, int teamA, int teamB) throws IOException {
        JsonArray ids = new JsonArray();
        for (int k : new int[]{1, 4, 5, 10, 11}) ids.add(teamA * 10 + k);
        for (int k : new int[]{4, 5, 7, 9, 10, 11}) ids.add(teamB * 10 + k);
        JsonObject team = new JsonObject();
        team.addProperty("match_id", matchId);
        team.add("player_ids", ids);
        team.addProperty("captain_id", teamA * 10 + 1);
        team.addProperty("vice_captain_id", teamA * 10 + 4);
        body(NorviRex.apiClient.addTeam(Utils.udid(NorviRex.getApp()), token, team).execute());
    }

    private static JsonObject body(Response<JsonObject> response) {
        JsonObject body = response.body();
        if (body == null || !body.get("status").getAsBoolean()) {
            throw new IllegalStateException("server refused: " + body);
        }
        return body;
    }

    /** The next activity the app started that is not in skip (what's new is skipped by the callers that pass it), or null. */
    static Intent nextStartedExcept(Class<?>... skip) {
        Intent[] found = new Intent[1];
        AppRunner.waitFor(() -> {
            for (Intent i; (i = AppRunner.nextStarted()) != null; ) {
                boolean skipped = false;
                for (Class<?> c : skip)
                    skipped |= i.getComponent() != null && i.getComponent().getClassName().equals(c.getName());
                if (!skipped) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        }, 3000);
        return found[0];
    }

    /** A tap on the row at this adapter position, as a finger would make it. */
    static void tapRow(RecyclerView list, int position) {
        list.scrollToPosition(position);
        AppRunner.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null, 2000);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        list.dispatchTouchEvent(down);
        list.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }
}
