/*
 * Drives the private-contest creation screen under Robolectric, starting from a match's contests
 * page. Each form field checks its bounds as it is typed. The prize pool is fetched after typing
 * stops, and Next stays off until that pool matches the current values. The main path continues
 * through the prize distribution screen, a team made for the contest and the join confirmation. It
 * then passes results back down to the match screen and checks the wallet and My Contests. Two
 * helpers fill a field and read a TextInputLayout error.
 */
package com.norvirex.heroeseleven.contest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.norvirex.heroeseleven.AppRunner;
import com.norvirex.heroeseleven.R;
import com.norvirex.heroeseleven.UserSteps;
import com.norvirex.heroeseleven.activity.ActivityCreateTeamKt;
import com.norvirex.heroeseleven.activity.ActivityMatchContestKt;
import com.norvirex.heroeseleven.activity.ChoosePrizeDistributionActivityKt;
import com.norvirex.heroeseleven.activity.CreateContestActivityKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Creating a private contest: name, size, fee and entries in bounds, prize distribution, then a team and the join. */
@RunWith(RobolectricTestRunner.class)
public class CreateContestTest {

    /**
     * setText fires the field's text watchers, so validation and the pool request run just as they
     * would for typed text.
     */
    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    /**
     * Returns the layout's error as a String, or null when none is set.
     */
    private static String error(Activity screen, int layout) {
        CharSequence error = ((TextInputLayout) screen.findViewById(layout)).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void privateContestIsCreatedThenJoinedWithANewTeam() throws Exception {
        String mobile = UserSteps.signIn();
        // 100 in winnings pays the 25 fee, leaving 75 at the end.
        AppRunner.server.addWinnings(mobile, 100);
        ActivityMatchContestKt match = UserSteps.openMatch(UserSteps.UPCOMING);
        // tvCreateContest sits on the contests page, page 0, of the match screen.
        UserSteps.page(match, 0).requireView().findViewById(R.id.tvCreateContest).performClick();
        Intent createIntent = UserSteps.started(5000);
        CreateContestActivityKt create = AppRunner.launch(createIntent);
        type(create, R.id.edtContestName, "Office League");
        type(create, R.id.edtContestSize, "4");
        type(create, R.id.edtEntryFee, "25");
        // The prize pool is asked for once the typing stops: 4 x 25 less the 15% commission.
        assertTrue(AppRunner.waitFor(() -> ((TextView) create.findViewById(R.id.tvPrizePool)).getText().toString().equals("₹85"), 10000));
        // Next turns on only once the pool for the typed values is in.
        assertTrue(create.findViewById(R.id.btnPrimary).isEnabled());
        create.findViewById(R.id.btnPrimary).performClick();

        Intent chooseIntent = UserSteps.started(5000);
        assertTrue(UserSteps.isOf(chooseIntent, ChoosePrizeDistributionActivityKt.class));
        ChoosePrizeDistributionActivityKt choose = AppRunner.launch(chooseIntent);
        assertTrue(UserSteps.shows(choose, "Office League"));
        // The two-winner distribution is picked by its row text.
        UserSteps.tap(UserSteps.row(choose.findViewById(R.id.recyclerView), "2 Winners"));
        choose.findViewById(R.id.btnPrimary).performClick();

        Intent team = UserSteps.started(10000);
        assertTrue(UserSteps.isOf(team, ActivityCreateTeamKt.class));
        // The team screen is asked for a team for the contest just created, whose id the choose
        // screen holds.
        assertEquals((int) choose.getContestData().getMatchContestId(), team.getIntExtra("extraContestId", -1));
        // Rather than building a team through the UI, a team is added on the server and its id is
        // handed back as the team screen's OK result.
        shadowOf(choose).receiveResult(team, Activity.RESULT_OK, new Intent().putExtra("extraTeamId", UserSteps.addTeam(UserSteps.UPCOMING, UserSteps.TEAM)));
        // The confirmation shows the 25 entry fee.
        assertTrue(UserSteps.shows(choose, "₹25"));
        UserSteps.dialog(choose, "fragment_alert").getDialog().findViewById(R.id.tvJoin).performClick();
        // Joining finishes the choose screen.
        assertTrue(AppRunner.waitFor(choose::isFinishing, 10000));
        // Results are passed back down the stack, from choose to create and then from create to
        // match.
        UserSteps.returnResult(choose, create);
        UserSteps.returnResult(create, match);

        // 100 - 25 = 75.
        assertEquals(75, UserSteps.wallet(mobile, "balance"), 0.001);
        assertEquals(1, UserSteps.myContests(UserSteps.UPCOMING).size());
        TabLayout tabs = match.findViewById(R.id.tabLayout);
        // The My Contests tab title counts the new entry once the match screen reloads.
        assertTrue(AppRunner.waitFor(() -> tabs.getTabAt(1).getText().toString().equals("My Contests (1)"), 10000));
        UserSteps.row(UserSteps.pageList(match, 1), "Office League");
    }

    @Test
    public void valuesOutOfBoundsAreRefusedWithTheirLimits() throws Exception {
        UserSteps.signIn();
        ActivityMatchContestKt match = UserSteps.openMatch(UserSteps.UPCOMING);
        UserSteps.page(match, 0).requireView().findViewById(R.id.tvCreateContest).performClick();
        CreateContestActivityKt create = (CreateContestActivityKt) AppRunner.followNext(5000);
        type(create, R.id.edtContestName, "Four");
        // Four characters is one short of the minimum of five.
        assertEquals("Enter at least 5 characters", error(create, R.id.ilContestName));
        // The field takes no 25th character.
        type(create, R.id.edtContestName, "This name is far too long");
        // The typed name has 25 characters. The last one is dropped, and the counter shows the 24
        // limit reached.
        assertEquals("This name is far too lon", ((EditText) create.findViewById(R.id.edtContestName)).getText().toString());
        assertEquals("24/24", ((TextView) create.findViewById(R.id.tvTitleCharacterLimit)).getText().toString());
        type(create, R.id.edtContestName, "Office League");
        // Size bounds are 2 to 1000, and each is checked one past its edge.
        type(create, R.id.edtContestSize, "1");
        assertEquals("Minimum value is 2", error(create, R.id.ilContestSize));
        type(create, R.id.edtContestSize, "1001");
        assertEquals("Maximum value is 1000", error(create, R.id.ilContestSize));
        // Fee bounds are 22 to 10000, checked the same way.
        type(create, R.id.edtEntryFee, "21");
        assertEquals("Minimum value is 22", error(create, R.id.ilEntryFee));
        type(create, R.id.edtEntryFee, "10001");
        assertEquals("Maximum value is 10000", error(create, R.id.ilEntryFee));

        // Many entries per user are offered from 11 spots on, 2 to 11 of them.
        type(create, R.id.edtEntryFee, "30");
        type(create, R.id.edtContestSize, "20");
        // With 20 spots the multiple-entries box is shown, and it is checked before a maximum is
        // typed.
        CheckBox multiple = create.findViewById(R.id.cbAllowMultiple);
        assertTrue(multiple.isShown());
        multiple.performClick();
        // The maximum entries per user run from 2 to 11.
        type(create, R.id.edtMaximumEntrySize, "1");
        assertEquals("Minimum value is 2", error(create, R.id.ilMaximumEntry));
        type(create, R.id.edtMaximumEntrySize, "12");
        assertEquals("Maximum value is 11", error(create, R.id.ilMaximumEntry));
        // The pool request gets 1.5 s. The maximum of 12 is still invalid, so Next must start
        // nothing in the following 1.5 s.
        AppRunner.waitFor(() -> false, 1500);
        create.findViewById(R.id.btnPrimary).performClick();
        assertFalse(AppRunner.waitFor(() -> AppRunner.nextStarted() != null, 1500));
    }

    @Test
    public void nextWaitsForThePrizePoolOfChangedValues() throws Exception {
        UserSteps.signIn();
        ActivityMatchContestKt match = UserSteps.openMatch(UserSteps.UPCOMING);
        UserSteps.page(match, 0).requireView().findViewById(R.id.tvCreateContest).performClick();
        CreateContestActivityKt create = (CreateContestActivityKt) AppRunner.followNext(5000);
        type(create, R.id.edtContestName, "Office League");
        type(create, R.id.edtContestSize, "4");
        type(create, R.id.edtEntryFee, "25");
        TextView pool = create.findViewById(R.id.tvPrizePool);
        assertTrue(AppRunner.waitFor(() -> pool.getText().toString().equals("₹85"), 10000));
        // Changing the size from 4 to 5 makes the shown pool stale, and Next goes off at once.
        type(create, R.id.edtContestSize, "5");
        assertFalse(create.findViewById(R.id.btnPrimary).isEnabled());
        // 5 × 25 = 125, less 15% gives 106.25, shown as ₹106. Once that pool is in, Next is on
        // again.
        assertTrue(AppRunner.waitFor(() -> pool.getText().toString().equals("₹106"), 10000));
        assertTrue(create.findViewById(R.id.btnPrimary).isEnabled());
    }
}
