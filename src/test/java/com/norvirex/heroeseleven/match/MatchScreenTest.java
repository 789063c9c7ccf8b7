/*
 * Exercises the match screen through a signed-in user and the test server. It covers the header
 * and countdown, the deadline sheet that appears once the start time passes, closing the screen
 * just after its match loads, and the Contests tab with each row's texts and info popups. The
 * paging tests use 16 contests: the list shows 15, loads the last one when scrolled to its end,
 * and goes back to the first page on refresh. When a next-page request fails, the list keeps its
 * rows and asks again on a later scroll. A wait whose condition never holds works as a fixed
 * pause, because it returns only at its timeout.
 */
package com.norvirex.heroeseleven.match;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.norvirex.heroeseleven.AppRunner;
import com.norvirex.heroeseleven.R;
import com.norvirex.heroeseleven.UserSteps;
import com.norvirex.heroeseleven.activity.ActivityMatchContestKt;
import com.norvirex.heroeseleven.dialog.DeadlinePassedBottomSheetFragmentKt;
import com.norvirex.heroeseleven.fragment.ContestsFragmentKt;
import com.norvirex.heroeseleven.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

/** The match screen (ActivityMatchContestKt) and its tabs, as a user opens them from a match. */
@RunWith(RobolectricTestRunner.class)
public class MatchScreenTest {

    @Test
    public void headerCountsDownToTheStartThenTheDeadlineSheetClosesTheScreen() {
        UserSteps.signIn();
        ActivityMatchContestKt screen = UserSteps.openMatch(UserSteps.UPCOMING);
        assertTrue(AppRunner.waitFor(() -> UserSteps.text(screen, R.id.tvTeamAName).equals("Coastal Kings"), 8000));
        assertEquals("Desert Falcons", UserSteps.text(screen, R.id.tvTeamBName));
        assertEquals("CK vs DF", screen.getTitle().toString());
        String countdown = UserSteps.text(screen, R.id.tvCountDownView);
        // A digit from 1 to 9 shows that the countdown still has time left, rather than reading
        // all zeros.
        assertTrue(countdown, countdown.matches(".*[1-9].*"));

        // Milliseconds until the match start, parsed from the start time in the given pattern.
        // Idling by this plus one minute advances the clock and runs the tasks posted to the main
        // looper up to that moment.
        long left = Utils.getDateMilisecFromString(screen.getMatchInfo().getStartDatetime(), "yyyy-MM-dd'T'HH:mm:ss") - System.currentTimeMillis();
        // The clock runs on to a minute past the start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(left + 60_000));
        DeadlinePassedBottomSheetFragmentKt sheet = UserSteps.fragment(screen, DeadlinePassedBottomSheetFragmentKt.class);
        assertNotNull("deadline sheet", sheet);
        // Not cancelable, so the user cannot dismiss the sheet and stay on the screen.
        assertFalse(sheet.isCancelable());
        sheet.requireView().findViewById(R.id.btnViewMatches).performClick();
        AppRunner.waitFor(() -> true, 0);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void closingTheScreenRightAfterTheMatchArrivesKeepsTheAppRunning() {
        UserSteps.signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityMatchContestKt.class).putExtra("match_id", UserSteps.UPCOMING);
        ActivityController<ActivityMatchContestKt> screen = Robolectric.buildActivity(ActivityMatchContestKt.class, intent).setup();
        assertTrue(AppRunner.waitFor(() -> screen.get().getMatchInfo() != null, 8000));
        screen.pause().stop().destroy();
        // Passes only if nothing still queued for the destroyed screen throws during this second
        // of idling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void contestsTabShowsEachContestsFeePrizeAndSpotsLeft() {
        UserSteps.signIn();
        ActivityMatchContestKt screen = UserSteps.openMatch(UserSteps.UPCOMING);
        TabLayout tabs = screen.findViewById(R.id.tabLayout);
        assertEquals("Contests", tabs.getTabAt(0).getText().toString());
        assertEquals("My Contests (0)", tabs.getTabAt(1).getText().toString());
        assertEquals("My Teams (0)", tabs.getTabAt(2).getText().toString());
        RecyclerView list = UserSteps.loadedList(UserSteps.contests(screen, "contest"), 3);
        List<String> mega = UserSteps.rowTexts(list, 0);
        // The spots-left text is built from the server's current value for contest 1001, not from
        // a fixed number.
        String megaLeft = UserSteps.contest(1001).get("sports_remain").getAsInt() + " spots left";
        // containsAll only checks that each text appears somewhere in the row, in any order.
        assertTrue(mega.toString(), mega.containsAll(List.of("Mega Contest", "₹49", "₹22500", "₹5000", "Upto 6 entries", "500 Spots", megaLeft)));
        List<String> headToHead = UserSteps.rowTexts(list, 1);
        assertTrue(headToHead.toString(), headToHead.containsAll(List.of("Head to Head", "₹100", "Single entry", "2 Spots")));
    }

