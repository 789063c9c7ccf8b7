/*
 * Tests the wallet's balance views and the transaction history against the test server. Winnings
 * are set on the server with AppRunner.server.addWinnings after sign-up, then read from the wallet
 * tab, the wallet dialog of a match screen or the history list. openWalletTab is shared with the
 * verification and withdraw tests, and it drops already started activities so that a later
 * AppRunner.followNext returns only what a wallet button starts. Tests that hold the
 * AppRunner.server lock keep the server's answers back until the screen is paused or closed.
 */
package com.norvirex.heroeseleven.wallet;

import static com.norvirex.heroeseleven.UserSteps.shows;
import static com.norvirex.heroeseleven.UserSteps.text;
import static com.norvirex.heroeseleven.UserSteps.waitShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.norvirex.heroeseleven.AppRunner;
import com.norvirex.heroeseleven.MainActivity;
import com.norvirex.heroeseleven.R;
import com.norvirex.heroeseleven.UserSteps;
import com.norvirex.heroeseleven.activity.ActivityAddCashKt;
import com.norvirex.heroeseleven.activity.ActivityMatchContestKt;
import com.norvirex.heroeseleven.activity.ActivityTransactionHistoryKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The wallet tab, the wallet dialog of a match and the transaction history. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    /** Opens the main screen and its wallet tab, and waits for the balances. */
    static MainActivity openWalletTab() {
        MainActivity main = AppRunner.launch(MainActivity.class);
        // Lets the main screen's startup run for its whole 600 bound, then drops every activity
        // started so far.
        AppRunner.waitFor(() -> false, 600);
        while (AppRunner.nextStarted() != null) {
            // only what the wallet starts from here on
        }
        main.findViewById(R.id.action_my_wallet).performClick();
        // Returns only once "Winning Cash" is on the screen.
        waitShown(main, "Winning Cash");
        return main;
    }

    @Test
    public void walletTabShowsDepositWinningsAndBonusFromTheServer() {
        String mobile = UserSteps.signUp("Asha");
        AppRunner.server.addWinnings(mobile, 300);

        MainActivity main = openWalletTab();

        // The total adds deposit, winnings and bonus: 0 + 300 + 50 = 350, with the 50 bonus coming
        // from sign-up.
        assertEquals("₹350", text(main, R.id.tvTotalBalance));
        assertEquals("₹0", text(main, R.id.tvDepositCash));
        assertEquals("₹300", text(main, R.id.tvWinningCash));
        assertEquals("₹50", text(main, R.id.tvCashBonus));
        // Not verified yet: the withdraw card offers verification.
        assertEquals(main.getString(R.string.verify), text(main, R.id.btnWithdraw));
    }

    @Test
    public void walletDialogOfAMatchShowsTheBalancesAndLeadsToAddCash() {
        String mobile = UserSteps.signUp("Asha");
        AppRunner.server.addWinnings(mobile, 120);
        // The match screen takes the match id from the intent; UserSteps.UPCOMING is the id used.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityMatchContestKt.class).putExtra("match_id", UserSteps.UPCOMING);
        ActivityMatchContestKt match = AppRunner.launch(intent);
        // The menu is used only after the match info has loaded.
        assertTrue(AppRunner.waitFor(() -> match.getMatchInfo() != null, 10000));

        shadowOf(match).clickMenuItem(R.id.action_wallet);
        // Gives the dialog fragment time to be added, so it can be found by its tag
        // "fragment_alert".
        AppRunner.waitFor(() -> false, 300);
        DialogFragment dialog = (DialogFragment) match.getSupportFragmentManager().findFragmentByTag("fragment_alert");
        View view = dialog.requireView();
        // The dialog loads its balances by itself: 120 in winnings + 50 bonus gives ₹170.
        assertTrue(AppRunner.waitFor(() -> ((TextView) view.findViewById(R.id.tvTotalBalance)).getText().toString().equals("₹170"), 10000));
        assertEquals("₹0", ((TextView) view.findViewById(R.id.tvDepositCash)).getText().toString());
        assertEquals("₹120", ((TextView) view.findViewById(R.id.tvWinningCash)).getText().toString());

        // Drops what the match screen started, so the next followNext returns the add-cash screen.
        while (AppRunner.nextStarted() != null) {
            // the match screen's own starts
        }
        view.findViewById(R.id.btnAddCash).performClick();
        Activity addCash = AppRunner.followNext(3000);
        assertTrue(addCash instanceof ActivityAddCashKt);
        // The add-cash screen shows the same balance with one decimal place, as ₹170.0.
        assertEquals("₹170.0", text(addCash, R.id.tvCurrentBalance));
    }

    @Test
    public void transactionHistoryPagesThroughAllTransactionsNewestFirst() {
        String mobile = UserSteps.signUp("Asha");
        // Twenty winnings of ₹1 to ₹20, plus the sign-up bonus, make 21 transactions, and the ₹20
        // one is the newest.
        for (int k = 1; k <= 20; k++) {
            AppRunner.server.addWinnings(mobile, k);
        }
        MainActivity main = openWalletTab();
        main.findViewById(R.id.btnView).performClick();
        Activity history = AppRunner.followNext(3000);
        assertTrue(history instanceof ActivityTransactionHistoryKt);
        RecyclerView list = history.findViewById(R.id.recyclerView);
        assertTrue(AppRunner.waitFor(() -> list.getAdapter() != null, 10000));
        // The first page: 15 of the 21 (sign-up bonus and 20 winnings), newest first.
        assertEquals(15, dataSize(list));
        assertTrue(UserSteps.shows(history, "₹20"));

        // Scrolling to the end of the list loads the next page.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // The next page adds the remaining 6: 15 + 6 = 21.
        assertTrue(AppRunner.waitFor(() -> dataSize(list) == 21, 10000));
        // A second scroll to the end must load nothing more; after a pause, the oldest entry, the
        // sign-up bonus, is shown and the count stays 21.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        AppRunner.waitFor(() -> false, 500);
        assertTrue(shows(history, "Sign up bonus"));
        assertEquals(21, dataSize(list));
    }

    @Test
    public void aNextPageThatFailedIsAskedForAgain() {
        // The test expects exactly 20 transactions, so this signed-in user has none besides the
        // winnings.
        String mobile = UserSteps.signIn();
        for (int k = 1; k <= 20; k++) {
            AppRunner.server.addWinnings(mobile, k);
        }
        Activity history = AppRunner.launch(ActivityTransactionHistoryKt.class);
        RecyclerView list = history.findViewById(R.id.recyclerView);
        waitShown(history, "₹20");
        // Makes the server fail the next getTransactionHistory call, which is the second page
        // asked for by scrolling to position 14, the last of the first 15.
        AppRunner.server.failNext("getTransactionHistory");
        list.scrollToPosition(14);
        waitShown(history, "Something went wrong");
        // Scrolling away and back to 14 must ask for the failed page again, after which both pages
        // hold 20 items.
        list.scrollToPosition(0);
        AppRunner.waitFor(() -> false, 300);
        list.scrollToPosition(14);
        assertTrue(AppRunner.waitFor(() -> dataSize(list) == 20, 10000));
    }

    @Test
    public void aPageLoadingWhileTheUserIsAwayIsShownOnReturn() {
        String mobile = UserSteps.signIn();
        AppRunner.server.addWinnings(mobile, 5);
        ActivityController<ActivityTransactionHistoryKt> history;
        // The server answers only once the user has left the screen.
        synchronized (AppRunner.server) {
            // Setup, pause and stop all happen while the lock is held, so the first page's answer
            // arrives after the screen has stopped.
            history = Robolectric.buildActivity(ActivityTransactionHistoryKt.class).setup().pause().stop();
        }
        // After the screen restarts and resumes, its list must hold the single transaction.
        history.restart().resume();
        RecyclerView list = history.get().findViewById(R.id.recyclerView);
        assertTrue(AppRunner.waitFor(() -> list.getAdapter() != null && dataSize(list) == 1, 10000));
    }

    private static int dataSize(RecyclerView list) {
        // Counts the adapter's data list, not getItemCount, because a BaseQuickAdapter's item
        // count can also include header or load-more rows.
        return ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size();
    }

    @Test
    public void walletThatAnswersAfterTheScreenClosedHidesItsProgress() {
        UserSteps.signUp("Asha");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Lets MainActivity's startup finish before the lock is taken.
        AppRunner.waitFor(() -> false, 1000);
        synchronized (AppRunner.server) {
            // The wallet tab is clicked and the screen is destroyed while the wallet request is
            // still unanswered.
            controller.get().findViewById(R.id.action_my_wallet).performClick();
            controller.pause().stop().destroy();
        }
        // the wallet comes to the closed screen
        AppRunner.waitFor(() -> false, 1000);
        // After the answer reaches the closed screen, the latest dialog, the wallet's progress,
        // must not be showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
