/*
 * Drives the account verification screen through its three pager steps in Robolectric tests:
 * e-mail on page 0, PAN on page 1 and bank on page 2. Each test signs a user up through UserSteps
 * and opens the screen either from the wallet's withdraw button or directly with AppRunner.launch.
 * It then finds the shown step's fragment view with step and acts on it with type, pickState,
 * fillBankStep and refresh. Server state is read and changed through AppRunner.server. Each wait
 * goes through AppRunner.waitFor, whose result is asserted where a timeout must fail the test.
 * open is called first so that the pager has its adapter before step looks for fragment views.
 */
package com.norvirex.heroeseleven.wallet;

import static com.norvirex.heroeseleven.UserSteps.text;
import static com.norvirex.heroeseleven.UserSteps.waitShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.norvirex.heroeseleven.AppRunner;
import com.norvirex.heroeseleven.MainActivity;
import com.norvirex.heroeseleven.R;
import com.norvirex.heroeseleven.UserSteps;
import com.norvirex.heroeseleven.activity.VerifyAccountActivityKt;
import com.norvirex.heroeseleven.activity.WithdrawCashActivityKt;
import com.norvirex.heroeseleven.fragment.AccountVerifyStepOneFragmentKt;
import com.norvirex.heroeseleven.fragment.AccountVerifyStepThreeFragmentKt;
import com.norvirex.heroeseleven.fragment.AccountVerifyStepTwoFragmentKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Account verification: e-mail, PAN with its picture, bank with its proof and the IFSC lookup. */
@RunWith(RobolectricTestRunner.class)
public class VerifyAccountTest {

