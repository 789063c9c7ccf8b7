/*
 * Checks a match link in both directions. Tapping share on the upcoming match screen must start a
 * chooser that wraps a send intent; its text names the match and carries its link. Launching the
 * app with an upcoming-match link must open the match screen for match 101, showing its teams and
 * title.
 */
package com.norvirex.heroeseleven.match;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.norvirex.heroeseleven.AppRunner;
import com.norvirex.heroeseleven.R;
import com.norvirex.heroeseleven.UserSteps;
import com.norvirex.heroeseleven.activity.ActivityMatchContestKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sharing an upcoming match, and the upcoming-match link that opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class MatchShareTest {

    @Test
    public void shareSendsTheMatchWithItsLink() {
        UserSteps.signIn();
        ActivityMatchContestKt screen = UserSteps.openMatch(UserSteps.UPCOMING);
        // The share item is present only after the action bar menu is in place, so the test waits
        // for it to exist and be shown before clicking.
        assertTrue(AppRunner.waitFor(() -> screen.findViewById(R.id.action_share) != null
                && screen.findViewById(R.id.action_share).isShown(), 8000));
        screen.findViewById(R.id.action_share).performClick();
        Intent chooser = UserSteps.started(3000);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual send intent as its EXTRA_INTENT extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("CK vs DF is coming up. Make your team now: https://fantasy-site.example/upcoming-match/101/CK-vs-DF",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void upcomingMatchLinkOpensTheMatchScreen() {
        UserSteps.signIn();
        UserSteps.launchApp(Uri.parse("https://fantasy.example/upcoming-match/101/CK-vs-DF"));
        Activity screen = AppRunner.followNext(10000);
        assertTrue(screen instanceof ActivityMatchContestKt);
        // The match id is read from the link's path into the extra; -1 would mean the extra is
        // missing.
        assertEquals(101, screen.getIntent().getIntExtra("match_id", -1));
        assertTrue(AppRunner.waitFor(() -> UserSteps.text(screen, R.id.tvTeamBName).equals("Desert Falcons"), 8000));
        assertEquals("CK vs DF", screen.getTitle().toString());
    }
}
