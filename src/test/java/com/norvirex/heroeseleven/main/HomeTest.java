/*
 * Drives the home tab of the main screen in Robolectric against the test server. It covers the
 * first page of upcoming matches, loading more pages on scroll, opening a row, the tournament and
 * location filter with its search and empty state, a failed page load, and a filter result that
 * arrives after the screen has closed. Helpers read the rows the list adapter holds, tap the
 * clickable span in the header, and work the filter screen's pages by their tab type. apply then
 * hands the filter's result intent back to the main screen that started it, and the home list
 * reloads with those choices.
 */
package com.norvirex.heroeseleven.main;

import static com.norvirex.heroeseleven.UserSteps.fragment;
import static com.norvirex.heroeseleven.UserSteps.isOf;
import static com.norvirex.heroeseleven.UserSteps.rows;
import static com.norvirex.heroeseleven.UserSteps.nextStartedExcept;
import static com.norvirex.heroeseleven.UserSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.norvirex.heroeseleven.AppRunner;
import com.norvirex.heroeseleven.MainActivity;
import com.norvirex.heroeseleven.NorviRex;
import com.norvirex.heroeseleven.R;
import com.norvirex.heroeseleven.UserSteps;
import com.norvirex.heroeseleven.WebViewActivity;
import com.norvirex.heroeseleven.activity.ActivityMatchContestKt;
import com.norvirex.heroeseleven.activity.FilterUpcomingMatchesActivity;
import com.norvirex.heroeseleven.activity.FilterUpcomingMatchesFragment;
import com.norvirex.heroeseleven.activity.WhatsNewActivity;
import com.norvirex.heroeseleven.adapter.MatchListAdapterKt;
import com.norvirex.heroeseleven.fragment.HomeFragmentKt;
import com.norvirex.heroeseleven.model.FilterModel;
import com.norvirex.heroeseleven.model.MatchInfo;
import com.norvirex.heroeseleven.norvirex.FilterTabType;
import com.norvirex.heroeseleven.util.AppConstants;
import com.norvirex.heroeseleven.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/** Home: the upcoming matches from the server, paged, and the tournament and location filter. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Reads the rows from the list's adapter, not from the laid-out views, so the count includes
     * every loaded match, even ones scrolled off screen.
     */
    static List<MatchInfo> shown(HomeFragmentKt home) {
        RecyclerView list = home.requireView().findViewById(R.id.recyclerView);
        return ((MatchListAdapterKt) list.getAdapter()).getData();
    }

    /**
     * Collects into a set, so a match delivered twice across pages counts once; comparing its size
     * with the row count shows whether any match was repeated.
     */
    static Set<Integer> ids(List<MatchInfo> matches) {
        return matches.stream().map(MatchInfo::getMatchId).collect(Collectors.toSet());
    }

    /** A tap on the link part of the "Upcoming matches in ..." header. */
    static void tapFilterLink(HomeFragmentKt home) {
        // The header's text must be a Spanned with at least one ClickableSpan. The first span's
        // onClick is called directly, as a touch on the link would.
        TextView header = home.requireView().findViewById(R.id.tvUpcomingMatches);
        ((Spanned) header.getText()).getSpans(0, header.length(), ClickableSpan.class)[0].onClick(header);
    }

    /** Ticks the named choice on the filter's TOURNAMENT or LOCATION page. */
    static void tick(FilterUpcomingMatchesActivity filter, FilterTabType type, String name) {
        // Every fragment the filter screen holds is cast to a filter page, so the screen must host
        // only those pages; pages of the other tab type are skipped.
        for (Fragment f : filter.getSupportFragmentManager().getFragments()) {
            FilterUpcomingMatchesFragment page = (FilterUpcomingMatchesFragment) f;
            if (page.getFilterTabType() != type) continue;
            RecyclerView list = page.requireView().findViewById(R.id.recyclerView);
            List<FilterModel> choices = page.getFilterAdapter().getData();
            // Each choice whose name matches is tapped at its adapter position. A name that is not
            // listed taps nothing and raises no error.
            for (int k = 0; k < choices.size(); k++)
                if (name.equals(choices.get(k).getName())) UserSteps.tap(list, k, 0);
        }
    }

    /** Types into the search field of the filter's LOCATION or TOURNAMENT page; the names it then lists. */
    static List<String> search(FilterUpcomingMatchesActivity filter, FilterTabType type, String text) {
        // Only the first page of the given type is searched. The names are read right after
        // setText, with no wait in between.
        for (Fragment f : filter.getSupportFragmentManager().getFragments()) {
            FilterUpcomingMatchesFragment page = (FilterUpcomingMatchesFragment) f;
            if (page.getFilterTabType() != type) continue;
            ((EditText) page.requireView().findViewById(R.id.edtSearch)).setText(text);
            return page.getFilterAdapter().getData().stream().map(FilterModel::getName).collect(Collectors.toList());
        }
        // Null when the filter holds no page of that type.
        return null;
    }

    /** Applies the filter and hands its result to the home screen that asked for it. */
    static void apply(MainActivity main, Intent request, FilterUpcomingMatchesActivity filter) {
        // Applying must finish the filter with RESULT_OK. The shadow then delivers that result
        // intent to the main screen under the original request, as the system does when the user
        // returns.
        filter.findViewById(R.id.btnApplyFilter).performClick();
        assertTrue(filter.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
    }

    @Test
    public void upcomingMatchesPageInAsTheUserScrolls() throws Exception {
        UserSteps.signUp("Ravi");
        // The expected count comes from the server itself, asking for match type 2 with no other
        // filter. The paging check below therefore does not depend on a fixed number of matches.
        int total = NorviRex.apiClient.getMatches(Utils.udid(NorviRex.getApp()), NorviRex.getApp().getAccessToken(), null, null, null, null, 2)
                .execute().body().get("total_count").getAsInt();
        MainActivity main = AppRunner.launch(MainActivity.class);
        HomeFragmentKt home = fragment(main, HomeFragmentKt.class);
        // The first page holds 15 rows and begins with match 101.
        assertTrue(AppRunner.waitFor(() -> rows(home) == 15, 8000));
        assertEquals(101, (int) shown(home).get(0).getMatchId());

        RecyclerView list = home.requireView().findViewById(R.id.recyclerView);
        // Scrolling to the last row of the first page triggers the next load; the wait lasts until
        // every page has arrived.
        list.scrollToPosition(14);
        assertTrue(AppRunner.waitFor(() -> rows(home) == total, 8000));
        // There are as many distinct ids as rows, and every row has match type 2, the type asked
        // for above.
        assertEquals(total, ids(shown(home)).size());
        for (MatchInfo m : shown(home)) assertEquals("2", m.getMatchType());
        // the last page reached, scrolling on asks for nothing more
        list.scrollToPosition(total - 1);
        // The condition never holds, so this waits out the full second before checking that no
        // further rows came in.
        AppRunner.waitFor(() -> false, 1000);
        assertEquals(total, rows(home));

        // a row opens its match
        UserSteps.tap(list, 0, 0);
        // Starting the main screen can also start what's new, so that start is passed over when
        // looking for the match screen.
        Intent open = nextStartedExcept(WhatsNewActivity.class);
        assertTrue(isOf(open, ActivityMatchContestKt.class));
        // The tapped row's match goes along as a parcelable extra under extraMatchInfo.
        assertEquals(101, (int) ((MatchInfo) open.getParcelableExtra("extraMatchInfo")).getMatchId());
    }

    @Test
    public void theFilterNarrowsTheListAndAnEmptyResultShowsTheEmptyState() throws Exception {
        UserSteps.signUp("Meera");
        MainActivity main = AppRunner.launch(MainActivity.class);
        HomeFragmentKt home = fragment(main, HomeFragmentKt.class);
        assertTrue(AppRunner.waitFor(() -> rows(home) == 15, 8000));

        tapFilterLink(home);
        Intent request = nextStartedExcept(WhatsNewActivity.class);
        assertTrue(isOf(request, FilterUpcomingMatchesActivity.class));
        // The filter screen is built from the very intent the home tab sent, so its result can go
        // back against that same request.
        FilterUpcomingMatchesActivity filter = AppRunner.launch(request);
        tick(filter, FilterTabType.TOURNAMENT, "Coastal Premier League 2026");
        tick(filter, FilterTabType.LOCATION, "Mumbai");
        apply(main, request, filter);
        // With one tournament and one location ticked, four matches remain. The header names the
        // location followed by a count of the other choices.
        assertTrue(AppRunner.waitFor(() -> rows(home) == 4, 8000));
        assertEquals(Set.of(101, 105, 112, 119), ids(shown(home)));
        assertEquals("Upcoming matches in Mumbai + 1 more", ((TextView) home.requireView().findViewById(R.id.tvUpcomingMatches)).getText().toString());

        // the same tournament in Pune: no match, so the empty state with its FAQ
        tapFilterLink(home);
        request = nextStartedExcept(WhatsNewActivity.class);
        filter = AppRunner.launch(request);
        // Tapping the location chosen last time clears it again, leaving Pune as the only location
        // alongside the same tournament.
        tick(filter, FilterTabType.LOCATION, "Mumbai");
        // the search narrows the choices from two letters on
        assertEquals(7, search(filter, FilterTabType.LOCATION, "p").size());
        assertEquals(List.of("Pune"), search(filter, FilterTabType.LOCATION, "pu"));
        tick(filter, FilterTabType.LOCATION, "Pune");
        apply(main, request, filter);
        View empty = home.requireView().findViewById(R.id.viewEmpty);
        // A result with no matches shows the empty view in place of the list, and its primary
        // button opens the FAQ page in the in-app browser.
        assertTrue(AppRunner.waitFor(() -> empty.getVisibility() == View.VISIBLE, 8000));
        assertEquals(main.getString(R.string.home_screen_empty_msg), text(empty, R.id.tvEmptyViewTitle));
        assertEquals(View.GONE, home.requireView().findViewById(R.id.recyclerView).getVisibility());
        empty.findViewById(R.id.btnEmptyViewPrimaryAction).performClick();
        Intent faq = nextStartedExcept();
        assertTrue(isOf(faq, WebViewActivity.class));
        assertEquals("https://fantasy.example/faq", faq.getStringExtra(AppConstants.EXTRA_URL));
    }

    @Test
    public void aFailedNextPageKeepsTheListAndIsAskedForAgain() throws Exception {
        UserSteps.signUp("Ravi");
        MainActivity main = AppRunner.launch(MainActivity.class);
        HomeFragmentKt home = fragment(main, HomeFragmentKt.class);
        assertTrue(AppRunner.waitFor(() -> rows(home) == 15, 8000));
        RecyclerView list = home.requireView().findViewById(R.id.recyclerView);
        // The next request for matches fails, so the load that this scroll triggers brings
        // nothing.
        AppRunner.server.failNext("getMatches");
        list.scrollToPosition(14);
        AppRunner.waitFor(() -> false, 1000);
        // The failure leaves the list visible with its 15 rows, rather than swapping in an empty
        // or error state.
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(15, rows(home));

        // Scrolling away and back to the end asks for the page again, and this time it arrives.
        list.scrollToPosition(0);
        AppRunner.waitFor(() -> false, 300);
        list.scrollToPosition(14);
        assertTrue(AppRunner.waitFor(() -> rows(home) > 15, 8000));
    }

    @Test
    public void filterChoicesThatArriveAfterTheScreenClosedOpenNothing() throws Exception {
        UserSteps.signUp("Meera");
        // Built through a controller so the test can pause, stop and destroy the screen itself.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        HomeFragmentKt home = fragment(controller.get(), HomeFragmentKt.class);
        assertTrue(AppRunner.waitFor(() -> rows(home) == 15, 8000));
        // Both steps run while this thread holds the server object's monitor. Any server code that
        // synchronizes on it cannot answer the tap until the screen is destroyed.
        synchronized (AppRunner.server) {
            tapFilterLink(home);
            controller.pause().stop().destroy();
        }
        // the filter's choices come to the closed screen
        assertNull(nextStartedExcept(WhatsNewActivity.class));
    }
}
