/*
 * Drives joining private contests by code under Robolectric. In one case a host shares a contest,
 * and the code in the shared text lets a second user join. In another, an invite link opened at
 * app launch leads to the code screen of its match. Wrong or unusable codes each show their own
 * message. enterCode opens the code screen from a match's contests page, and submit types a code
 * and presses join. Codes for the other cases are made with AESUtils.encrypt of a contest id, as
 * the invite links here carry them.
 */
package com.norvirex.heroeseleven.contest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.google.android.material.tabs.TabLayout;
import com.norvirex.heroeseleven.AppRunner;
import com.norvirex.heroeseleven.R;
import com.norvirex.heroeseleven.UserSteps;
import com.norvirex.heroeseleven.activity.ActivityContestDetailsKt;
import com.norvirex.heroeseleven.activity.ActivityCreateTeamKt;
import com.norvirex.heroeseleven.activity.ActivityMatchContestKt;
import com.norvirex.heroeseleven.activity.ActivityTeamsSelectionKt;
import com.norvirex.heroeseleven.activity.JoinContestViaCodeActivityKt;
import com.norvirex.heroeseleven.model.ContestData;
import com.norvirex.heroeseleven.util.AESUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Private contests joined by the code a contest's share carries, by invite link, and the wrong codes. */
@RunWith(RobolectricTestRunner.class)
public class JoinByCodeTest {

    /** The match screen's "enter contest code" screen of a match. */
    private static JoinContestViaCodeActivityKt enterCode(ActivityMatchContestKt match) {
        // tvEnterContestCode sits on the match screen's contests page, page 0.
        UserSteps.page(match, 0).requireView().findViewById(R.id.tvEnterContestCode).performClick();
        return (JoinContestViaCodeActivityKt) AppRunner.followNext(5000);
    }

    private static void submit(JoinContestViaCodeActivityKt screen, String code) {
        ((EditText) screen.findViewById(R.id.edtContestCode)).setText(code);
        screen.findViewById(R.id.btnJoinContest).performClick();
    }

    @Test
    public void sharedCodeJoinsAFriendToThePrivateContest() throws Exception {
        String host = UserSteps.signIn();
        AppRunner.server.addWinnings(host, 100);
        // This is a 5-spot private contest with a 30 entry fee. The host joins it, so it is listed
        // under My Contests.
        int contestId = UserSteps.addPrivateContest(UserSteps.UPCOMING, "Weekend Friends", 5, 30);
        UserSteps.join(UserSteps.UPCOMING, contestId, UserSteps.addTeam(UserSteps.UPCOMING, UserSteps.TEAM));
        ActivityMatchContestKt hostMatch = UserSteps.openMatch(UserSteps.UPCOMING);
        ((TabLayout) hostMatch.findViewById(R.id.tabLayout)).getTabAt(1).select();
        UserSteps.tap(UserSteps.row(UserSteps.pageList(hostMatch, 1), "Weekend Friends"));
        ActivityContestDetailsKt details = (ActivityContestDetailsKt) AppRunner.followNext(5000);
        assertTrue(UserSteps.shows(details, "Weekend Friends"));
        // The share item is polled for, since it may show only after the contest has loaded.
        android.view.Menu menu = ((androidx.appcompat.widget.Toolbar) details.findViewById(R.id.toolbar)).getMenu();
        assertTrue(AppRunner.waitFor(() -> menu.findItem(R.id.action_share) != null && menu.findItem(R.id.action_share).isVisible(), 5000));
        // This runs the share action as a tap would, and it starts a chooser that wraps the send
        // intent.
        menu.performIdentifierAction(R.id.action_share, 0);
        Intent chooser = UserSteps.started(5000);
        // The shared text sits in the intent carried in the chooser's EXTRA_INTENT.
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The pattern captures the code written in the text and the last segment of the invite
        // link, and the two must be the same string.
        Matcher code = Pattern.compile("contest code (\\S+) or open https://fantasy.example/invite-contest/101/(\\S+)").matcher(text);
        assertTrue(text, code.find());
        assertEquals(code.group(1), code.group(2));

        // The friend now signs in in the host's place and gets a team and 100 in winnings.
        String friend = UserSteps.signIn();
        UserSteps.addTeam(UserSteps.UPCOMING, UserSteps.TEAM);
        AppRunner.server.addWinnings(friend, 100);
        JoinContestViaCodeActivityKt screen = enterCode(UserSteps.openMatch(UserSteps.UPCOMING));
        // With a team already made, a valid code leads to team selection for the contest named in
        // the intent.
        submit(screen, code.group(1));
        Intent pick = UserSteps.started(10000);
        assertEquals(ActivityTeamsSelectionKt.class.getName(), pick.getComponent().getClassName());
        assertEquals(contestId, (int) ((ContestData) pick.getParcelableExtra("extraContestInfo")).getMatchContestId());
        Activity selection = AppRunner.launch(pick);
        UserSteps.pickFirstTeam(selection);
        // returnResult passes the picked team back to the code screen, which then asks the user to
        // confirm the 30 fee.
        UserSteps.returnResult(selection, screen);
        assertTrue(UserSteps.shows(screen, "₹30"));
        UserSteps.dialog(screen, "fragment_alert").getDialog().findViewById(R.id.tvJoin).performClick();

        // After the join, the contest screen opens on tab 1, the leaderboard, and 100 - 30 = 70 is
        // left in the wallet.
        Intent joined = UserSteps.started(10000);
        assertEquals(ActivityContestDetailsKt.class.getName(), joined.getComponent().getClassName());
        assertEquals(contestId, joined.getIntExtra("extraContestId", -1));
        assertEquals(1, joined.getIntExtra("extraDefaultTab", 0));
        assertEquals(70, UserSteps.wallet(friend, "balance"), 0.001);
        assertTrue(UserSteps.myContests(UserSteps.UPCOMING).contains(contestId));
    }

