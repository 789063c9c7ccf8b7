/*
 * Checks the live match screen's mini scorecard against the running app. The first test waits for
 * the Live status and the MQTT connection, blanks the score views, and then requires a published
 * message to fill them with the expected teams, scores, overs, chase line, batsman and bowler. The
 * second test takes the activity through pause, stop, restart and resume, and then requires the
 * team B score to be drawn again. Both tests poll with AppRunner.waitFor and fail if a condition
 * is not met within its timeout.
 */
package com.norvirex.heroeseleven.match;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.norvirex.heroeseleven.AppRunner;
import com.norvirex.heroeseleven.NorviRex;
import com.norvirex.heroeseleven.R;
import com.norvirex.heroeseleven.UserSteps;
import com.norvirex.heroeseleven.activity.ActivityMatchContestKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The mini scorecard of a live match, kept current from the scores the broker publishes. */
@RunWith(RobolectricTestRunner.class)
public class LiveScoreTest {

    @Test
    public void liveMatchShowsTheScoresPublishedOverMqtt() {
        UserSteps.signIn();
        ActivityMatchContestKt screen = UserSteps.openMatch(UserSteps.LIVE);
        assertTrue(AppRunner.waitFor(() -> UserSteps.text(screen, R.id.tvMatchStatus).equals("Live"), 8000));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.lnrMatchScore).getVisibility());
        // The connection must be up before the views are blanked; otherwise the wait below could
        // time out only because nothing was yet subscribed to receive a message.
        assertTrue(AppRunner.waitFor(() -> NorviRex.getApp().isMqttConnected(), 10000));

        // What the first answer drew is cleared: only a published message can draw it again.
        for (int id : new int[]{R.id.tvMiniScoreTeamAScore, R.id.tvMiniScoreTeamBScore, R.id.tvBatsmenOne, R.id.tvBowlerStats, R.id.tvMiniScoreToss})
            ((TextView) screen.findViewById(id)).setText("");
        // Only team B's score is polled; the assertions after it assume the same message filled
        // the other views too.
        assertTrue(AppRunner.waitFor(() -> UserSteps.text(screen, R.id.tvMiniScoreTeamBScore).length() > 0, 10000));
        assertEquals("DF", UserSteps.text(screen, R.id.tvMiniScoreTeamAName));
        assertEquals("168/6", UserSteps.text(screen, R.id.tvMiniScoreTeamAScore));
        assertEquals("(20.0)", UserSteps.text(screen, R.id.tvMiniScoreTeamAOver));
        assertEquals("121/3", UserSteps.text(screen, R.id.tvMiniScoreTeamBScore));
        assertEquals("(14.2)", UserSteps.text(screen, R.id.tvMiniScoreTeamBOver));
        // The chase line follows from the scores: passing 168 needs 169, and 169 − 121 = 48 runs;
        // 120 balls minus 14.2 overs (86 balls) leaves 34 balls.
        assertEquals("HR need 48 runs in 34 balls", UserSteps.text(screen, R.id.tvMiniScoreToss));
        assertEquals("Omkar Yadav*", UserSteps.text(screen, R.id.tvBatsmenOne));
        assertEquals("36(21)", UserSteps.text(screen, R.id.tvBatsmenOneScore));
        assertEquals("Farhan Mirza", UserSteps.text(screen, R.id.tvBowlerOne));
        assertEquals("3.2-0-28-1", UserSteps.text(screen, R.id.tvBowlerStats));
    }

    @Test
    public void scoresKeepComingAfterTheUserLeavesAndReturns() {
        UserSteps.signIn();
        ActivityController<ActivityMatchContestKt> controller = Robolectric.buildActivity(ActivityMatchContestKt.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityMatchContestKt.class).putExtra("match_id", UserSteps.LIVE)).setup();
        ActivityMatchContestKt screen = controller.get();
        assertTrue(AppRunner.waitFor(() -> UserSteps.text(screen, R.id.tvMatchStatus).equals("Live"), 8000));
        assertTrue(AppRunner.waitFor(() -> NorviRex.getApp().isMqttConnected(), 10000));

        controller.pause().stop();
        controller.restart().resume();
        ((TextView) screen.findViewById(R.id.tvMiniScoreTeamBScore)).setText("");
        assertTrue(AppRunner.waitFor(() -> UserSteps.text(screen, R.id.tvMiniScoreTeamBScore).equals("121/3"), 10000));
    }
}
