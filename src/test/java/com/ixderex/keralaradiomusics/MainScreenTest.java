/*
 * Robolectric tests of MainActivity's search, grid and list switch, recent list, and the actions a
 * notification sends it, all against the stub server that AppTestBase starts. Each test starts the
 * main screen with startMain, which waits for the first page of stations. It then drives a menu
 * item, or creates NoteActivity with a DO action as a notification button would. Because loads
 * finish asynchronously, results are checked through waitFor, which runs the main looper until the
 * shown titles match. The next and previous checks read the station that Player_Activity would
 * play from the FMRADIO preferences.
 */
package com.ixderex.keralaradiomusics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MenuItem;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

/** Search, grid or list, recent list, next and previous, close. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTestBase {

    /**
     * Finds the item in the toolbar's menu, the same menu the activity set up, so the action view
     * is the SearchView the activity listens to.
     */
    private static MenuItem menuItem(MainActivity activity, int id) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    private static void notification(String action) {
        // Only create() is run, since the action is expected to take effect while NoteActivity is
        // being created.
        Robolectric.buildActivity(NoteActivity.class, new Intent().putExtra("DO", action)).create();
    }

    @Test
    public void searchFiltersTitlesAndEmptyQueryShowsAll() throws Exception {
        MainActivity activity = startMain().get();
        SearchView search = (SearchView) menuItem(activity, R.id.action_search).getActionView();
        // Submitting goes through onQueryTextSubmit; the uppercase "MELODY" matching "Malabar
        // Melody" shows the filter ignores case.
        search.setQuery("MELODY", true);
        assertTrue(waitFor(() -> titlesShown(activity).equals(Collections.singletonList("Malabar Melody"))));
        // An empty query goes through onQueryTextChange, and because the adapter holds one list as
        // both its shown and its full list, every station comes back.
        search.setQuery("", false);
        assertTrue(waitFor(() -> titlesShown(activity).contains("Kochi Beats FM")));
    }

    @Test
    public void gridListSwitchWritesSettingAndRemakesRows() throws Exception {
        MainActivity activity = startMain().get();
        GridView list = activity.findViewById(R.id.recyclerView);
        // With no GRIDLIST setting stored, the value defaults to "grid", whose row layout is
        // expected to be vertical.
        assertEquals(LinearLayout.VERTICAL, ((LinearLayout) list.getChildAt(0)).getOrientation());
        // The first tap flips "grid" to "list", and showRows then sets a single column.
        activity.onOptionsItemSelected(menuItem(activity, R.id.action_gridlist));
        // Rebuilds the child views so the rows are inflated in the new layout before they are
        // checked.
        shadowOf(list).populateItems();
        SharedPreferences setting = activity.getSharedPreferences("GRIDLIST", 0);
        assertEquals("list", setting.getString("GRIDLIST", null));
        assertEquals(1, list.getNumColumns());
        assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) list.getChildAt(0)).getOrientation());
        activity.onOptionsItemSelected(menuItem(activity, R.id.action_gridlist));
        assertEquals("grid", setting.getString("GRIDLIST", null));
    }

    @Test
    public void recentListShowsRecentStationsAndAllShowsAllAgain() throws Exception {
        MainActivity activity = startMain().get();
        activity.onOptionsItemSelected(menuItem(activity, R.id.action_recent));
        // The size check comes before subList, so the test does not throw while the recent page is
        // still loading.
        assertTrue(waitFor(() -> titlesShown(activity).size() > 1
                && titlesShown(activity).subList(0, 2).equals(Arrays.asList("Wayanad Nature Radio", "Kannur Live"))));
        activity.onOptionsItemSelected(menuItem(activity, R.id.action_all));
        assertTrue(waitFor(() -> titlesShown(activity).size() > 1 && titlesShown(activity).get(0).equals("Kochi Beats FM")));
    }

    @Test
    public void nextAndPreviousPlayNeighbouringRowAndNothingAtTheEnds() throws Exception {
        MainActivity activity = startMain().get();
        GridView list = activity.findViewById(R.id.recyclerView);
        // Tapping row 0 stores that station in FMRADIO and starts Player_Activity, which is
        // consumed here so later checks see only the starts that come after it.
        list.getChildAt(0).performClick();
        SharedPreferences prefs = activity.getSharedPreferences("FMRADIO", 0);
        assertEquals(Player_Activity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // At position 0, previous asks for row -1, and playRow returns without starting anything.
        notification("playprivies");
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Position 0 plus one gives row 1, Malabar Melody with id 102, and that position is
        // written back as 1.
        notification("playnext");
        assertEquals(Player_Activity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Malabar Melody", prefs.getString("NewStationName", null));
        assertEquals("http://stream.radio-stub.example/live/malabar-melody.mp3", prefs.getString("NewStationURL", null));
        assertEquals("102", prefs.getString("NewStationId", null));
        assertEquals(1, prefs.getInt("position", -1));
        notification("playprivies");
        assertEquals("Kochi Beats FM", prefs.getString("NewStationName", null));

        // Setting the last row as the position means next asks for a row equal to the item count,
        // which playRow rejects.
        prefs.edit().putInt("position", list.getCount() - 1).commit();
        // Clears any start still queued, so the null check below sees only what this next action
        // does.
        shadowOf(activity).getNextStartedActivity();
        notification("playnext");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void closeFromNotificationFinishesMainActivity() throws Exception {
        MainActivity activity = startMain().get();
        // The close action is expected to reach MainActivity as an Exit_Bus event, and onExit
        // finishes it.
        notification("btnclose");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void notificationImageOpensMainActivity() {
        // No main screen is started here, so the test does not wait on the stub server.
        NoteActivity note = Robolectric.buildActivity(NoteActivity.class, new Intent().putExtra("DO", "notimage")).create().get();
        Intent opened = shadowOf(note).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(note.isFinishing());
    }
}