    @Test
    public void inviteLinkFromTheSplashOpensTheJoinOfItsContest() throws Exception {
        UserSteps.signIn();
        // The link's last segment is AESUtils.encrypt of contest id 1001.
        UserSteps.launchApp(Uri.parse("https://www.fantasy.example/invite-contest/101/" + AESUtils.encrypt("1001")));

        // Launch goes through the splash screen, so up to 20 s is allowed for the code screen,
        // which starts with the link's match number.
        Intent byCode = UserSteps.started(20000);
        assertEquals(JoinContestViaCodeActivityKt.class.getName(), byCode.getComponent().getClassName());
        assertEquals(101, byCode.getIntExtra("match_id", -1));
        // No code is typed. After launch the screen goes straight on to the next step.
        AppRunner.launch(byCode);
        // A user without a team of the match goes on to make one for this contest.
        Intent create = UserSteps.started(10000);
        assertEquals(ActivityCreateTeamKt.class.getName(), create.getComponent().getClassName());
        assertEquals(1001, create.getIntExtra("extraContestId", -1));
    }

    @Test
    public void linkToAContestOfAStartedMatchShowsTheDeadline() throws Exception {
        UserSteps.signIn();
        // This link points to contest 1021 of match 103, whose entry has closed.
        UserSteps.launchApp(Uri.parse("https://fantasy.example/invite-contest/103/" + AESUtils.encrypt("1021")));
        Activity screen = AppRunner.followNext(20000);
        assertTrue(screen instanceof JoinContestViaCodeActivityKt);
        assertTrue(UserSteps.shows(screen, "Deadline passed"));
        // Only the message shows, and no further screen starts.
        assertEquals(null, AppRunner.nextStarted());
    }

    @Test
    public void wrongCodesShowTheirErrors() throws Exception {
        UserSteps.signIn();
        JoinContestViaCodeActivityKt screen = enterCode(UserSteps.openMatch(UserSteps.UPCOMING));
        // An empty input gets a prompt for a code.
        submit(screen, "");
        assertTrue(UserSteps.shows(screen, "Please enter a contest code"));
        // Text that is not a code at all is rejected as invalid.
        submit(screen, "WEEKEND42");
        assertTrue(UserSteps.shows(screen, "Invalid contest code"));
        // A fresh code screen is opened for each further case.
        screen = enterCode(UserSteps.openMatch(UserSteps.UPCOMING));
        // A real code, of a contest of another match.
        submit(screen, AESUtils.encrypt("1011"));
        assertTrue(UserSteps.shows(screen, "Invalid contest code"));
        screen = enterCode(UserSteps.openMatch(UserSteps.UPCOMING));
        // A well-formed code whose id has no contest gets its own message.
        submit(screen, AESUtils.encrypt("424242"));
        assertTrue(UserSteps.shows(screen, "This contest is not available."));
        assertEquals(null, AppRunner.nextStarted());
    }
}