    @Test
    public void infoIconsOfARowExplainEntriesAndPrizes() {
        UserSteps.signIn();
        ActivityMatchContestKt screen = UserSteps.openMatch(UserSteps.UPCOMING);
        RecyclerView list = UserSteps.loadedList(UserSteps.contests(screen, "contest"), 3);
        UserSteps.tap(list, 0, R.id.imgEntryInfo);
        assertTrue(UserSteps.screenTexts(screen).contains("You can join this contest with up to 6 teams"));
        UserSteps.tap(list, 1, R.id.imgEntryInfo);
        assertTrue(UserSteps.screenTexts(screen).contains("You can join this contest with only 1 team"));
        UserSteps.tap(list, 0, R.id.imgWinningBreakUpInfoFirst);
        assertTrue(UserSteps.screenTexts(screen).contains("The first rank wins ₹5000"));
        UserSteps.tap(list, 0, R.id.imgWinningBreakUpInfo);
        assertTrue(UserSteps.screenTexts(screen).contains("Winnings can be withdrawn to your bank account or used to join contests"));
    }

    @Test
    public void contestsPageOnScrollAndPullToRefreshStartsAgainFromTheFirstPage() {
        UserSteps.signIn();
        // The 13 private contests join the 3 listed before, making 16: one full page of 15 and one
        // row left over for the second page.
        for (int k = 1; k <= 13; k++) UserSteps.addPrivateContest(UserSteps.UPCOMING, "League " + k, 3, 25);
        ActivityMatchContestKt screen = UserSteps.openMatch(UserSteps.UPCOMING);
        ContestsFragmentKt fragment = UserSteps.contests(screen, "contest");
        RecyclerView list = UserSteps.loadedList(fragment, 15);
        assertEquals(15, list.getAdapter().getItemCount());
        list.scrollToPosition(14);
        // Scrolling to the last row of the first page asks for page two, which holds only the 16th
        // contest.
        assertTrue(AppRunner.waitFor(() -> list.getAdapter().getItemCount() == 16, 8000));
        assertTrue(UserSteps.rowTexts(list, 15).contains("Private Contest"));
        // Index 15 holds League 13, the last contest added.
        assertEquals("League 13", fragment.getContestAdapterKt().getData().get(15).getContestName());

        list.scrollToPosition(0);
        // A condition that never holds makes this a fixed 300 ms pause before the refresh.
        AppRunner.waitFor(() -> false, 300);
        fragment.onRefresh();
        // The refresh drops the second page, so the count falls back to the first page's 15, with
        // the Mega Contest on top again.
        assertTrue(AppRunner.waitFor(() -> list.getAdapter().getItemCount() == 15, 8000));
        assertTrue(UserSteps.rowTexts(list, 0).contains("Mega Contest"));
    }

    @Test
    public void aFailedNextPageOfContestsKeepsTheListAndIsAskedForAgain() {
        UserSteps.signIn();
        for (int k = 1; k <= 13; k++) UserSteps.addPrivateContest(UserSteps.UPCOMING, "League " + k, 3, 25);
        ActivityMatchContestKt screen = UserSteps.openMatch(UserSteps.UPCOMING);
        ContestsFragmentKt fragment = UserSteps.contests(screen, "contest");
        RecyclerView list = UserSteps.loadedList(fragment, 15);
        // The next getMatchContestList call is set to fail, so the page request that the scroll
        // below starts gets an error.
        AppRunner.server.failNext("getMatchContestList");
        list.scrollToPosition(14);
        AppRunner.waitFor(() -> false, 1000);
        // After the failed page, the main content stays visible and the 15 loaded rows remain.
        assertEquals(View.VISIBLE, fragment.requireView().findViewById(R.id.lnrMainData).getVisibility());
        assertEquals(15, list.getAdapter().getItemCount());

        // Moving to the top and back to the end makes the list ask for the page again; this time
        // the server answers and the 16th row arrives.
        list.scrollToPosition(0);
        AppRunner.waitFor(() -> false, 300);
        list.scrollToPosition(14);
        assertTrue(AppRunner.waitFor(() -> list.getAdapter().getItemCount() == 16, 8000));
    }
}
