package com.norvirex.heroeseleven.wallet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import android.content.ContentValues;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.norvirex.heroeseleven.database.NorviRexContract;
import com.norvirex.heroeseleven.model.Country;

import org.json.JSONException;
import org.json.JSONObject;
import com.norvirex.heroeseleven.AppRunner;
import com.norvirex.heroeseleven.NorviRex;
import com.norvirex.heroeseleven.api.request.SigninRequest;
import com.norvirex.heroeseleven.util.Utils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Response;

/** Shared steps of the wallet and stats tests: sign-in as the app does it, and a user's gestures. */
public final class Session {
    private static final AtomicLong NEXT_MOBILE = new AtomicLong(9300000000L + (System.nanoTime() / 1000) % 600000 * 1000);

    private Session() {
    }

    /** A mobile number no other test uses. */
    public static String freshMobile() {
        return String.valueOf(NEXT_MOBILE.incrementAndGet());
    }

    /**
     * Signs a new user in as the app does from its start: the splash screen's country list into the
     * database, signin, verifyOtp with the OTP the server sent, loginUser(data + access_token), then
     * the first profile update (which brings the sign-up bonus). Returns the mobile number.
     */
    public static String signIn() {
        AppRunner.boot();
        String mobile = freshMobile();
        String udid = Utils.udid(null);
        JsonArray countries = execute(NorviRex.apiClient.metadataCountry(udid)).getAsJsonArray("data");
        ContentValues[] rows = new ContentValues[countries.size()];
        try {
            for (int i = 0; i < rows.length; i++) {
                rows[i] = new Country(new JSONObject(countries.get(i).toString())).getContentValue();
            }
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
        NorviRex.database.insert(NorviRexContract.CountryMaster.TABLE, rows);
        execute(NorviRex.apiClient.signin(udid, new SigninRequest(mobile, "+91", 1)));
        JsonObject otp = new JsonObject();
        otp.addProperty("mobile", mobile);
        otp.addProperty("country_code", "+91");
        otp.addProperty("otp", AppRunner.server.lastOtp(mobile));
        JsonObject signedIn = execute(NorviRex.apiClient.verifyOtp(udid, otp));
        String token = signedIn.get("access_token").getAsString();
        JsonObject user = signedIn.getAsJsonObject("data");
        user.addProperty("access_token", token);
        NorviRex.getApp().loginUser(user);

        JsonObject profile = new JsonObject();
        profile.addProperty("user_id", user.get("user_id").getAsInt());
        profile.addProperty("first_name", "Asha");
        profile.addProperty("last_name", "Rao");
        profile.addProperty("is_new", 1);
        JsonObject updated = execute(NorviRex.apiClient.updateUserProfile(udid, token, profile)).getAsJsonObject("data");
        updated.addProperty("access_token", token);
        NorviRex.getApp().loginUser(updated);
        return mobile;
    }

    /** Verifies the signed-in user's e-mail, PAN and bank. */
    public static void verifyAccount(String mobile) throws IOException {
        verifyAccount(mobile, 3);
    }

    /**
     * Verifies the first steps (1 e-mail, 2 PAN, 3 bank) of the signed-in user through the same
     * calls the verification steps make, the e-mail link opened as the user would from the mail.
     */
    public static void verifyAccount(String mobile, int steps) throws IOException {
        String udid = Utils.udid(null);
        String token = NorviRex.getApp().getAccessToken();
        JsonObject email = new JsonObject();
        email.addProperty("email", "asha" + mobile + "@mail.example");
        execute(NorviRex.apiClient.verifyEmailAddress(udid, token, email));
        openLink(AppRunner.server.emailLink(mobile));
        if (steps < 2) {
            return;
        }
        JsonObject pan = new JsonObject();
        pan.addProperty("pan_name", "Asha Rao");
        pan.addProperty("pan_number", "ABCDE1234F");
        pan.addProperty("pan_dob", "1990-03-05");
        pan.addProperty("state_id", 1);
        int verificationId = execute(NorviRex.apiClient.verifyPANDetails(udid, token, pan)).getAsJsonObject("data").get("id").getAsInt();
        execute(NorviRex.apiClient.uploadMedia(udid, token, "PAN", null, verificationId, null, null, file("pan.jpg", "image/jpeg")));
        if (steps < 3) {
            return;
        }
        JsonObject bank = new JsonObject();
        bank.addProperty("bank_account_number", "123456789012");
        bank.addProperty("ifsc_code", "SBIN0000691");
        bank.addProperty("bank_name", "State Bank of India");
        bank.addProperty("bank_branch_name", "New Delhi Main Branch");
        bank.addProperty("user_verification_id", verificationId);
        execute(NorviRex.apiClient.verifyBankDetails(udid, token, bank));
        execute(NorviRex.apiClient.uploadMedia(udid, token, "BANK", null, verificationId, null, null, file("bank.pdf", "application/pdf")));
    }

    /** Opens a link as the user's browser would (GET). */
    public static void openLink(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            in.readAllBytes();
        }
    }

