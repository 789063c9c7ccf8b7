/*
 * Drives the profile screen end to end in Robolectric against the stub server. A new number goes
 * through sign-up and OTP verification, then the form is filled and saved. The result is checked
 * in the bonus dialog, the stored user, a direct PIN sign-in call and the edit screen. The helpers
 * chain in order: signUpNewUser returns the profile screen only after its city list has loaded,
 * and the date and photo helpers act on that screen. Other tests cover typed text kept across a
 * stop and restart, the bonus dialog across recreation, the birth date limit and the city check.
 */
package com.norvirex.heroeseleven.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.norvirex.heroeseleven.UserSteps.text;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.norvirex.heroeseleven.AppRunner;
import com.norvirex.heroeseleven.MainActivity;
import com.norvirex.heroeseleven.NorviRex;
import com.norvirex.heroeseleven.R;
import com.norvirex.heroeseleven.UserSteps;
import com.norvirex.heroeseleven.api.request.SigninPinRequest;
import com.norvirex.heroeseleven.model.User;
import com.norvirex.heroeseleven.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import retrofit2.Response;

/** Complete the profile after sign-up (name, birth date, city, PIN, photo), then see it again when editing. */
@RunWith(RobolectricTestRunner.class)
public class CompleteProfileTest {

    @Before
    public void setUp() {
        // Every test starts from AppRunner.boot; the helpers below assume it has run.
        AppRunner.boot();
    }

    /** A new user from the launcher: sign-up, OTP, then the profile screen. */
    private static CompleteProfileActivity signUpNewUser(String mobile) {
        SignUpActivity signUp = SignUpTest.openSignUp();
        SignUpTest.submit(signUp, mobile, R.id.btnDone);
        // The screen after sign-up is treated as verification, and tapping verify accepts the code
        // as it stands in its field.
        AppRunner.followNext(10000).findViewById(R.id.btnVerify).performClick();
        CompleteProfileActivity profile = (CompleteProfileActivity) AppRunner.followNext(10000);
        // the cities come from the server
        assertTrue(AppRunner.waitFor(() -> ((AutoCompleteTextView) profile.findViewById(R.id.atvCity)).getAdapter() != null, 10000));
        return profile;
    }

