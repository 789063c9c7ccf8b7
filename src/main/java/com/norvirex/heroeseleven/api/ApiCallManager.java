package com.norvirex.heroeseleven.api;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Keeps the running API calls by tag: a new call under a tag cancels the older one, and a screen
 * cancels its calls by tag when it stops. A finished call is forgotten.
 */
public class ApiCallManager {

    private static final Map<String, Call<JsonObject>> calls = new HashMap<>();

    public static void enqueue(final String tag, final Call<JsonObject> call, final CallbackAdapter callback) {
        synchronized (calls) {
            // The map holds at most one live call per tag; put hands back the one it replaces.
            Call<JsonObject> older = calls.put(tag, call);
            // Re-enqueuing the very call already stored under the tag must not cancel it, so only
            // a different older call is cancelled.
            if (older != null && older != call) {
                older.cancel();
            }
        }
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> c, Response<JsonObject> response) {
                // The entry is dropped before the screen's callback runs, so a callback that
                // enqueues again under the same tag is not removed by this forget.
                forget(tag, call);
                callback.onResponse(c, response);
            }

            @Override
            public void onFailure(Call<JsonObject> c, Throwable t) {
                forget(tag, call);
                // A cancelled call ends here too; its screen no longer wants an answer.
                if (!c.isCanceled()) {
                    callback.onFailure(c, t);
                }
            }
        });
    }

    public static void cancelCall(String tag) {
        Call<JsonObject> call;
        synchronized (calls) {
            // The call is removed under the lock but cancelled outside it, so a cancel that calls
            // back into forget cannot block on this lock.
            call = calls.remove(tag);
        }
        if (call != null) {
            call.cancel();
        }
    }

    private static void forget(String tag, Call<JsonObject> call) {
        synchronized (calls) {
            // Only an entry still holding this call is dropped; a newer call stored under the same
            // tag stays tracked and cancellable.
            if (calls.get(tag) == call) {
                calls.remove(tag);
            }
        }
    }
}