    /** The view of the verification step shown by the fragment of this class. */
    private static View step(FragmentActivity verify, Class<? extends Fragment> type) {
        // Goes through every fragment the activity's support manager holds and returns the view of
        // the first one of the wanted type that has a view; a matching fragment without a view is
        // passed over.
        for (Fragment fragment : verify.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.getView() != null) {
                return fragment.getView();
            }
        }
        // Fails the test with the class's simple name, for example "No step
        // AccountVerifyStepTwoFragmentKt", when no fragment of that type has a view.
        throw new AssertionError("No step " + type.getSimpleName());
    }

    /**
     * setText notifies the field's text watchers, so reactions to typing, such as the IFSC lookup,
     * still run.
     */
    private static void type(View step, int id, String text) {
        ((EditText) step.findViewById(id)).setText(text);
    }

    private static boolean visible(View step, int id) {
        // isShown is true only when the view and all of its ancestors are visible and it is
        // attached to a window, so a view inside a hidden container counts as not visible.
        return step.findViewById(id).isShown();
    }

    private static void waitFor(Activity activity, View step, int id, String what) {
        // findViewById runs again on each poll, so the id must exist in the step's layout, or the
        // poll throws a NullPointerException instead of waiting.
        if (!AppRunner.waitFor(() -> step.findViewById(id).isShown(), 10000)) {
            // On timeout the message names the awaited view and adds every text on the screen, so
            // a failure shows what the screen displayed instead.
            throw new AssertionError(what + " not shown; the screen shows: " + UserSteps.screenTexts(activity));
        }
    }

    /** The pull-to-refresh gesture: the layout calls its refresh listener; then the refresh ends. */
    private static void refresh(Activity verify) {
        // The layout is found on the activity, not on a step view.
        SwipeRefreshLayout layout = verify.findViewById(R.id.swipeLayout);
        try {
            // Calling setRefreshing(true) from code only shows the spinner and does not call the
            // listener, so SwipeRefreshLayout's private mListener field is read by reflection and
            // the screen's listener is called directly.
            java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            // The spinner is turned on first, as in a real pull, so the wait below has something
            // to see turn off.
            layout.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            // If the field cannot be found or read, the test fails instead of going on without a
            // refresh.
            throw new AssertionError(e);
        }
        // Waits until the screen's refresh handling clears the spinner; the result is not
        // asserted, so a refresh that never ends only uses up the whole bound, and the later
        // assertions decide the outcome.
        AppRunner.waitFor(() -> !layout.isRefreshing(), 10000);
    }

    /** Step three: a proof picked as a PDF, the account twice and the IFSC code, until the bank is found; the step. */
    private static View fillBankStep(VerifyAccountActivityKt verify, String proof) throws java.io.IOException {
        // The proof comes first; the account numbers and IFSC code are typed only after the
        // uploaded row appears.
        View three = step(verify, AccountVerifyStepThreeFragmentKt.class);
        three.findViewById(R.id.btnUploadBankProof).performClick();
        UserSteps.chooseOption(verify.getString(R.string.option_pdf));
        // The name passed in decides the file's extension, so "cheque.dat" gives PDF content under
        // an extension the device has no type for.
        UserSteps.pickFile(verify, pdf(proof));
        waitFor(verify, three, R.id.rtlPANUploaded, "The bank proof");
        // Both account fields get the same number, because the bank step refuses unequal numbers.
        type(three, R.id.edtAccountNumber, "50100012345678");
        type(three, R.id.edtReAccountNumber, "50100012345678");
        // Typing the code is enough to start the bank lookup; the bank name fills in later, so it
        // is polled rather than read at once. HDFC0000001 must give "HDFC Bank".
        type(three, R.id.edtIFSCCode, "HDFC0000001");
        assertTrue(AppRunner.waitFor(() -> text(three, R.id.edtBankName).equals("HDFC Bank"), 10000));
        return three;
    }

    /** A small real PDF document written to a file. */
    private static java.io.File pdf(String name) throws java.io.IOException {
        // A minimal PDF: a header, a catalog, a page tree with one page of 200 by 100 points, a
        // trailer and the end marker, with no cross-reference table.
        String body = "%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n"
                + "2 0 obj << /Type /Pages /Kids [3 0 R] /Count 1 >> endobj\n"
                + "3 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 200 100] >> endobj\n"
                + "trailer << /Root 1 0 R >>\n%%EOF\n";
        // The file goes into the application's cache directory under the given name.
        java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // ISO-8859-1 turns each character into exactly one byte. Files.write with no options
        // creates the file or truncates an existing one, so reusing a name replaces the earlier
        // content.
        java.nio.file.Files.write(file.toPath(), body.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
        return file;
    }

    private static int page(Activity verify) {
        // The pager's page index starts at zero: 0 is the e-mail step, 1 the PAN step and 2 the
        // bank step.
        return ((ViewPager) verify.findViewById(R.id.viewPager)).getCurrentItem();
    }

    private static VerifyAccountActivityKt open(Activity verify) {
        // Fails at once if the started activity is not the verification screen, for example when a
        // button led somewhere else.
        assertTrue(verify instanceof VerifyAccountActivityKt);
        // The step fragments come from the pager's adapter, so step has nothing to find until the
        // adapter is set.
        assertTrue(AppRunner.waitFor(() -> ((ViewPager) verify.findViewById(R.id.viewPager)).getAdapter() != null, 10000));
        // A condition that never holds makes waitFor run for its whole 300 bound, which gives the
        // fragments and their first loads time to settle.
        AppRunner.waitFor(() -> false, 300);
        return (VerifyAccountActivityKt) verify;
    }

    @Test
    public void emailPanAndBankVerifiedThroughTheStepsMakeTheWalletVerified() throws Exception {
        // signUp returns the new user's mobile number, which the server later uses to find that
        // user's e-mail link.
        String mobile = UserSteps.signUp("Asha");
        MainActivity main = WalletTest.openWalletTab();
        main.findViewById(R.id.btnWithdraw).performClick();
        // followNext takes the next activity the app started within 3000, here the one the
        // withdraw button opened.
        VerifyAccountActivityKt verify = open(AppRunner.followNext(3000));

        // Step one: the e-mail gets a link; Next opens once the link is followed.
        View one = step(verify, AccountVerifyStepOneFragmentKt.class);
        type(one, R.id.edtEmail, "asha.rao@mail.example");
        // Asking for verification brings up the submitted panel, and Next stays disabled while the
        // e-mail is unconfirmed.
        one.findViewById(R.id.btnVerifyEmail).performClick();
        waitFor(verify, one, R.id.lnrVerifySubmitted, "The submitted e-mail");
        assertEquals("We have sent a verification link to your e-mail address.", text(one, R.id.tvEmailSubmitSuccessMessage));
        assertEquals("Didn't get the e-mail? Try again", text(one, R.id.tvEmailTryAgain));
        assertFalse(one.findViewById(R.id.btnNext).isEnabled());
        // Following the link that the server made for this mobile confirms the e-mail on the
        // server; the screen shows the change only after the refresh that follows.
        UserSteps.openLink(AppRunner.server.emailLink(mobile));
        refresh(verify);
        assertEquals(verify.getString(R.string.your_email_verified), text(one, R.id.tvEmailStatus));
        assertTrue(one.findViewById(R.id.btnNext).isEnabled());
        one.findViewById(R.id.btnNext).performClick();
        assertEquals(1, page(verify));

        // Step two: the PAN card's picture from the gallery, its details and the state.
        View two = step(verify, AccountVerifyStepTwoFragmentKt.class);
        // The PAN step's upload button has the id btnUploadBankProof, the same id as on the bank
        // step.
        two.findViewById(R.id.btnUploadBankProof).performClick();
        UserSteps.chooseOption(verify.getString(R.string.option_gallery));
        UserSteps.pickFile(verify, UserSteps.picture("pan-card.png"));
        waitFor(verify, two, R.id.rtlPANUploaded, "The PAN picture");
        type(two, R.id.edtName, "Asha Rao");
        // The PAN is typed in lower case, and the later check expects it in upper case, as
        // ABCDE1234F.
        type(two, R.id.edtPanNumber, "abcde1234f");
        type(two, R.id.edtDateOfBirth, "05-03-1990");
        // Types "Maha" and taps its one suggestion, Maharashtra.
        pickState(two, "Maha", "Maharashtra");
        two.findViewById(R.id.btnVerify).performClick();
        waitFor(verify, two, R.id.tvPANSubmitted, "The submitted PAN");
        refresh(verify);
        // The verified message is checked only after a refresh, which loads the step's state from
        // the server again.
        assertEquals(verify.getString(R.string.pan_verified_msg), text(two, R.id.tvPanStatus));
        // On this step tvIFSCCode holds the PAN details, and its text must contain the upper-cased
        // number.
        assertTrue(text(two, R.id.tvIFSCCode).contains("ABCDE1234F"));
        two.findViewById(R.id.btnNext).performClick();
        assertEquals(2, page(verify));

        // Step three: a PDF proof, the account twice, and the bank found from the IFSC code.
        View three = fillBankStep(verify, "cheque.pdf");
        // fillBankStep has already waited for HDFC0000001 to resolve to HDFC Bank; the branch
        // comes from the same lookup.
        assertEquals("Fort, Mumbai", text(three, R.id.edtBankBranch));
        three.findViewById(R.id.btnVerify).performClick();
        waitFor(verify, three, R.id.lnrVerifySubmitted, "The submitted bank account");
        refresh(verify);
        assertEquals(verify.getString(R.string.bank_account_veried_msg), text(three, R.id.tvBankStatus));
        three.findViewById(R.id.btnNext).performClick();
        // Next on the last step ends the verification screen instead of turning a page.
        assertTrue(verify.isFinishing());

        // returnResult hands the finished screen's result back to the main screen, which must then
        // show the success message and label the button "withdraw".
        UserSteps.returnResult(verify, main);
        waitShown(main, main.getString(R.string.account_verified_successfully));
        assertTrue(AppRunner.waitFor(() -> text(main, R.id.btnWithdraw).equals(main.getString(R.string.withdraw)), 10000));
    }

    @Test
    public void aSecondRefreshOfAStepShowsItsNewState() throws Exception {
        String mobile = UserSteps.signUp("Asha");
        VerifyAccountActivityKt verify = open(AppRunner.launch(VerifyAccountActivityKt.class));
        View one = step(verify, AccountVerifyStepOneFragmentKt.class);
        type(one, R.id.edtEmail, "asha.rao@mail.example");
        one.findViewById(R.id.btnVerifyEmail).performClick();
        waitFor(verify, one, R.id.lnrVerifySubmitted, "The submitted e-mail");
        // This first refresh runs before the link is followed, so it loads the unconfirmed state.
        refresh(verify);
        UserSteps.openLink(AppRunner.server.emailLink(mobile));
        // The second refresh must replace that state; the test fails if the step keeps what it
        // loaded the first time.
        refresh(verify);
        assertEquals(verify.getString(R.string.your_email_verified), text(one, R.id.tvEmailStatus));
        assertTrue(one.findViewById(R.id.btnNext).isEnabled());
    }

    /** Types the start of a state's name and picks the suggestion. */
    private static void pickState(View two, String typed, String state) {
        com.norvirex.android.view.AutoCompleteTextView field = two.findViewById(R.id.edtState);
        // Waits for the field to get its adapter of states before typing.
        assertTrue(AppRunner.waitFor(() -> field.getAdapter() != null, 10000));
        field.setText(typed);
        // Filtering runs later; for the typed start, exactly one state must remain, and it must
        // equal the full name passed in.
        assertTrue(AppRunner.waitFor(() -> field.getAdapter().getCount() == 1, 5000));
        assertEquals(state, field.getAdapter().getItem(0));
        // A tap on the one suggestion: the field takes its name and the screen hears which was picked.
        field.setText(state);
        // Only position 0 is given; the parent and view passed to the listener are null.
        field.getOnItemClickListener().onItemClick(null, null, 0, 0);
    }

    @Test
    public void theBankCanBeChangedFromTheWithdrawScreen() throws Exception {
        String mobile = UserSteps.signUp("Asha");
        // After winnings of 500 and verifyAccount with 3, the withdraw button opens the withdraw
        // screen, which shows the saved bank, State Bank of India.
        AppRunner.server.addWinnings(mobile, 500);
        UserSteps.verifyAccount(mobile, 3);
        MainActivity main = WalletTest.openWalletTab();
        main.findViewById(R.id.btnWithdraw).performClick();
        Activity withdraw = AppRunner.followNext(3000);
        waitShown(withdraw, "State Bank of India");

        withdraw.findViewById(R.id.btnChangeBank).performClick();
        VerifyAccountActivityKt verify = open(AppRunner.followNext(3000));
        // Coming from Change Bank, the screen opens on page 2 with the bank form shown, not on the
        // first step.
        assertEquals(2, page(verify));
        View three = step(verify, AccountVerifyStepThreeFragmentKt.class);
        assertTrue(visible(three, R.id.frmAddPANDetails));
        three.findViewById(R.id.btnUploadBankProof).performClick();
        UserSteps.chooseOption(verify.getString(R.string.option_pdf));
        // Unlike fillBankStep, this test fills the bank form without waiting for the uploaded row.
        UserSteps.pickFile(verify, pdf("new-cheque.pdf"));
        type(three, R.id.edtAccountNumber, "998877665544");
        type(three, R.id.edtReAccountNumber, "998877665544");
        type(three, R.id.edtIFSCCode, "ICIC0000104");
        // ICIC0000104 must resolve to ICICI Bank before Verify is pressed.
        assertTrue(AppRunner.waitFor(() -> text(three, R.id.edtBankName).equals("ICICI Bank"), 10000));
        three.findViewById(R.id.btnVerify).performClick();
        waitFor(verify, three, R.id.lnrVerifySubmitted, "The submitted bank account");

        // Back from verification closes the withdraw screen too; opening it again shows the new bank.
        verify.onBackPressed();
        // Results go back in order: from verification to the withdraw screen, then from the
        // withdraw screen to main.
        UserSteps.returnResult(verify, withdraw);
        UserSteps.returnResult(withdraw, main);
        // Lets the closing screens finish, then drops every activity already started, so the next
        // followNext returns only what the withdraw button starts.
        AppRunner.waitFor(() -> false, 1000);
        while (AppRunner.nextStarted() != null) {
            // nothing else
        }
        main.findViewById(R.id.btnWithdraw).performClick();
        Activity again = AppRunner.followNext(3000);
        assertTrue(again instanceof WithdrawCashActivityKt);
        waitShown(again, "ICICI Bank");
        // The account is shown masked to its last four digits: 998877665544 appears as XXXX5544.
        assertEquals("A/C  XXXX5544", text(again, R.id.tvAccountNumber));
    }

    @Test
    public void panStepRefusesAMissingPictureAndAnUnderAgeHolder() throws Exception {
        String mobile = UserSteps.signUp("Asha");
        // After verifyAccount with 1, the e-mail step's Next works at once, so the test goes
        // straight to the PAN step.
        UserSteps.verifyAccount(mobile, 1);
        VerifyAccountActivityKt verify = open(AppRunner.launch(VerifyAccountActivityKt.class));
        step(verify, AccountVerifyStepOneFragmentKt.class).findViewById(R.id.btnNext).performClick();
        View two = step(verify, AccountVerifyStepTwoFragmentKt.class);

        type(two, R.id.edtName, "Asha Rao");
        type(two, R.id.edtPanNumber, "ABCDE1234F");
        // A birth year of 2015 makes the holder under 18, but this first Verify must be refused
        // for the missing picture.
        type(two, R.id.edtDateOfBirth, "05-03-2015");
        two.findViewById(R.id.btnVerify).performClick();
        waitShown(verify, verify.getString(R.string.select_pan_card_image));

        two.findViewById(R.id.btnUploadBankProof).performClick();
        UserSteps.chooseOption(verify.getString(R.string.option_gallery));
        UserSteps.pickFile(verify, UserSteps.picture("pan-card.png"));
        pickState(two, "Karn", "Karnataka");
        two.findViewById(R.id.btnVerify).performClick();
        // With the picture and the state in place, the refusal is about age. Verify stays enabled
        // for another try, and Next stays disabled.
        waitShown(verify, "You must be 18 years or older to verify your PAN.");
        assertTrue(two.findViewById(R.id.btnVerify).isEnabled());
        assertFalse(two.findViewById(R.id.btnNext).isEnabled());
    }

    @Test
    public void bankStepRefusesAMissingProofUnequalAccountNumbersAndAnUnknownIfsc() throws Exception {
        String mobile = UserSteps.signUp("Asha");
        // After verifyAccount with 2, Next on both earlier steps reaches page 2.
        UserSteps.verifyAccount(mobile, 2);
        VerifyAccountActivityKt verify = open(AppRunner.launch(VerifyAccountActivityKt.class));
        step(verify, AccountVerifyStepOneFragmentKt.class).findViewById(R.id.btnNext).performClick();
        step(verify, AccountVerifyStepTwoFragmentKt.class).findViewById(R.id.btnNext).performClick();
        assertEquals(2, page(verify));
        View three = step(verify, AccountVerifyStepThreeFragmentKt.class);

        // Verify on an empty form is refused first for the missing proof.
        three.findViewById(R.id.btnVerify).performClick();
        waitShown(verify, verify.getString(R.string.err_upload_bank_proof));

        three.findViewById(R.id.btnUploadBankProof).performClick();
        UserSteps.chooseOption(verify.getString(R.string.option_gallery));
        UserSteps.pickFile(verify, UserSteps.picture("passbook.png"));
        waitFor(verify, three, R.id.rtlPANUploaded, "The bank proof");
        type(three, R.id.edtAccountNumber, "123456789012");
        // The two numbers differ only in the last digit, 012 against 013, so Verify asks to
        // confirm the account number.
        type(three, R.id.edtReAccountNumber, "123456789013");
        three.findViewById(R.id.btnVerify).performClick();
        waitShown(verify, verify.getString(R.string.confirm_account_number));

        type(three, R.id.edtReAccountNumber, "123456789012");
        // ABCD0123456 is unknown to the lookup, which shows an error and leaves the bank name
        // empty.
        type(three, R.id.edtIFSCCode, "ABCD0123456");
        waitShown(verify, "Please enter a valid IFSC code.");
        assertEquals("", text(three, R.id.edtBankName));
    }

    @Test
    public void bankProofOfAFileTypeTheDeviceDoesNotKnowIsSent() throws Exception {
        String mobile = UserSteps.signUp("Asha");
        UserSteps.verifyAccount(mobile, 2);
        VerifyAccountActivityKt verify = open(AppRunner.launch(VerifyAccountActivityKt.class));
        step(verify, AccountVerifyStepOneFragmentKt.class).findViewById(R.id.btnNext).performClick();
        step(verify, AccountVerifyStepTwoFragmentKt.class).findViewById(R.id.btnNext).performClick();
        // cheque.dat holds PDF content under an extension with no known type, and the account must
        // still be submitted.
        View three = fillBankStep(verify, "cheque.dat");
        three.findViewById(R.id.btnVerify).performClick();
        waitFor(verify, three, R.id.lnrVerifySubmitted, "The submitted bank account");
    }

    @Test
    public void aStateTypedInFullWithoutItsSuggestionIsSentAsThatState() throws Exception {
        String mobile = UserSteps.signUp("Asha");
        UserSteps.verifyAccount(mobile, 1);
        VerifyAccountActivityKt verify = open(AppRunner.launch(VerifyAccountActivityKt.class));
        step(verify, AccountVerifyStepOneFragmentKt.class).findViewById(R.id.btnNext).performClick();
        View two = step(verify, AccountVerifyStepTwoFragmentKt.class);
        two.findViewById(R.id.btnUploadBankProof).performClick();
        UserSteps.chooseOption(verify.getString(R.string.option_gallery));
        UserSteps.pickFile(verify, UserSteps.picture("pan-card.png"));
        type(two, R.id.edtName, "Asha Rao");
        type(two, R.id.edtPanNumber, "ABCDE1234F");
        type(two, R.id.edtDateOfBirth, "05-03-1990");
        com.norvirex.android.view.AutoCompleteTextView state = two.findViewById(R.id.edtState);
        assertTrue(AppRunner.waitFor(() -> state.getAdapter() != null, 10000));
        // The full name is typed but no suggestion is tapped, so the item click listener never
        // runs.
        state.setText("Karnataka");
        two.findViewById(R.id.btnVerify).performClick();
        waitFor(verify, two, R.id.tvPANSubmitted, "The submitted PAN");
        refresh(verify);
        // After the refresh, the submitted details show the typed state in tvBankBranch.
        assertEquals("State: Karnataka", text(two, R.id.tvBankBranch));
    }

    @Test
    public void statesThatArriveAfterTheScreenClosedAreDropped() throws Exception {
        UserSteps.signUp("Asha");
        // Holding the server's lock keeps its answers back while the screen is built and closed.
        synchronized (AppRunner.server) {
            ActivityController<VerifyAccountActivityKt> controller = Robolectric.buildActivity(VerifyAccountActivityKt.class).setup();
            // the details come; the PAN step asks for the states, and the user closes the screen
            assertTrue(AppRunner.waitHeld(() -> controller.get().getSupportFragmentManager().getFragments().stream()
                    .anyMatch(f -> f instanceof AccountVerifyStepTwoFragmentKt && f.getView() != null), 10000));
            // The screen is paused, stopped and destroyed before the states arrive. Once the lock
            // is released, the answers reach the destroyed screen, and the test passes if handling
            // them throws nothing.
            controller.pause().stop().destroy();
        }
        // the states come to the closed screen
        AppRunner.waitFor(() -> false, 1000);
    }
}