    /** Taps the birth date: the date picker opens. */
    private static DatePickerDialog openDatePicker(Activity profile) {
        profile.findViewById(R.id.edtBirthDate).performClick();
        // Polls the latest dialog instead of reading it once, since the picker may appear after
        // the click returns.
        assertTrue(AppRunner.waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog, 2000));
        return (DatePickerDialog) ShadowDialog.getLatestDialog();
    }

    /** Picks a date in the birth date picker. */
    private static void pickBirthDate(Activity profile, int year, int month, int day) {
        DatePickerDialog picker = openDatePicker(profile);
        // Months are zero-based as in Calendar, so MAY becomes 05 in the field text.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The condition is never true, so this only lets 200 ms pass for the picked date to reach
        // the field.
        AppRunner.waitFor(() -> false, 200);
    }

    /** Taps the photo, chooses the gallery and picks a picture there. */
    private static void pickPhoto(Activity profile) throws Exception {
        profile.findViewById(R.id.imgProfilePicture).performClick();
        // The option is matched by the app's own string resource, not by a literal.
        UserSteps.chooseOption(profile.getString(R.string.option_gallery));
        UserSteps.pickFile(profile, UserSteps.picture("gallery.png"));
    }

    @Test
    public void newUserCompletesTheProfileAndSeesItAgainWhenEditing() throws Exception {
        CompleteProfileActivity profile = signUpNewUser("9400000001");
        ((EditText) profile.findViewById(R.id.edtFirstName)).setText("Kiran");
        ((EditText) profile.findViewById(R.id.edtLastName)).setText("Rao");
        // Appears later as 1990-05-17 on the edit screen.
        pickBirthDate(profile, 1990, Calendar.MAY, 17);
        ((EditText) profile.findViewById(R.id.atvCity)).setText("Pune");
        ((EditText) profile.findViewById(R.id.pin_hidden_edittext)).setText("2468");
        pickPhoto(profile);
        profile.findViewById(R.id.btnSave).performClick();

        // Saving a new profile must open the main screen within the 15000 ms allowed.
        MainActivity main = (MainActivity) AppRunner.followNext(15000);
        assertNotNull(main);
        // a new user's sign-up bonus
        assertTrue(AppRunner.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("fragment_alert") != null, 5000));
        DialogFragment bonus = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("fragment_alert");
        // The dialog has its own window, so its text is read from the dialog's decor view, not
        // from the activity.
        assertEquals("₹50 bonus has been added to your wallet", text(bonus.getDialog().getWindow().getDecorView(), R.id.tvBonusAmount));

        // saved on the server: the photo, and the PIN signs in
        User user = NorviRex.getApp().getCurrentUser();
        // First and last name are joined with one space.
        assertEquals("Kiran Rao", user.getName());
        // The photo must be an uploaded file on the stub server's media path, not a local one. On
        // failure the message shows the actual value.
        assertTrue(user.getPhoto(), user.getPhoto().startsWith("http://127.0.0.1:8089/media/user_"));
        // Calls the API directly with the device id the app uses, so a true status shows the
        // server stored the PIN.
        Response<JsonObject> pinSignIn = NorviRex.apiClient.signinWithPin(Utils.udid(main),
                new SigninPinRequest("9400000001", "+91", "2468")).execute();
        assertTrue(pinSignIn.body().toString(), pinSignIn.body().get("status").getAsBoolean());

        // opening the profile from the drawer header shows it again
        ((NavigationView) main.findViewById(R.id.navigationView)).getHeaderView(0).findViewById(R.id.layHeader).performClick();
        Activity edit = null;
        // Follows each activity the header tap starts and skips the others. It stops at a
        // CompleteProfileActivity, or when followNext returns null, which leaves edit null and
        // fails the next assertion.
        for (Activity a; (a = AppRunner.followNext(5000)) != null; ) {
            if (a instanceof CompleteProfileActivity) {
                edit = a;
                break;
            }
        }
        assertNotNull(edit);
        assertEquals("Kiran", text(edit, R.id.edtFirstName));
        assertEquals("Rao", text(edit, R.id.edtLastName));
        assertEquals("1990-05-17", text(edit, R.id.edtBirthDate));
        assertEquals("Pune", text(edit, R.id.atvCity));
        // The image view keeps the URL it loaded under tag_image_url, and it must equal the
        // server's photo URL.
        assertEquals(user.getPhoto(), edit.findViewById(R.id.imgProfilePicture).getTag(R.id.tag_image_url));
    }

    @Test
    public void whatTheUserTypedStaysWhenTheScreenComesBackFromThePhotoPicker() {
        UserSteps.signUp("Asha");
        // Started directly with new_user set to false, as for a user who has already signed up.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompleteProfileActivity.class).putExtra("new_user", false);
        ActivityController<CompleteProfileActivity> edit = Robolectric.buildActivity(CompleteProfileActivity.class, intent).setup();
        ((EditText) edit.get().findViewById(R.id.edtFirstName)).setText("Kiran");
        // the gallery covers the screen, then the screen comes back
        edit.pause().stop().restart().start().resume();
        // The typed Kiran must still be in the field after the lifecycle round trip.
        assertEquals("Kiran", text(edit.get(), R.id.edtFirstName));
    }

    @Test
    public void theSignUpBonusKeepsItsAmountWhenTheScreenIsRotated() {
        // A signed-in user is needed because the main screen is opened directly, with the profile
        // screen's extras set by hand.
        UserSteps.signIn();
        // the main screen as the completed profile opens it for a new user
        MainActivity main = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("new_user", true).putExtra("is_sign_up_bonus", 1).putExtra("sign_up_bonus_amount", 50));
        // Waits for the bonus dialog before recreating, so the recreation happens while the dialog
        // is shown.
        assertTrue(AppRunner.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("fragment_alert") != null, 5000));
        MainActivity rotated = AppRunner.recreate(main);
        DialogFragment bonus = (DialogFragment) rotated.getSupportFragmentManager().findFragmentByTag("fragment_alert");
        // The amount 50 passed as an extra must reappear as ₹50 in the dialog found on the
        // recreated activity.
        assertEquals("₹50 bonus has been added to your wallet", text(bonus.getDialog().getWindow().getDecorView(), R.id.tvBonusAmount));
    }

    @Test
    public void birthDateStopsAtEighteenYearsAgoAndAnUnknownCityIsRefused() {
        CompleteProfileActivity profile = signUpNewUser("9400000002");
        // the picker offers no day after the 18th birthday of someone born today, and opens on it
        String eighteenYearsAgo = Utils.getCurrentDateWithMinusYears("yyyy-MM-dd", 18);
        DatePickerDialog picker = openDatePicker(profile);
        // The picker's max date is a millisecond value. Formatting it as a day compares only the
        // date, not the time of day.
        assertEquals(eighteenYearsAgo, new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date(picker.getDatePicker().getMaxDate())));
        // Confirming without moving the picker accepts the date it opened on, which must be that
        // same latest day.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // This wait's result is not asserted; the next line checks the text and reports the actual
        // value.
        AppRunner.waitFor(() -> eighteenYearsAgo.equals(text(profile, R.id.edtBirthDate)), 2000);
        assertEquals(eighteenYearsAgo, text(profile, R.id.edtBirthDate));

        ((EditText) profile.findViewById(R.id.edtFirstName)).setText("Dev");
        ((EditText) profile.findViewById(R.id.edtLastName)).setText("Shah");
        ((EditText) profile.findViewById(R.id.atvCity)).setText("Atlantis");
        // Names and birth date are valid, so the unknown city Atlantis is the only reason left for
        // the save to be refused.
        profile.findViewById(R.id.btnSave).performClick();
        // The refusal message is looked for among the window's visible texts.
        assertTrue(AppRunner.visibleTexts(profile.getWindow().getDecorView()).contains(profile.getString(R.string.city_no_available)));
        AppRunner.waitFor(() -> false, 500);
        // After a half-second pause no activity may have started, so the screen stayed on the
        // form.
        assertEquals(null, AppRunner.nextStarted());
    }
}
