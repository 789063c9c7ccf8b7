/*
 * Drives the contest details screen through a user's own steps under Robolectric, against the test
 * server held in AppRunner: opening a contest from a match, the prize breakup and current pool,
 * the leaderboard with team preview and paging, live scores across a stop and restart, the teams
 * PDF sheet, and re-creation. Two helpers open the screen. openContest follows the started
 * activity and can select a match tab first, while contestScreen builds the screen through an
 * ActivityController so that a test can pause, stop, restart or recreate it. Results arrive later
 * than the taps that ask for them, so every check polls through AppRunner.waitFor with a timeout.
 * A condition that never holds turns waitFor into a plain pause of the given length.
 */
package com.norvirex.heroeseleven.contest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.norvirex.heroeseleven.AppRunner;
import com.norvirex.heroeseleven.R;
import com.norvirex.heroeseleven.UserSteps;
import com.norvirex.heroeseleven.activity.ActivityContestDetailsKt;
import com.norvirex.heroeseleven.activity.ActivityMatchContestKt;
import com.norvirex.heroeseleven.activity.ActivityTeamPreview;
import com.norvirex.heroeseleven.dialog.DownloadTeamsBottomSheetFragmentKt;
import com.norvirex.heroeseleven.fragment.LeaderboardFragmentKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

/** Contest details: prize breakup and current pool, leaderboard and its team preview, player stats, teams PDF. */
@RunWith(RobolectricTestRunner.class)
public class ContestDetailsTest {

    /** Opens a contest of a match from the list on a tab of the match screen, as the user taps its row. */
    static ActivityContestDetailsKt openContest(int matchId, int tab, String rowText) {
        // The match screen comes first, since contests are listed on its tab pages.
        ActivityMatchContestKt match = UserSteps.openMatch(matchId);
        TabLayout tabs = match.findViewById(R.id.tabLayout);
        // Tabs can appear only after the match screen loads, so this waits until the wanted index
        // exists. getTabAt returns null past the end, and select on it would throw.
        assertTrue(AppRunner.waitFor(() -> tabs.getTabCount() > tab, 10000));
        tabs.getTabAt(tab).select();
        // Tapping the row that carries rowText on that tab's page list starts the details screen.
        UserSteps.tap(UserSteps.row(UserSteps.pageList(match, tab), rowText));
        // followNext waits up to 10 s for the started screen. The cast holds only if the tap
        // opened the details screen.
        return (ActivityContestDetailsKt) AppRunner.followNext(10000);
    }

    /** As openContest from the contests tab, with the screen's controller, for a test that stops or re-creates it. */
    static ActivityController<ActivityContestDetailsKt> contestScreen(int matchId, String rowText) {
        ActivityMatchContestKt match = UserSteps.openMatch(matchId);
        // This always uses page 0, the tab shown first, so no tab has to be selected.
        UserSteps.tap(UserSteps.row(UserSteps.pageList(match, 0), rowText));
        // Instead of following the start, Robolectric builds a fresh activity from the intent the
        // tap started. setup takes it through create, start and resume, and the controller is left
        // with the caller.
        return Robolectric.buildActivity(ActivityContestDetailsKt.class, UserSteps.started(10000)).setup();
    }

    @Test
    public void liveContestShowsPrizesLeaderboardWithTeamPreviewAndPlayerStats() throws Exception {
        UserSteps.signIn("9000000201");
        ActivityContestDetailsKt details = openContest(UserSteps.LIVE, 0, "Mega Contest");
        // A live Mega Contest shows a rank band and its prize amount in the breakup on page 0.
        assertTrue(UserSteps.shows(details, "#4 - 10"));
        assertTrue(UserSteps.shows(details, "₹22500"));

        TabLayout tabs = details.findViewById(R.id.tabLayout);
        // There are three tabs, used below as 0 prizes, 1 leaderboard and 2 player stats.
        assertEquals(3, tabs.getTabCount());
        tabs.getTabAt(1).select();
        // Tapping a user's leaderboard row starts the team preview. Its intent is checked before
        // it is launched by hand.
        UserSteps.tap(UserSteps.row(UserSteps.pageList(details, 1), "Meera"));
        Intent preview = UserSteps.started(5000);
        assertEquals(ActivityTeamPreview.class.getName(), preview.getComponent().getClassName());
        // AppRunner.launch builds the preview from that intent so that its texts can be read: the
        // tapped user and a player of the team.
        ActivityTeamPreview team = AppRunner.launch(preview);
        assertTrue(UserSteps.shows(team, "Meera"));
        assertTrue(UserSteps.shows(team, "Omkar Yadav"));

        tabs.getTabAt(2).select();
        // Stats load later than the tab change, so the page-2 list is polled until a player of the
        // match appears.
        assertTrue(AppRunner.waitFor(() -> AppRunner.visibleTexts(UserSteps.pageList(details, 2)).contains("Omkar Yadav"), 10000));
    }

