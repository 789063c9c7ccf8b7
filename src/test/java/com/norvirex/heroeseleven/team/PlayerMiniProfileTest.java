/*
 * Tests the player mini profile that opens from a row on the team creation screen. The open helper
 * taps the row and waits until the dialog's loaded data is on screen; each test then reads the
 * dialog's visible texts. The two tests differ by player: one with recent performances, whose
 * details link starts the stats screen with the player's id and name, and one without them, for
 * whom the same control only closes the dialog.
 */
package com.norvirex.heroeseleven.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.norvirex.heroeseleven.AppRunner;
import com.norvirex.heroeseleven.R;
import com.norvirex.heroeseleven.UserSteps;
import com.norvirex.heroeseleven.activity.ActivityCreateTeamKt;
import com.norvirex.heroeseleven.dialog.PlayerMiniProfileDialogKt;
import com.norvirex.heroeseleven.norvirex.PlayerStatsActivityKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** A player's mini profile, opened from the player list of team creation. */
@RunWith(RobolectricTestRunner.class)
public class PlayerMiniProfileTest {

    /**
     * Taps the player's info area and returns the dialog once its main data is visible; the wait
     * fails the test after 8000 ms.
     */
    private static PlayerMiniProfileDialogKt open(ActivityCreateTeamKt screen, int playerId) {
        UserSteps.tapPlayer(screen, playerId, R.id.rtlPlayerInfo);
        // A one-slot array lets the polling lambda keep the fragment it found, since a lambda can
        // only capture effectively final locals.
        PlayerMiniProfileDialogKt[] dialog = new PlayerMiniProfileDialogKt[1];
        // Each check guards the next: the fragment must exist and have a view before its data
        // block can be asked whether it is shown.
        assertTrue(AppRunner.waitFor(() -> (dialog[0] = UserSteps.fragment(screen, PlayerMiniProfileDialogKt.class)) != null
                && dialog[0].getView() != null && dialog[0].requireView().findViewById(R.id.lnrMainData).isShown(), 8000));
        return dialog[0];
    }

    @Test
    public void miniProfileShowsRecentFormAndLeadsToFullStats() {
        UserSteps.signIn();
        ActivityCreateTeamKt screen = UserSteps.createTeamFrom(UserSteps.openMatch(UserSteps.UPCOMING));
        PlayerMiniProfileDialogKt dialog = open(screen, 202);
        List<String> texts = AppRunner.visibleTexts(dialog.requireView());
        // The form lines come from the player's recent performances, and the role line joins the
        // role and the side.
        assertTrue(texts.toString(), texts.containsAll(List.of("Rohan Iyer", "Batsman - CK", "Scored 45 (31) vs RT", "Took 1 catch vs RT")));
        dialog.requireView().findViewById(R.id.tvViewMoreDetails).performClick();
        Intent stats = UserSteps.started(3000);
        // The details link starts the full stats screen, and the check below confirms it is for
        // the same player.
        assertEquals(PlayerStatsActivityKt.class.getName(), stats.getComponent().getClassName());
        assertEquals(202, stats.getIntExtra("extraPlayerId", -1));
        assertEquals("Rohan Iyer", stats.getStringExtra("extraPlayerName"));
    }

    @Test
    public void playerWithoutRecentFormGetsTheServersNoteAndAPlainClose() {
        UserSteps.signIn();
        ActivityCreateTeamKt screen = UserSteps.createTeamFrom(UserSteps.openMatch(UserSteps.UPCOMING));
        // Player 211 has no recent performances.
        PlayerMiniProfileDialogKt dialog = open(screen, 211);
        List<String> texts = AppRunner.visibleTexts(dialog.requireView());
        assertTrue(texts.toString(), texts.containsAll(List.of("Harsh Tiwari", "No recent performances of this player yet.", "OK, got it")));
        // For this player the same control closes the dialog instead of opening stats.
        dialog.requireView().findViewById(R.id.tvViewMoreDetails).performClick();
        AppRunner.waitFor(() -> true, 0);
        assertNull(UserSteps.fragment(screen, PlayerMiniProfileDialogKt.class));
        // No screen was started, and the dialog is gone.
        assertNull(AppRunner.nextStarted());
    }
}
