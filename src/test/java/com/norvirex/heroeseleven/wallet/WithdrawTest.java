/*
 * Tests the withdraw screen against the test server's wallet. Each test signs up and adds winnings
 * on the server, and the tests that need a verified user also run UserSteps.verifyAccount, before
 * opening the withdraw screen from the wallet tab or directly. askToWithdraw types an amount and
 * presses the main button, and tells a confirmation from a refusal by whether a new AlertDialog
 * came up. Balances are then checked both on the screen and on the server through
 * UserSteps.wallet.
 */
package com.norvirex.heroeseleven.wallet;

import static com.norvirex.heroeseleven.UserSteps.text;
import static com.norvirex.heroeseleven.UserSteps.waitShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.norvirex.heroeseleven.AppRunner;
import com.norvirex.heroeseleven.MainActivity;
import com.norvirex.heroeseleven.R;
import com.norvirex.heroeseleven.UserSteps;
import com.norvirex.heroeseleven.activity.VerifyAccountActivityKt;
import com.norvirex.heroeseleven.activity.WithdrawCashActivityKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Withdrawing winnings: only a verified user, within the server's limits. */
@RunWith(RobolectricTestRunner.class)
public class WithdrawTest {

    /** Types the amount and asks to withdraw; returns the confirmation, or null when refused. */
    static AlertDialog askToWithdraw(Activity withdraw, String amount) {
        ((EditText) withdraw.findViewById(R.id.edtCashAmount)).setText(amount);
        // Noting the latest dialog before the click lets a dialog left over from an earlier call
        // be told apart from a new one.
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        withdraw.findViewById(R.id.btnPrimary).performClick();
        // Waits its whole 200 for a dialog to appear.
        AppRunner.waitFor(() -> false, 200);
        android.app.Dialog latest = ShadowDialog.getLatestDialog();
        // Returns the dialog only if it is new, not null, still showing and an AlertDialog; a
        // refusal that shows a message instead, as for 150, gives null.
        return latest != before && latest != null && latest.isShowing() && latest instanceof AlertDialog ? (AlertDialog) latest : null;
    }

    @Test
    public void aVerifiedUserWithdrawsAndTheWinningsFall() throws Exception {
        String mobile = UserSteps.signUp("Asha");
        AppRunner.server.addWinnings(mobile, 1000);
        UserSteps.verifyAccount(mobile, 3);
        MainActivity main = WalletTest.openWalletTab();
        assertEquals(main.getString(R.string.withdraw), text(main, R.id.btnWithdraw));

        main.findViewById(R.id.btnWithdraw).performClick();
        Activity withdraw = AppRunner.followNext(3000);
        assertTrue(withdraw instanceof WithdrawCashActivityKt);
        waitShown(withdraw, "State Bank of India");
        // On this screen the total is the winnings alone, ₹1000, without the 50 sign-up bonus.
        assertEquals("₹1000", text(withdraw, R.id.tvTotalBalance));
        assertEquals("A/C  XXXX9012", text(withdraw, R.id.tvAccountNumber));
        assertEquals("You can withdraw between ₹200 and ₹10000 at a time", text(withdraw, R.id.tvMinMaxNote));

        AlertDialog confirm = askToWithdraw(withdraw, "400");
        assertTrue(confirm != null);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The confirmed withdrawal closes the screen, and the server's winnings drop by 400, from
        // 1000 to 600.
        assertTrue(AppRunner.waitFor(withdraw::isFinishing, 10000));
        assertEquals(600, UserSteps.wallet(mobile, "winning"), 0);

        UserSteps.returnResult(withdraw, main);
        assertTrue(AppRunner.waitFor(() -> text(main, R.id.tvWinningCash).equals("₹600"), 10000));
        // The wallet total is 600 in winnings + 50 bonus = ₹650.
        assertEquals("₹650", text(main, R.id.tvTotalBalance));
    }

    @Test
    public void amountsOutsideTheLimitsOrAboveTheWinningsAreRefused() throws Exception {
        String mobile = UserSteps.signUp("Asha");
        AppRunner.server.addWinnings(mobile, 300);
        UserSteps.verifyAccount(mobile, 3);
        Activity withdraw = AppRunner.launch(WithdrawCashActivityKt.class);
        waitShown(withdraw, "State Bank of India");

        // 150 is under the ₹200 minimum and 20000 is over the ₹10000 maximum, so neither brings up
        // a confirmation.
        assertTrue(askToWithdraw(withdraw, "150") == null);
        waitShown(withdraw, "The minimum withdrawal is ₹200");
        assertTrue(askToWithdraw(withdraw, "20000") == null);
        waitShown(withdraw, "The maximum withdrawal is ₹10000");

        // Within the limits but above the winnings: the server refuses it.
        askToWithdraw(withdraw, "500").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The screen accepts 500 and asks for confirmation, but the server refuses it as more than
        // the ₹300 in winnings. The screen stays open, and the winnings stay at 300.
        waitShown(withdraw, "You can withdraw up to your winnings of ₹300.");
        assertFalse(withdraw.isFinishing());
        assertEquals(300, UserSteps.wallet(mobile, "winning"), 0);
    }

    @Test
    public void anUnverifiedUserIsSentToVerificationInsteadOfWithdrawing() {
        String mobile = UserSteps.signUp("Asha");
        AppRunner.server.addWinnings(mobile, 500);
        MainActivity main = WalletTest.openWalletTab();

        main.findViewById(R.id.btnWithdraw).performClick();
        // For an unverified user, the same button that withdraws opens verification instead.
        Activity next = AppRunner.followNext(3000);
        assertTrue(next instanceof VerifyAccountActivityKt);
        // Pressing withdraw while unverified leaves the server's winnings at 500.
        assertEquals(500, UserSteps.wallet(mobile, "winning"), 0);
    }
}