    @Test
    public void liveScoresKeepComingAfterTheUserLeavesAndReturns() throws Exception {
        UserSteps.signIn("9000000201");
        ActivityMatchContestKt match = UserSteps.openMatch(UserSteps.LIVE);
        UserSteps.tap(UserSteps.row(UserSteps.pageList(match, 0), "Mega Contest"));
        ActivityController<ActivityContestDetailsKt> controller = Robolectric.buildActivity(ActivityContestDetailsKt.class, UserSteps.started(10000)).setup();
        ActivityContestDetailsKt details = controller.get();
        // This single score view is read both before leaving and after coming back.
        TextView score = details.findViewById(R.id.tvMiniScoreTeamBScore);
        assertTrue(AppRunner.waitFor(() -> score.getText().length() > 0, 10000));
        // Live updates run for 2.5 s before the user leaves.
        AppRunner.waitFor(() -> false, 2500);

        // The user leaves and returns through the real lifecycle: pause and stop, then restart and
        // resume.
        controller.pause().stop();
        controller.restart().resume();
        // Clearing the text means that only an update arriving after the return can make it
        // non-empty again within the 10 s.
        score.setText("");
        assertTrue(AppRunner.waitFor(() -> score.getText().length() > 0, 10000));
    }

    @Test
    public void currentPoolSwitchShowsThePrizesOfTheSpotsFilledSoFar() throws Exception {
        UserSteps.signIn();
        // Small League of match 102: 10 spots, 2 filled; prizes 120, 70 and 25.
        ActivityContestDetailsKt details = openContest(102, 0, "Small League");
        TextView pool = details.findViewById(R.id.tvPricePool);
        // The full pool is 120 + 70 + 25 = 215.
        assertTrue(AppRunner.waitFor(() -> pool.getText().toString().equals("₹215"), 10000));

        // The current-pool switch scales the pool by spots filled: 215 × 2 / 10 = 43.
        details.findViewById(R.id.cbCurrentPrice).performClick();
        assertTrue(AppRunner.waitFor(() -> pool.getText().toString().equals("₹43"), 10000));
        // The breakup rows scale the same way, so the first prize becomes 120 × 2 / 10 = 24.
        assertTrue(AppRunner.visibleTexts(UserSteps.pageList(details, 0)).contains("₹24"));

        // A second click turns the switch off, which brings back the full 215 and the unscaled
        // 120.
        details.findViewById(R.id.cbCurrentPrice).performClick();
        assertTrue(AppRunner.waitFor(() -> pool.getText().toString().equals("₹215"), 10000));
        assertTrue(AppRunner.visibleTexts(UserSteps.pageList(details, 0)).contains("₹120"));
    }

    /** The teams PDF sheet of a live contest's leaderboard, opened with storage allowed. */
    private static DownloadTeamsBottomSheetFragmentKt openDownloadSheet(ActivityContestDetailsKt details) {
        ((TabLayout) details.findViewById(R.id.tabLayout)).getTabAt(1).select();
        // Page 1 is the leaderboard fragment. Its header text shows once its data is in, and only
        // after that is the download icon clicked.
        Fragment board = UserSteps.page(details, 1);
        assertTrue(UserSteps.shows(details, "Points last updated on"));
        board.requireView().findViewById(R.id.imgDownload).performClick();
        // A one-element array lets the polling lambda hand out the sheet it found, since a lambda
        // cannot assign a local variable.
        DownloadTeamsBottomSheetFragmentKt[] sheet = new DownloadTeamsBottomSheetFragmentKt[1];
        // The wait covers both the fragment and its view, so requireView on the returned sheet
        // does not throw.
        assertTrue(AppRunner.waitFor(() -> (sheet[0] = UserSteps.fragment(details, DownloadTeamsBottomSheetFragmentKt.class)) != null
                && sheet[0].getView() != null, 10000));
        return sheet[0];
    }

    private static File downloadFolder() {
        // Storage access is granted on the shadow application rather than asked for through a
        // permission dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // This is the download folder under external storage. mkdirs returns false when the folder
        // already exists, and that result is ignored.
        File folder = new File(Environment.getExternalStorageDirectory(), "download");
        folder.mkdirs();
        return folder;
    }

