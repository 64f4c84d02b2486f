/*
 * Checks through Robolectric that the main screen lists stations from the stub API server in a
 * two-column grid and pages through them. Each scroll to the last row asks for the next startrow,
 * and once a page comes back empty no further page is requested.
 */
package com.ixderex.keralaradiomusics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import stubserver.ApiServer;

/** The station list and its paging. */
@RunWith(RobolectricTestRunner.class)
public class StationListTest extends AppTestBase {

    @Test
    public void firstPageShowsStationTitlesInGrid() throws Exception {
        MainActivity activity = startMain().get();
        // The first titles come in the data file's order, because ixderex.php pages the stations
        // without reversing them.
        assertEquals(Arrays.asList("Kochi Beats FM", "Malabar Melody"), titlesShown(activity).subList(0, 2));
        assertEquals(2, ((GridView) activity.findViewById(R.id.recyclerView)).getNumColumns());
        // requests holds each path with its decoded query, so this matches the first page's
        // request, from row 0.
        assertTrue(server.requests.contains("/indianfm/malayalamfmapi/v7.0/ixderex.php?username=String&password=String&startrow=0"));
    }

    @Test
    public void reachingTheEndLoadsNextPageUntilAnEmptyOne() throws Exception {
        MainActivity activity = startMain().get();
        GridView list = activity.findViewById(R.id.recyclerView);
        assertEquals(ApiServer.PAGE_SIZE, list.getCount());
        list.setSelection(list.getCount() - 1);
        // The page from startrow=10 holds only 4 rows, so the count grows from 10 to 14.
        assertTrue(waitFor(() -> list.getCount() == 14));
        list.setSelection(list.getCount() - 1);
        assertTrue(waitFor(() -> titlesShown(activity).contains("Wayanad Nature Radio")));
        assertTrue(waitFor(() -> server.requests.stream().anyMatch(r -> r.endsWith("startrow=14"))));
        // The page from startrow=14 came back empty, so scrolling up and back to the end must
        // fetch nothing. The count stays 14, and each startrow is asked for once only.
        list.setSelection(0);
        settle();
        list.setSelection(list.getCount() - 1);
        settle();
        assertEquals(14, list.getCount());
        assertEquals(1, server.requests.stream().filter(r -> r.endsWith("startrow=10")).count());
        assertEquals(1, server.requests.stream().filter(r -> r.endsWith("startrow=14")).count());
    }
}
