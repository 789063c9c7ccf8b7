/*
 * Walks the sign-up screen against a stub server whose lastOtp reports the code it sent to a
 * number, or null if none. openSignUp and submit are shared with the other login tests. The first
 * opens the app with nobody signed in and returns the sign-up screen. The second fills the number,
 * ticks both required boxes and taps the chosen button. Tests cover the new-user OTP path, guest
 * entry, a wrong OTP followed by the SMS retriever broadcast, the input checks, the phone-number
 * hint result, and Truecaller profiles for a new and a known number.
 */
package com.norvirex.heroeseleven.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.norvirex.heroeseleven.UserSteps.text;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.norvirex.heroeseleven.AppRunner;
import com.norvirex.heroeseleven.MainActivity;
import com.norvirex.heroeseleven.NorviRex;
import com.norvirex.heroeseleven.R;
import com.norvirex.heroeseleven.UserSteps;
import com.norvirex.heroeseleven.util.AppConstants;
import com.norvirex.heroeseleven.util.Utils;
import com.truecaller.android.sdk.TrueProfile;
import com.truecaller.android.sdk.TruecallerSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import stubserver.StubServer;

/** Sign up or sign in with a mobile number and the OTP the server sends. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {
    /**
     * The stub server returned by boot, read to learn which OTP it issued.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = AppRunner.boot();
    }

    /** Opens the app from the launcher: with nobody signed in the splash leads to sign-up. */
    static SignUpActivity openSignUp() {
        UserSteps.launchApp(null);
        // The cast fails the test if the splash leads anywhere other than sign-up.
        return (SignUpActivity) AppRunner.followNext(10000);
    }

    /** Types the number, ticks both boxes and taps the button. */
    static void submit(Activity signUp, String mobile, int button) {
        ((EditText) signUp.findViewById(R.id.etPhoneNumber)).setText(mobile);
        ((CheckBox) signUp.findViewById(R.id.cbPrivacyPolicy)).setChecked(true);
        ((CheckBox) signUp.findViewById(R.id.cbEighteenPlus)).setChecked(true);
        // In these tests btnDone leads to OTP verification and btnPin to PIN sign-in.
        signUp.findViewById(button).performClick();
    }

    @Test
    public void newUserGetsTheOtpAndGoesOnToCompleteTheProfile() {
        SignUpActivity signUp = openSignUp();
        // the terms text from the server links the privacy policy too
        CheckBox terms = signUp.findViewById(R.id.cbPrivacyPolicy);
        Spanned shown = (Spanned) terms.getText();
        // Finds the privacy link by the offset of its text. getSpans over a zero-width range at
        // that offset returns the span covering that position.
        int privacy = shown.toString().indexOf(signUp.getString(R.string.privacy_policy));
        shown.getSpans(privacy, privacy, ClickableSpan.class)[0].onClick(terms);
        // Clicking the span must start a screen with the privacy URL as its EXTRA_URL extra.
        assertEquals("https://mobile-app.example/privacy-policy", AppRunner.nextStarted().getStringExtra(AppConstants.EXTRA_URL));
        signUp.findViewById(R.id.spCountryPicker).performClick();
        // Item 1 of the country list is expected to carry +971.
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(1);
        assertEquals("+971", text(signUp, R.id.tvCountryCode));
        // A nine-digit local number is accepted with +971.
        submit(signUp, "501234567", R.id.btnDone);

        Activity verification = AppRunner.followNext(10000);
        assertTrue(String.valueOf(verification), verification instanceof VerificationActivity);
        // the code the server sent is filled in from its reply
        assertEquals(server.lastOtp("501234567"), text(verification, R.id.edtOtp));
        // A new number has no profile yet, so verifying must lead to CompleteProfileActivity. The
        // number and the chosen code are stored on the current user.
        verification.findViewById(R.id.btnVerify).performClick();

        Activity next = AppRunner.followNext(10000);
        assertTrue(String.valueOf(next), next instanceof CompleteProfileActivity);
        assertEquals("501234567", NorviRex.getApp().getCurrentUser().getMobile());
        assertEquals("+971", NorviRex.getApp().getCurrentUser().getCountryCode());
    }

    @Test
    public void goingOnAsAGuestOpensTheMainScreen() {
        SignUpActivity signUp = openSignUp();
        // The main screen is started and sign-up is finishing.
        signUp.resumeAppAsGuest();
        assertTrue(UserSteps.isOf(AppRunner.nextStarted(), MainActivity.class));
        assertTrue(signUp.isFinishing());
    }

    @Test
    public void wrongOtpIsRefusedAndTheSmsCodeSignsAKnownUserIn() throws Exception {
        UserSteps.register("9200000001", "Asha", "1357");
        SignUpActivity signUp = openSignUp();
        submit(signUp, "9200000001", R.id.btnDone);
        Activity verification = AppRunner.followNext(10000);

        ((EditText) verification.findViewById(R.id.edtOtp)).setText("00000");
        // Five zeros are sent as the OTP. The server rejects them, and no user is signed in and no
        // screen started.
        verification.findViewById(R.id.btnVerify).performClick();
        assertTrue(AppRunner.waitFor(() -> "The OTP you entered is incorrect.".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertNull(NorviRex.getApp().getCurrentUser());
        assertNull(AppRunner.nextStarted());

        // the SMS with the code arrives through the SMS retriever
        Intent sms = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION);
        // The broadcast carries a SUCCESS status and a message with the real OTP among other
        // words, so the code has to be taken out of the text.
        sms.putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS));
        sms.putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "<#> Your verification code is " + server.lastOtp("9200000001") + ". Do not share it.");
        RuntimeEnvironment.getApplication().sendBroadcast(sms);

        // A known user with the right code goes straight to the main screen, not to the profile.
        Activity next = AppRunner.followNext(10000);
        assertTrue(String.valueOf(next), next instanceof MainActivity);
        assertEquals("Asha", NorviRex.getApp().getCurrentUser().getFirstName());
    }

    @Test
    public void numberAndBothBoxesAreCheckedBeforeAnOtpIsSent() {
        SignUpActivity signUp = openSignUp();
        EditText number = signUp.findViewById(R.id.etPhoneNumber);
        signUp.findViewById(R.id.btnDone).performClick();
        // An empty number sets an error on the field itself.
        assertEquals(signUp.getString(R.string.error_please_enter_phone_number), String.valueOf(number.getError()));

        number.setText("98765");
        signUp.findViewById(R.id.btnDone).performClick();
        // Five digits are too few, so the validity error replaces the first one.
        assertEquals(signUp.getString(R.string.error_please_enter_valid__phone_number), String.valueOf(number.getError()));

        number.setText("9200000002");
        ((CheckBox) signUp.findViewById(R.id.cbPrivacyPolicy)).setChecked(true);
        // Only one of the two boxes is ticked, so the refusal comes as a toast rather than a field
        // error.
        signUp.findViewById(R.id.btnDone).performClick();
        assertEquals(signUp.getString(R.string.err_msg_accept_privacy_policy), ShadowToast.getTextOfLatestToast());

        AppRunner.waitFor(() -> false, 500);
        assertNull(AppRunner.nextStarted());
        // No screen started and the server holds no OTP for this number, so no OTP was sent.
        assertNull(server.lastOtp("9200000002"));
    }

    @Test
    public void thePhoneNumberHintFillsTheNumberAndACancelledOneKeepsTheTypedText() {
        SignUpActivity signUp = openSignUp();
        // Truecaller can't be used, so sign-up asks Play services for the phone-number hint
        ShadowActivity.IntentForResult hint = shadowOf(signUp).getNextStartedActivityForResult();
        // The first result request the screen makes is the credentials picker.
        assertEquals("com.google.android.gms.auth.api.credentials.PICKER", hint.intent.getAction());
        EditText number = signUp.findViewById(R.id.etPhoneNumber);
        number.setText("98");
        // A cancelled result with no data leaves the typed 98 alone.
        shadowOf(signUp).receiveResult(hint.intent, Activity.RESULT_CANCELED, null);
        assertEquals("98", number.getText().toString());

        Credential picked = new Credential.Builder("+91 98765 43210").build();
        // A picked +91 98765 43210 becomes 9876543210, with the country code and spaces dropped.
        shadowOf(signUp).receiveResult(hint.intent, Activity.RESULT_OK, new Intent().putExtra(Credential.EXTRA_KEY, picked));
        assertEquals("9876543210", number.getText().toString());
    }

    @Test
    public void truecallerSignsANewNumberUpWithItsProfileAndAKnownNumberIn() throws Exception {
        // a photo the server serves, uploaded by another user
        UserSteps.signIn();
        byte[] png = Files.readAllBytes(UserSteps.picture("avatar.png").toPath());
        // Uploads a picture as a signed-in user to get a URL the stub server serves. That user is
        // then signed out, so sign-up starts with nobody signed in.
        String avatar = NorviRex.apiClient.uploadMedia(Utils.udid(RuntimeEnvironment.getApplication()), NorviRex.getApp().getAccessToken(),
                "USER", null, null, null, null, MultipartBody.Part.createFormData("file", "avatar.png", RequestBody.create(MediaType.get("image/png"), png)))
                .execute().body().getAsJsonObject("data").get("url").getAsString();
        NorviRex.getApp().logoutCurrentUser();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);

        // The shared profile is set before the app opens, so it is in place when sign-up starts.
        TruecallerSDK.testShareProfile(profile("+919500000001", "Ravi", "Kumar", "Pune", avatar));
        openSignUp();
        // openSignUp still passes through the sign-up screen, and the profile screen follows it.
        Activity profile = AppRunner.followNext(10000);
        assertTrue(String.valueOf(profile), profile instanceof CompleteProfileActivity);
        // the profile's names, joined, and its city fill the form; the last name is the signed-in user's,
        // whom the server made from the profile
        assertEquals("Ravi Kumar", text(profile, R.id.edtFirstName));
        assertEquals("Kumar", text(profile, R.id.edtLastName));
        assertEquals("Pune", text(profile, R.id.atvCity));
        // +919500000001 is stored as 9500000001, without the +91 code.
        assertEquals("9500000001", NorviRex.getApp().getCurrentUser().getMobile());
        // Pune resolves to city id 2 on the server's list.
        assertEquals(2, NorviRex.getApp().getCurrentUser().getCityId());
        // The avatar URL is loaded into the image view, and a BitmapDrawable must be there within
        // 10000 ms.
        assertTrue(AppRunner.waitFor(() -> ((ImageView) profile.findViewById(R.id.imgProfilePicture)).getDrawable() instanceof BitmapDrawable, 10000));

        UserSteps.register("9500000002", "Asha", "1357");
        // A registered number shared with a different name, so the server's record decides the
        // name.
        TruecallerSDK.testShareProfile(profile("+919500000002", "A", "R", "Pune", null));
        openSignUp();
        Activity main = AppRunner.followNext(10000);
        assertTrue(String.valueOf(main), main instanceof MainActivity);
        // Asha is the registered name, not the profile's A.
        assertEquals("Asha", NorviRex.getApp().getCurrentUser().getFirstName());
    }

    private static TrueProfile profile(String phoneNumber, String firstName, String lastName, String city, String avatarUrl) {
        // Only the fields the tests vary are set, plus a fixed +91 country code.
        TrueProfile profile = new TrueProfile();
        profile.phoneNumber = phoneNumber;
        profile.countryCode = "+91";
        profile.firstName = firstName;
        profile.lastName = lastName;
        profile.city = city;
        profile.avatarUrl = avatarUrl;
        return profile;
    }
}