    @Test
    public void aSavedPdfIsStillOfferedToOpenAfterTheScreenIsRotated() throws Exception {
        UserSteps.signIn("9000000202");
        // downloaded before
        Files.write(new File(downloadFolder(), "DF-HR-103-1021.pdf").toPath(), "%PDF-1.4".getBytes());
        // A file of the expected name, holding only a PDF header, is written before the screen
        // opens. This makes the sheet offer Open instead of Download.
        ActivityContestDetailsKt details = openContest(UserSteps.LIVE, 0, "Mega Contest");
        assertEquals("Open", UserSteps.text(openDownloadSheet(details).requireView(), R.id.btnDownload));

        // After re-creation the sheet is looked up in the new activity. It must come back by
        // itself, still showing Open.
        ActivityContestDetailsKt rotated = AppRunner.recreate(details);
        DownloadTeamsBottomSheetFragmentKt sheet = UserSteps.fragment(rotated, DownloadTeamsBottomSheetFragmentKt.class);
        assertEquals("Open", UserSteps.text(sheet.requireView(), R.id.btnDownload));
    }

    @Test
    public void closingTheSheetWhileItDownloadsKeepsTheAppRunning() throws Exception {
        UserSteps.signIn("9000000202");
        // This is the same file name the other sheet tests expect.
        File pdf = new File(downloadFolder(), "DF-HR-103-1021.pdf");
        DownloadTeamsBottomSheetFragmentKt sheet = openDownloadSheet(openContest(UserSteps.LIVE, 0, "Mega Contest"));
        sheet.requireView().findViewById(R.id.btnDownload).performClick();
        // The sheet is dismissed right after the click, while the download is still running.
        sheet.dismiss();
        assertTrue(AppRunner.waitFor(() -> pdf.length() > 0, 10000));
        // After one more second with the sheet gone, the file must still have content, so nothing
        // emptied or removed it after the dismiss.
        AppRunner.waitFor(() -> false, 1000);
        assertTrue(pdf.length() > 0);
    }

    @Test
    public void aDownloadThatBreaksOffIsNeitherKeptNorOpened() throws Exception {
        UserSteps.signIn("9000000202");
        File pdf = new File(downloadFolder(), "DF-HR-103-1021.pdf");
        DownloadTeamsBottomSheetFragmentKt sheet = openDownloadSheet(openContest(UserSteps.LIVE, 0, "Mega Contest"));
        // failNext makes the next server request named download_team fail, so the download this
        // click starts breaks off.
        AppRunner.server.failNext("download_team");
        sheet.requireView().findViewById(R.id.btnDownload).performClick();
        // The progress bar going GONE marks the end of the attempt. After it no file exists, no
        // viewer was started and the button reads Download again.
        assertTrue(AppRunner.waitFor(() -> sheet.requireView().findViewById(R.id.progressBar).getVisibility() == View.GONE, 10000));
        assertFalse(pdf.exists());
        assertNull(AppRunner.nextStarted());
        assertEquals("Download", UserSteps.text(sheet.requireView(), R.id.btnDownload));
    }

    @Test
    public void downloadAllTeamsSavesTheServersPdfAndOpensIt() throws Exception {
        UserSteps.signIn("9000000202");
        // These are the same steps as downloadFolder and openDownloadSheet, written out inline.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File folder = new File(Environment.getExternalStorageDirectory(), "download");
        folder.mkdirs();
        ActivityContestDetailsKt details = openContest(UserSteps.LIVE, 0, "Mega Contest");
        ((TabLayout) details.findViewById(R.id.tabLayout)).getTabAt(1).select();
        Fragment board = UserSteps.page(details, 1);
        assertTrue(UserSteps.shows(details, "Points last updated on"));

        board.requireView().findViewById(R.id.imgDownload).performClick();
        DownloadTeamsBottomSheetFragmentKt[] sheet = new DownloadTeamsBottomSheetFragmentKt[1];
        // The sheet is searched for among the leaderboard fragment's child fragments, and only one
        // whose view exists counts. peek stores the match in the array as findFirst reaches it.
        assertTrue(AppRunner.waitFor(() -> board.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DownloadTeamsBottomSheetFragmentKt && f.getView() != null)
                .peek(f -> sheet[0] = (DownloadTeamsBottomSheetFragmentKt) f).findFirst().isPresent(), 10000));
        TextView button = sheet[0].requireView().findViewById(R.id.btnDownload);
        // Before any save, the button offers Download.
        assertEquals("Download", button.getText().toString());
        button.performClick();

