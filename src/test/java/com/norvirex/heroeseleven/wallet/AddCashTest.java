/*
 * Drives the add-cash flow: the amount screen, the payment screen, and its two gateways, Paytm and
 * Razorpay. The pay helper enters an amount and follows to the payment screen; tests that expect
 * success queue a gateway response with PaytmPGService.testResponse or Checkout.testSucceed before
 * pressing Pay. Each test then checks the server's deposit figure for the user and the balance and
 * messages on screen.
 */
package com.norvirex.heroeseleven.wallet;

import static com.norvirex.heroeseleven.UserSteps.text;
import static com.norvirex.heroeseleven.UserSteps.waitShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;

import com.norvirex.heroeseleven.AppRunner;
import com.norvirex.heroeseleven.MainActivity;
import com.norvirex.heroeseleven.NorviRex;
import com.norvirex.heroeseleven.R;
import com.norvirex.heroeseleven.UserSteps;
import com.norvirex.heroeseleven.activity.ActivityAddCashKt;
import com.norvirex.heroeseleven.activity.MakePaymentActivityKt;
import com.paytm.pgsdk.PaytmPGService;
import com.razorpay.Checkout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Add cash: the amount, the payment screen and its two gateways (unpaid unless a test pays). */
@RunWith(RobolectricTestRunner.class)
public class AddCashTest {

    /** Types the amount on the add-cash screen and goes on to the payment screen. */
    private static MakePaymentActivityKt pay(Activity addCash, String amount) {
        ((EditText) addCash.findViewById(R.id.edtAmount)).setText(amount);
        // Clicking Add Cash starts the payment screen, which AppRunner.followNext picks up within
        // 3000 ms.
        addCash.findViewById(R.id.btnAddCash).performClick();
        Activity pay = AppRunner.followNext(3000);
        assertTrue(pay instanceof MakePaymentActivityKt);
        return (MakePaymentActivityKt) pay;
    }

    @Test
    public void paidCashReachesTheServerAndTheWalletBalanceRises() {
        String mobile = UserSteps.signUp("Asha");
        MainActivity main = WalletTest.openWalletTab();
        // A new sign-up starts with ₹50 in total.
        assertEquals("₹50", text(main, R.id.tvTotalBalance));

        main.findViewById(R.id.btnAddCash).performClick();
        Activity addCash = AppRunner.followNext(3000);
        assertTrue(addCash instanceof ActivityAddCashKt);
        MakePaymentActivityKt pay = pay(addCash, "250");
        assertEquals("₹250", text(pay, R.id.tvFinalPrice));
        pay.findViewById(R.id.rbPaytm).performClick();
        Bundle paid = new Bundle();
        paid.putString("STATUS", "TXN_SUCCESS");
        paid.putString("RESPCODE", "01");
        paid.putString("RESPMSG", "Txn Success");
        paid.putString("TXNID", "PAYTM0001");
        // The success bundle is queued before Pay is pressed, so the Paytm call gets it as its
        // response.
        PaytmPGService.testResponse(paid);
        pay.findViewById(R.id.btnPayNow).performClick();

        assertTrue(AppRunner.waitFor(pay::isFinishing, 10000));
        // The server records the deposit of 250.
        assertEquals(250, UserSteps.wallet(mobile, "deposit"), 0);
        UserSteps.returnResult(pay, addCash);
        // The results pass back from the payment screen to add cash and then to the wallet tab,
        // which shows the success message and refreshes.
        UserSteps.returnResult(addCash, main);
        waitShown(main, main.getString(R.string.add_cash_success_msg));
        // 50 + 250 = 300 in total, with the deposit part at 250.
        assertTrue(AppRunner.waitFor(() -> text(main, R.id.tvTotalBalance).equals("₹300"), 10000));
        assertEquals("₹250", text(main, R.id.tvDepositCash));
    }

