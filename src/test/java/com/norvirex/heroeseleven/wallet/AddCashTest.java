package com.norvirex.heroeseleven.wallet;

import static com.norvirex.heroeseleven.wallet.Session.shows;
import static com.norvirex.heroeseleven.wallet.Session.text;
import static com.norvirex.heroeseleven.wallet.Session.waitShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;

import com.norvirex.heroeseleven.AppRunner;
import com.norvirex.heroeseleven.MainActivity;
import com.norvirex.heroeseleven.R;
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
        addCash.findViewById(R.id.btnAddCash).performClick();
        Activity pay = AppRunner.followNext(3000);
        assertTrue(pay instanceof MakePaymentActivityKt);
        return (MakePaymentActivityKt) pay;
    }

    private static double deposit(String mobile) {
        return AppRunner.server.wallet(mobile).get("deposit").getAsDouble();
    }

    @Test
    public void paidCashReachesTheServerAndTheWalletBalanceRises() {
        String mobile = Session.signIn();
        MainActivity main = WalletTest.openWalletTab();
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
        PaytmPGService.testResponse(paid);
        pay.findViewById(R.id.btnPayNow).performClick();

        assertTrue(AppRunner.waitFor(pay::isFinishing, 10000));
        assertEquals(250, deposit(mobile), 0);
        Session.returnResult(pay, addCash);
        Session.returnResult(addCash, main);
        waitShown(main, main.getString(R.string.add_cash_success_msg));
        assertTrue(AppRunner.waitFor(() -> text(main, R.id.tvTotalBalance).equals("₹300"), 10000));
        assertEquals("₹250", text(main, R.id.tvDepositCash));
    }

    @Test
    public void unpaidPaymentsShowTheFailureAndTheBalanceStays() {
        String mobile = Session.signIn();
        Activity addCash = AppRunner.launch(ActivityAddCashKt.class);
        MakePaymentActivityKt pay = pay(addCash, "100");

        // UPI (Razorpay) is chosen; a user with no e-mail must give one first.
        pay.findViewById(R.id.btnPayNow).performClick();
        waitShown(pay, pay.getString(R.string.error_enter_email));
        ((EditText) pay.findViewById(R.id.edtEmail)).setText("asha@mail.example");
        pay.findViewById(R.id.btnPayNow).performClick();
        waitShown(pay, pay.getString(R.string.payment_fail_msg));
        assertFalse(pay.isFinishing());
        assertEquals(0, deposit(mobile), 0);

        // Paytm's unpaid answer shows the gateway's own message.
        pay.findViewById(R.id.rbPaytm).performClick();
        pay.findViewById(R.id.btnPayNow).performClick();
        waitShown(pay, "no payment gateway is available");
        assertFalse(pay.isFinishing());
        assertEquals(0, deposit(mobile), 0);
    }

    @Test
    public void aRazorpayPaymentMadeByTheTestCreditsTheWallet() {
        String mobile = Session.signIn();
        Activity addCash = AppRunner.launch(ActivityAddCashKt.class);
        MakePaymentActivityKt pay = pay(addCash, "75");
        pay.findViewById(R.id.rbRazorPayCard).performClick();
        ((EditText) pay.findViewById(R.id.edtEmail)).setText("asha@mail.example");
        Checkout.testSucceed("pay_T0001");
        pay.findViewById(R.id.btnPayNow).performClick();

        assertTrue(AppRunner.waitFor(pay::isFinishing, 10000));
        assertEquals(75, deposit(mobile), 0);
        Session.returnResult(pay, addCash);
        assertTrue(addCash.isFinishing());
    }

    @Test
    public void amountsOutsideWhatCanBeAddedAreRefused() {
        Session.signIn();
        Activity addCash = AppRunner.launch(ActivityAddCashKt.class);
        addCash.findViewById(R.id.btnAddCash).performClick();
        waitShown(addCash, addCash.getString(R.string.msg_enter_amount));
        ((EditText) addCash.findViewById(R.id.edtAmount)).setText("0");
        addCash.findViewById(R.id.btnAddCash).performClick();
        waitShown(addCash, addCash.getString(R.string.msg_enter_valid_amount));
        assertTrue(AppRunner.nextStarted() == null);

        // Above the server's limit the payment request itself is refused.
        MakePaymentActivityKt pay = pay(addCash, "20000");
        pay.findViewById(R.id.rbPaytm).performClick();
        pay.findViewById(R.id.btnPayNow).performClick();
        waitShown(pay, "You can add ₹1 to ₹10000 at a time.");
        assertFalse(shows(pay, pay.getString(R.string.payment_fail)));
    }
}