        // Up to 20 s is allowed for the save and the viewer start, which is a VIEW intent with the
        // PDF type.
        Intent viewer = UserSteps.started(20000);
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        // the server's file is saved under the match's and the contest's name
        assertTrue(new File(folder, "DF-HR-103-1021.pdf").length() > 0);
    }

    @Test
    public void aLeaderboardLeftWhileLoadingLoadsOnARefreshAfterComingBack() throws Exception {
        UserSteps.signIn("9000000203");
        // contestScreen keeps the controller so that the screen can be stopped and restarted
        // below.
        ActivityController<ActivityContestDetailsKt> controller = contestScreen(UserSteps.LIVE, "Mega Contest");
        TabLayout tabs = controller.get().findViewById(R.id.tabLayout);
        // All three tabs must exist before the leaderboard page is taken.
        assertTrue(AppRunner.waitFor(() -> tabs.getTabCount() == 3, 10000));
        // The fragment is held across the stop and restart, so the refresh below runs on this same
        // instance.
        LeaderboardFragmentKt board = (LeaderboardFragmentKt) UserSteps.page(controller.get(), 1);
        // The tab selection and the stop share one block synchronized on the server object, which
        // keeps them together ahead of the leaderboard reply, as the comment below describes.
        synchronized (AppRunner.server) {
            tabs.getTabAt(1).select();
            // the user leaves the app before the leaderboard comes
            controller.pause().stop();
        }
        // The user stays away for half a second before coming back.
        AppRunner.waitFor(() -> false, 500);
        controller.restart().resume();
        // onRefresh is called directly, as a pull-to-refresh would call it, and the rows must then
        // load.
        board.onRefresh();
        assertTrue(AppRunner.waitFor(() -> UserSteps.rows(board) == 3, 10000));
    }

    @Test
    public void aFailedNextPageOfTheLeaderboardKeepsTheRowsAndIsAskedForAgain() throws Exception {
        // Sixteen users each get 49 in winnings, the Mega Contest fee, and join contest 1001 of
        // the upcoming match with a team.
        for (int k = 0; k < 16; k++) {
            String mobile = UserSteps.signIn();
            AppRunner.server.addWinnings(mobile, 49);
            UserSteps.join(UserSteps.UPCOMING, 1001, UserSteps.addTeam(UserSteps.UPCOMING, UserSteps.TEAM));
        }
        // a phone screen, on which the first page does not fit
        RuntimeEnvironment.setQualifiers("w411dp-h640dp");
        // The last user signed in is the one who opens the contest.
        ActivityContestDetailsKt details = openContest(UserSteps.UPCOMING, 0, "Mega Contest");
        ((TabLayout) details.findViewById(R.id.tabLayout)).getTabAt(1).select();
        Fragment board = UserSteps.page(details, 1);
        // loadedList is given the 15 rows of the first page. With 16 entries, one more is left for
        // a next page.
        RecyclerView list = UserSteps.loadedList(board, 15);
        // The next leaderboard request fails, and scrolling to the last loaded row asks for it.
        AppRunner.server.failNext("getMatchContestLeaderBoard");
        list.scrollToPosition(14);
        AppRunner.waitFor(() -> false, 1000);
        // After the failure the list stays visible and keeps its 15 rows.
        assertEquals(View.VISIBLE, board.requireView().findViewById(R.id.lnrMainData).getVisibility());
        assertEquals(15, UserSteps.rows(board));

        // Scrolling away and back asks for the next page again. This time the request succeeds and
        // the row count goes past 15.
        list.scrollToPosition(0);
        AppRunner.waitFor(() -> false, 300);
        list.scrollToPosition(14);
        assertTrue(AppRunner.waitFor(() -> UserSteps.rows(board) > 15, 8000));
    }

    @Test
    public void aRecreatedContestScreenKeepsItsPrizesAndItsMatch() throws Exception {
        UserSteps.signIn();
        // Small League of match 102 has a first prize of 120.
        ActivityController<ActivityContestDetailsKt> controller = contestScreen(102, "Small League");
        assertTrue(AppRunner.waitFor(() -> AppRunner.visibleTexts(UserSteps.pageList(controller.get(), 0)).contains("₹120"), 10000));
        // the system re-creates the screen, as after a configuration change
        controller.recreate();
        // recreate replaces the activity, so the new instance is read from the controller.
        ActivityContestDetailsKt details = controller.get();
        // The prizes must show again in the new instance.
        assertTrue(AppRunner.waitFor(() -> AppRunner.visibleTexts(UserSteps.pageList(details, 0)).contains("₹120"), 10000));
        // the leaderboard still knows the match has not started: it shows no points column
        assertEquals(View.INVISIBLE, UserSteps.page(details, 1).requireView().findViewById(R.id.tvLeaderboardPoints).getVisibility());
    }
}