    private static MultipartBody.Part file(String name, String type) {
        return MultipartBody.Part.createFormData("file", name, RequestBody.create(MediaType.get(type), new byte[]{1, 2, 3, 4}));
    }

    private static JsonObject execute(Call<JsonObject> call) {
        try {
            Response<JsonObject> response = call.execute();
            JsonObject body = response.body();
            if (body == null || !body.get("status").getAsBoolean()) {
                throw new AssertionError(call.request().url() + ": " + body);
            }
            return body;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    // ---------------------------------------------------------------- what the user sees and does

    /** The texts the activity's window shows (its views and the bars over them). */
    public static String screen(Activity activity) {
        return String.join(" | ", AppRunner.visibleTexts(activity.getWindow().getDecorView()));
    }

    public static boolean shows(Activity activity, String text) {
        return AppRunner.visibleTexts(activity.getWindow().getDecorView()).stream().anyMatch(t -> t.contains(text));
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits until the activity shows the text; fails with what it shows instead. */
    public static void waitShown(Activity activity, String text) {
        if (!AppRunner.waitFor(() -> shows(activity, text), 10000)) {
            throw new AssertionError("'" + text + "' not shown; the screen shows: " + screen(activity));
        }
    }

    /** The pull-to-refresh gesture: the layout calls its refresh listener. */
    public static void pullToRefresh(SwipeRefreshLayout layout) {
        try {
            java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            layout.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the view (a row's child, or the row itself when childId is 0) of a list row. */
    public static void tapRow(RecyclerView list, int position, int childId) {
        if (!AppRunner.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null, 3000)) {
            throw new AssertionError("No row " + position + " laid out: " + list.getChildCount() + " of "
                    + (list.getAdapter() == null ? "no adapter" : list.getAdapter().getItemCount()) + " rows, "
                    + list.getWidth() + "x" + list.getHeight() + ", shown " + list.isShown() + ", attached " + list.isAttachedToWindow());
        }
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        View target = childId == 0 ? row : row.findViewById(childId);
        android.graphics.Rect bounds = new android.graphics.Rect(0, 0, target.getWidth(), target.getHeight());
        list.offsetDescendantRectToMyCoords(target, bounds);
        float x = bounds.exactCenterX(), y = bounds.exactCenterY();
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppRunner.waitFor(() -> false, 300);
    }

    /** Picks the option with this label in the chooser dialog the screen shows. */
    public static void chooseOption(String label) {
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.ListView list = dialog.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (label.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(null, i, i);
                AppRunner.waitFor(() -> false, 200);
                return;
            }
        }
        throw new AssertionError("No option " + label);
    }

    /** Answers the picker the screen started for a result (gallery or file picker) with this file. */
    public static void pickFile(Activity host, java.io.File file) {
        Intent request = shadowOf(host).getNextStartedActivityForResult().intent;
        shadowOf(host).receiveResult(request, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(file)));
        AppRunner.waitFor(() -> false, 300);
    }

    /** A small real picture (PNG) written to a file. */
    public static java.io.File picture(String name) throws IOException {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(60, 40, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 60; x++) {
            for (int y = 0; y < 40; y++) {
                image.setRGB(x, y, (x * 4) << 16 | (y * 6) << 8 | 0x80);
            }
        }
        java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        javax.imageio.ImageIO.write(image, "png", file);
        return file;
    }

    /** A small real PDF document written to a file. */
    public static java.io.File pdf(String name) throws IOException {
        String body = "%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n"
                + "2 0 obj << /Type /Pages /Kids [3 0 R] /Count 1 >> endobj\n"
                + "3 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 200 100] >> endobj\n"
                + "trailer << /Root 1 0 R >>\n%%EOF\n";
        java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        java.nio.file.Files.write(file.toPath(), body.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
        return file;
    }

    /**
     * Hands the result the child activity finished with to the activity that started it, as the
     * system does when the child closes.
     */
    public static void returnResult(Activity child, Activity parent) {
        ShadowActivity shadow = shadowOf(child);
        if (!child.isFinishing()) {
            throw new AssertionError(child.getClass().getSimpleName() + " is still open: " + screen(child));
        }
        Intent started = child.getIntent();
        shadowOf(parent).receiveResult(started, shadow.getResultCode(), shadow.getResultIntent());
        AppRunner.waitFor(() -> false, 300);
    }
}
