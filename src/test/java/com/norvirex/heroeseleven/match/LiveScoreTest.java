package com.norvirex.heroeseleven.match;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.norvirex.heroeseleven.AppRunner;
import com.norvirex.heroeseleven.NorviRex;
import com.norvirex.heroeseleven.R;
import com.norvirex.heroeseleven.UserSteps;
import com.norvirex.heroeseleven.activity.ActivityMatchContestKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The mini scorecard of a live match, kept current from the scores the broker publishes. */
@RunWith(RobolectricTestRunner.class)
public class LiveScoreTest {

    @Test
    public void liveMatchShowsTheScoresPublishedOverMqtt() {
        UserSteps.signIn();
        ActivityMatchContestKt screen = UserSteps.openMatch(UserSteps.LIVE);
        assertTrue(AppRunner.waitFor(() -> UserSteps.text(screen, R.id.tvMatchStatus).equals("Live"), 8000));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.lnrMatchScore).getVisibility());
        assertTrue(AppRunner.waitFor(() -> NorviRex.getApp().isMqttConnected(), 10000));

        // What the first answer drew is cleared: only a published message can draw it again.
        for (int id : new int[]{R.id.tvMiniScoreTeamAScore, R.id.tvMiniScoreTeamBScore, R.id.tvBatsmenOne, R.id.tvBowlerStats, R.id.tvMiniScoreToss})
            ((TextView) screen.findViewById(id)).setText("");
        assertTrue(AppRunner.waitFor(() -> UserSteps.text(screen, R.id.tvMiniScoreTeamBScore).length() > 0, 10000));
        assertEquals("DF", UserSteps.text(screen, R.id.tvMiniScoreTeamAName));
        assertEquals("168/6", UserSteps.text(screen, R.id.tvMiniScoreTeamAScore));
        assertEquals("(20.0)", UserSteps.text(screen, R.id.tvMiniScoreTeamAOver));
        assertEquals("121/3", UserSteps.text(screen, R.id.tvMiniScoreTeamBScore));
        assertEquals("(14.2)", UserSteps.text(screen, R.id.tvMiniScoreTeamBOver));
        assertEquals("HR need 48 runs in 34 balls", UserSteps.text(screen, R.id.tvMiniScoreToss));
        assertEquals("Omkar Yadav*", UserSteps.text(screen, R.id.tvBatsmenOne));
        assertEquals("36(21)", UserSteps.text(screen, R.id.tvBatsmenOneScore));
        assertEquals("Farhan Mirza", UserSteps.text(screen, R.id.tvBowlerOne));
        assertEquals("3.2-0-28-1", UserSteps.text(screen, R.id.tvBowlerStats));
    }
}
