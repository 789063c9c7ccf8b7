/*
 * Exercises PIN sign-in on the screen reached from sign-up, and on one opened directly with the
 * phone number and country code as extras. A user with a known PIN is first registered on the stub
 * server. typePin then fills the hidden PIN field and taps done, and the tests check which screen
 * follows or which toast shows.
 */
package com.norvirex.heroeseleven.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.norvirex.heroeseleven.AppRunner;
import com.norvirex.heroeseleven.MainActivity;
import com.norvirex.heroeseleven.NorviRex;
import com.norvirex.heroeseleven.R;
import com.norvirex.heroeseleven.UserSteps;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign in with the 4-digit PIN set when the profile was completed. */
@RunWith(RobolectricTestRunner.class)
public class SignInWithPinTest {

    @Before
    public void setUp() {
        AppRunner.boot();
    }

    /**
     * Sets the whole PIN at once on the hidden field, then taps done.
     */
    private static void typePin(Activity screen, String pin) {
        ((EditText) screen.findViewById(R.id.pin_hidden_edittext)).setText(pin);
        screen.findViewById(R.id.btnDone).performClick();
    }

    @Test
    public void pinSignsInToTheMainScreen() throws Exception {
        UserSteps.register("9300000001", "Ravi", "4321");
        SignUpActivity signUp = SignUpTest.openSignUp();
        // btnPin, not btnDone, chooses PIN sign-in for the submitted number.
        SignUpTest.submit(signUp, "9300000001", R.id.btnPin);
        // the number is confirmed in a dialog first
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_txt_yes).performClick();

        Activity pinScreen = AppRunner.followNext(10000);
        assertTrue(String.valueOf(pinScreen), pinScreen instanceof SignInWithPinActivity);
        typePin(pinScreen, "4321");

        Activity next = AppRunner.followNext(10000);
        assertTrue(String.valueOf(next), next instanceof MainActivity);
        // The first name comes from the server record that register created, which shows the
        // sign-in reached it.
        assertEquals("Ravi", NorviRex.getApp().getCurrentUser().getFirstName());
    }

    @Test
    public void shortPinIsNotSentAndWrongPinShowsTheServersError() throws Exception {
        UserSteps.register("9300000002", "Meera", "8642");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SignInWithPinActivity.class)
                .putExtra("phone_no", "9300000002").putExtra("country_code", "+91");
        SignInWithPinActivity pinScreen = AppRunner.launch(intent);

        // Three digits are refused on the screen with error_set_pin_msg.
        typePin(pinScreen, "864");
        assertEquals(pinScreen.getString(R.string.error_set_pin_msg), ShadowToast.getTextOfLatestToast());

        typePin(pinScreen, "1111");
        // A wrong four-digit PIN is sent, and the toast must carry the server's own message within
        // 10000 ms.
        assertTrue(AppRunner.waitFor(() -> "The PIN you entered is incorrect.".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertNull(NorviRex.getApp().getCurrentUser());
        // Neither attempt signs anyone in or starts another screen.
        assertNull(AppRunner.nextStarted());
    }
}
