package com.norvirex.heroeseleven.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.norvirex.heroeseleven.AppRunner;
import com.norvirex.heroeseleven.NorviRex;
import com.norvirex.heroeseleven.R;
import com.norvirex.heroeseleven.activity.ActivityContestDetailsKt;
import com.norvirex.heroeseleven.activity.ActivityCreateTeamKt;
import com.norvirex.heroeseleven.activity.ActivityMatchContestKt;
import com.norvirex.heroeseleven.activity.ActivityTeamPreview;
import com.norvirex.heroeseleven.fragment.LeaderboardFragmentKt;
import com.norvirex.heroeseleven.fragment.MyTeamsFragmentKt;
import com.norvirex.heroeseleven.match.MatchKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The team preview, opened from My teams, from team creation and from a contest's leaderboard. */
@RunWith(RobolectricTestRunner.class)
public class TeamPreviewTest {

    private static ActivityTeamPreview preview(Intent started) {
        assertEquals(ActivityTeamPreview.class.getName(), started.getComponent().getClassName());
        ActivityTeamPreview screen = AppRunner.launch(started);
        assertTrue(AppRunner.waitFor(() -> MatchKit.screenTexts(screen).contains("Arjun Mehra"), 8000));
        return screen;
    }

    @Test
    public void myTeamsRowShowsTheSavedTeam() {
        MatchKit.signIn();
        MatchKit.addTeam(MatchKit.UPCOMING, MatchKit.TEAM);
        ActivityMatchContestKt match = MatchKit.openMatch(MatchKit.UPCOMING);
        ((TabLayout) match.findViewById(R.id.tabLayout)).getTabAt(2).select();
        MyTeamsFragmentKt myTeams = MatchKit.fragment(match, MyTeamsFragmentKt.class);
        assertTrue(AppRunner.waitFor(() -> MatchKit.list(myTeams).getAdapter() != null && MatchKit.list(myTeams).getAdapter().getItemCount() == 1, 8000));
        MatchKit.tap(MatchKit.list(myTeams), 0, R.id.tvTeamName);
        ActivityTeamPreview screen = preview(MatchKit.started(3000));
        List<String> texts = MatchKit.screenTexts(screen);
        assertTrue(((TextView) screen.findViewById(R.id.tvTeamName)).getText().toString().endsWith("(T1)"));
        assertTrue(texts.toString(), texts.containsAll(List.of("Nikhil Rao", "Harsh Tiwari", "C", "VC", "9.0 Cr")));
    }

    @Test
    public void teamCreationPreviewShowsThePicksSoFar() {
        MatchKit.signIn();
        ActivityMatchContestKt match = MatchKit.openMatch(MatchKit.UPCOMING);
        ActivityCreateTeamKt create = CreateTeamTest.createFrom(match, new Intent[1]);
        MatchKit.pick(create, 201, 205, 227);
        create.findViewById(R.id.btnSecondary).performClick();
        ActivityTeamPreview screen = preview(MatchKit.started(3000));
        List<String> texts = MatchKit.screenTexts(screen);
        assertTrue(texts.toString(), texts.containsAll(List.of("Nikhil Rao", "Yash Chawla", NorviRex.getApp().getCurrentUser().getTeamName())));
        assertTrue(texts.toString(), !texts.contains("Harsh Tiwari"));
    }

    @Test
    public void leaderboardOpensTheUsersOwnTeamButNotOthersBeforeTheStart() {
        String friend = MatchKit.signIn();
        int friendTeam = MatchKit.addTeam(MatchKit.UPCOMING, 202, 222, 201, 203, 224, 206, 226, 208, 209, 228, 229);
        AppRunner.server.addWinnings(friend, 25);
        MatchKit.join(MatchKit.UPCOMING, 1003, friendTeam);
        String owner = MatchKit.signIn();
        int team = MatchKit.addTeam(MatchKit.UPCOMING, MatchKit.TEAM);
        AppRunner.server.addWinnings(owner, 25);
        MatchKit.join(MatchKit.UPCOMING, 1003, team);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityContestDetailsKt.class);
        intent.putExtra("extraMatchInfo", MatchKit.matchInfo(MatchKit.UPCOMING));
        intent.putExtra("extraContestId", 1003);
        ActivityContestDetailsKt details = AppRunner.launch(intent);
        TabLayout tabs = details.findViewById(R.id.tabLayout);
        assertTrue(AppRunner.waitFor(() -> tabs.getTabCount() > 1, 8000));
        tabs.getTabAt(1).select();
        LeaderboardFragmentKt board = MatchKit.fragment(details, LeaderboardFragmentKt.class);
        assertTrue(AppRunner.waitFor(() -> MatchKit.list(board).getAdapter() != null && MatchKit.list(board).getAdapter().getItemCount() >= 2, 8000));
        int mine = MatchKit.rowTexts(MatchKit.list(board), 0).stream().anyMatch(t -> t.startsWith(NorviRex.getApp().getCurrentUser().getTeamName())) ? 0 : 1;

        MatchKit.tap(MatchKit.list(board), 1 - mine, R.id.tvTeamName);
        assertTrue(MatchKit.screenTexts(details).contains("You can see other teams once the match has started"));
        assertNull(AppRunner.nextStarted());

        MatchKit.tap(MatchKit.list(board), mine, R.id.tvTeamName);
        Intent started = MatchKit.started(3000);
        assertEquals(team, started.getIntExtra("extraTeamId", -1));
        preview(started);
    }
}