    @Test
    public void unpaidPaymentsLeaveTheUserOnThePaymentScreenAndTheBalanceStays() {
        String mobile = UserSteps.signUp("Asha");
        Activity addCash = AppRunner.launch(ActivityAddCashKt.class);
        MakePaymentActivityKt pay = pay(addCash, "100");

        // UPI (Razorpay) is chosen; a user with no e-mail must give one first.
        pay.findViewById(R.id.btnPayNow).performClick();
        // The e-mail is asked for before any gateway is tried.
        waitShown(pay, pay.getString(R.string.error_enter_email));
        ((EditText) pay.findViewById(R.id.edtEmail)).setText("asha@mail.example");
        pay.findViewById(R.id.btnPayNow).performClick();
        // Unpaid: the user stays on the screen to try again, and nothing reaches the wallet.
        AppRunner.waitFor(() -> false, 1500);
        assertFalse(pay.isFinishing());
        assertEquals(0, UserSteps.wallet(mobile, "deposit"), 0);

        // Switching to Paytm with no queued response leaves the payment unpaid as well.
        pay.findViewById(R.id.rbPaytm).performClick();
        pay.findViewById(R.id.btnPayNow).performClick();
        AppRunner.waitFor(() -> false, 1500);
        assertFalse(pay.isFinishing());
        assertEquals(0, UserSteps.wallet(mobile, "deposit"), 0);
    }

    @Test
    public void aFailedPaymentTellsTheUserWhy() {
        UserSteps.signUp("Asha");
        Activity addCash = AppRunner.launch(ActivityAddCashKt.class);
        MakePaymentActivityKt pay = pay(addCash, "100");
        pay.findViewById(R.id.rbPaytm).performClick();
        pay.findViewById(R.id.btnPayNow).performClick();
        // With no queued response, the Paytm attempt shows the general failure message and then
        // the gateway's reason.
        waitShown(pay, pay.getString(R.string.payment_fail));
        waitShown(pay, "Transaction cancelled: no payment gateway is available");
        assertFalse(pay.isFinishing());
    }

    @Test
    public void theEmailGivenForAPaymentIsSavedOnTheServer() {
        String mobile = UserSteps.signUp("Asha");
        Activity addCash = AppRunner.launch(ActivityAddCashKt.class);
        MakePaymentActivityKt pay = pay(addCash, "100");
        ((EditText) pay.findViewById(R.id.edtEmail)).setText("asha@mail.example");
        pay.findViewById(R.id.btnPayNow).performClick();
        // The e-mail is stored on the local user and on the server.
        assertTrue(AppRunner.waitFor(() -> "asha@mail.example".equals(NorviRex.getApp().getCurrentUser().getEmail()), 10000));
        assertEquals("asha@mail.example", AppRunner.server.email(mobile));
    }

    @Test
    public void aRazorpayPaymentMadeByTheTestCreditsTheWallet() {
        String mobile = UserSteps.signUp("Asha");
        Activity addCash = AppRunner.launch(ActivityAddCashKt.class);
        MakePaymentActivityKt pay = pay(addCash, "75");
        pay.findViewById(R.id.rbRazorPayCard).performClick();
        ((EditText) pay.findViewById(R.id.edtEmail)).setText("asha@mail.example");
        // A Razorpay success with this payment id is queued before Pay is pressed.
        Checkout.testSucceed("pay_T0001");
        pay.findViewById(R.id.btnPayNow).performClick();

        assertTrue(AppRunner.waitFor(pay::isFinishing, 10000));
        assertEquals(75, UserSteps.wallet(mobile, "deposit"), 0);
        UserSteps.returnResult(pay, addCash);
        // On the paid result the add-cash screen closes too.
        assertTrue(addCash.isFinishing());
    }

    @Test
    public void amountsOutsideWhatCanBeAddedAreRefused() {
        UserSteps.signUp("Asha");
        Activity addCash = AppRunner.launch(ActivityAddCashKt.class);
        addCash.findViewById(R.id.btnAddCash).performClick();
        // An empty amount gets its own message.
        waitShown(addCash, addCash.getString(R.string.msg_enter_amount));
        ((EditText) addCash.findViewById(R.id.edtAmount)).setText("0");
        addCash.findViewById(R.id.btnAddCash).performClick();
        waitShown(addCash, addCash.getString(R.string.msg_enter_valid_amount));
        // Neither refused amount started a screen.
        assertTrue(AppRunner.nextStarted() == null);

        // Above the server's limit the payment request itself is refused.
        MakePaymentActivityKt pay = pay(addCash, "20000");
        pay.findViewById(R.id.rbPaytm).performClick();
        pay.findViewById(R.id.btnPayNow).performClick();
        waitShown(pay, "You can add ₹1 to ₹10000 at a time.");
        // The server's refusal is shown instead of the general payment failure.
        assertFalse(UserSteps.screenTexts(pay).contains(pay.getString(R.string.payment_fail)));
    }
}
