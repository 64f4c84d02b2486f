/*
 * Robolectric tests of Player_Activity, MusicService and the service's notification, starting from
 * a station tapped on the main screen and served by the stub server. Robolectric only records
 * service starts and stops, so runServices carries them out by hand, and play(row) chains
 * startMain, a tap, building the player from the intent it started, and runServices. Results are
 * read from the FMRADIO "play" preference, the static player views on both activities, the last
 * foreground notification, and the stub server's requests, reports and view counts. The server is
 * shared by every test in the class, so anything a test changes on it, such as detailDelayMillis,
 * carries over to later tests unless it is reset.
 */
package com.ixderex.keralaradiomusics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toolbar;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** The player, its service and the notification. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest extends AppTestBase {
    /**
     * The running MusicService, or null when none is running; runServices creates it and destroys
     * it.
     */
    private ServiceController<MusicService> service;
    /**
     * Kept so a test can check, after a close action, that the main screen is finishing.
     */
    private MainActivity main;

    @After
    public void stopService() {
        // Null when the test never ran a service start, or when a stop has already destroyed it.
        if (service != null) {
            service.destroy();
        }
    }

    /** Carries out the service stops, then the starts, that the app asked for, as the system does. */
    private void runServices() {
        Application app = RuntimeEnvironment.getApplication();
        boolean stopped = false;
        // Each call removes one recorded stop request, so the loop drains the queue and only notes
        // that at least one stop was asked for.
        while (shadowOf(app).getNextStoppedService() != null) {
            stopped = true;
        }
        // A stop destroys the current service and clears the field, so the next start builds a new
        // instance, as the system would.
        if (stopped && service != null) {
            service.destroy();
            service = null;
        }
        // Stops are handled before starts whatever order they were recorded in. The first start
        // builds and creates the service from its intent, and later starts reuse that service, the
        // way onStartCommand reaches a service that is already running.
        for (Intent start; (start = shadowOf(app).getNextStartedService()) != null; ) {
            service = service == null ? Robolectric.buildService(MusicService.class, start).create() : service;
            service.startCommand(0, 1);
        }
    }

    /** Taps the station at row in the list, opens the player it starts and runs the service. */
    private Player_Activity play(int row) throws Exception {
        main = startMain().get();
        GridView list = main.findViewById(R.id.recyclerView);
        list.getChildAt(row).performClick();
        // Building the player from the intent MainActivity asked for gives it the extras that the
        // tap set.
        Intent open = shadowOf(main).getNextStartedActivity();
        ActivityController<Player_Activity> player = Robolectric.buildActivity(Player_Activity.class, open).setup();
        // Recorded in started so that AppTestBase destroys the player after the test.
        started.add(player);
        // The player's request to start MusicService only takes effect here.
        runServices();
        return player.get();
    }

    private static String play() {
        // Tests wait for "yes" once playback has started and for "no" once it is paused or the
        // station is offline.
        return RuntimeEnvironment.getApplication().getSharedPreferences("FMRADIO", 0).getString("play", null);
    }

    private static int icon(ImageView button) {
        // Icons are compared by the resource id their drawable was created from, for example
        // R.drawable.ic_pause.
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    /** The station name and play button icon that the service's notification shows. */
    private String notification() {
        Context context = RuntimeEnvironment.getApplication();
        Notification shown = shadowOf(service.get()).getLastForegroundNotification();
        // The notification's RemoteViews are inflated into a throwaway FrameLayout so their text
        // and images can be read.
        View content = shown.contentView.apply(context, new FrameLayout(context));
        // Gives, for example, "Kochi Beats FM ic_pause", the station name followed by the play
        // button's drawable name.
        return ((TextView) content.findViewById(R.id.notname)).getText() + " "
                + context.getResources().getResourceEntryName(icon(content.findViewById(R.id.btnPlay)));
    }

    private static NotificationManager notificationManager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static MenuItem favourite(Player_Activity player) {
        return ((Toolbar) player.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_favarites);
    }

    @Test
    public void tappingStationPlaysItOnBothScreensWithNotification() throws Exception {
        Player_Activity player = play(0);
        assertEquals("Kochi Beats FM", ((TextView) player.findViewById(R.id.toolbar_title)).getText().toString());
        // Playback starts asynchronously, so the test waits for the preference before checking
        // icons.
        assertTrue(waitFor(() -> "yes".equals(play())));
        assertEquals(R.drawable.ic_pause, icon(Player_Activity.playstop));
        assertEquals(R.drawable.ic_pause, icon(MainActivity.playstop));
        assertNotNull(Player_Activity.stationimage.getAnimation());
        assertNotNull(MainActivity.stationimage.getAnimation());
        assertEquals("Kochi Beats FM ic_pause", notification());
        // The mini-player's play button sits in a container that is expected to become visible
        // once a station plays.
        assertEquals(View.VISIBLE, ((View) MainActivity.playstop.getParent()).getVisibility());
        assertEquals("Kochi Beats FM", MainActivity.stationname.getText().toString());
    }

    @Test
    public void urlStationPlaysStreamFromDetailsAndShowsAnnouncement() throws Exception {
        // The station in row 4 gets its stream URL from a details fetch, and NewStationURL changes
        // only after that fetch answers.
        play(4);
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("FMRADIO", 0);
        String stream = "http://stream.radio-stub.example/live/backwater-radio-hd.mp3";
        assertTrue(waitFor(() -> stream.equals(prefs.getString("NewStationURL", null))));
        // Carries out the service start that was requested after the stream URL changed.
        runServices();
        assertTrue(waitFor(() -> "yes".equals(play())));
        assertTrue(server.requests.contains("/live/backwater-radio-hd.mp3"));
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("New stations", dialog.getTitle().toString());
        assertEquals("Three new Kerala stations were added this week.", dialog.getMessage().toString());
        // -1 is DialogInterface.BUTTON_POSITIVE, the dialog's positive button.
        assertEquals("Read more", ShadowAlertDialog.getLatestAlertDialog().getButton(-1).getText().toString());
    }

    /** The player's "Loading.." dialog, while the details of a url station are fetched. */
    private static Dialog loading() {
        // Returns null until the player has shown its ProgressDialog.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog) {
                return dialog;
            }
        }
        return null;
    }

    @Test
    public void urlStationWithoutDetailsClosesLoadingAndPlaysStoredUrl() throws Exception {
        main = startMain().get();
        ((GridView) main.findViewById(R.id.recyclerView)).getChildAt(4).performClick();
        // Overwrites the tapped station's id after the tap, and the player below is built without
        // an intent, so it reads this id from FMRADIO.
        main.getSharedPreferences("FMRADIO", 0).edit().putString("NewStationId", "999").commit();
        started.add(Robolectric.buildActivity(Player_Activity.class).setup());
        // Checks that the loading dialog has been shown and then dismissed.
        assertTrue(waitFor(() -> loading() != null && !loading().isShowing()));
        runServices();
        String stored = "http://radio-stub.example/page/backwater-radio";
        // Passes once the stub server receives a report carrying the row's stored page URL.
        assertTrue(waitFor(() -> server.reports.stream().anyMatch(report -> stored.equals(report.get("url")))));
    }

    @Test
    public void leavingPlayerWhileLoadingClosesDialogAndStationStillChanges() throws Exception {
        // A one-second delay on details keeps the loading dialog up long enough to leave the
        // player while it is still showing.
        server.detailDelayMillis = 1000;
        play(4);
        Dialog loading = loading();
        assertTrue(loading.isShowing());
        // The player is taken out of started before it is destroyed, so AppTestBase does not
        // destroy it a second time.
        started.remove(started.size() - 1).pause().stop().destroy();
        assertFalse(loading.isShowing());
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("FMRADIO", 0);
        // The details still arrive after the player has gone and update the stored stream URL.
        assertTrue(waitFor(() -> prefs.getString("NewStationURL", "").endsWith("backwater-radio-hd.mp3")));
        server.detailDelayMillis = 0;
    }

    @Test
    public void pauseAndResumeFromPlayerMiniPlayerAndNotification() throws Exception {
        play(0);
        assertTrue(waitFor(() -> "yes".equals(play())));
        // Pause and resume are toggled from the player, then from the mini-player, then from the
        // notification, and each toggle is expected to update the icons in the other places.
        Player_Activity.playstop.performClick();
        assertTrue(waitFor(() -> "no".equals(play())));
        assertEquals(R.drawable.ic_play, icon(Player_Activity.playstop));
        assertEquals(R.drawable.ic_play, icon(MainActivity.playstop));
        assertEquals("Kochi Beats FM ic_play", notification());
        MainActivity.playstop.performClick();
        assertTrue(waitFor(() -> "yes".equals(play())));
        assertEquals(R.drawable.ic_pause, icon(MainActivity.playstop));
        Robolectric.buildActivity(NoteActivity.class, new Intent().putExtra("DO", "btnPlay")).create();
        assertTrue(waitFor(() -> "no".equals(play())));
        assertEquals("Kochi Beats FM ic_play", notification());
    }

    @Test
    public void favouriteTogglesStationInDatabaseWithIconAndMessage() throws Exception {
        // Row 3 is Amma's Folk Radio, which is not in the database when the test starts.
        Player_Activity player = play(3);
        int off = R.drawable.ic_action_favourite, on = R.drawable.ic_action_favourite2;
        // The menu item is not there until the player has built its menu, so the test waits for
        // it.
        assertTrue(waitFor(() -> favourite(player) != null));
        assertEquals(off, shadowOf(favourite(player).getIcon()).getCreatedFromResId());
        player.onOptionsItemSelected(favourite(player));
        assertEquals(player.getString(R.string.add_favr), ShadowToast.getTextOfLatestToast());
        assertEquals(on, shadowOf(favourite(player).getIcon()).getCreatedFromResId());
        // Reads the database through the player's own SqlHandler, so it sees the row that the
        // toggle just wrote.
        android.database.Cursor row = player.sqlHandler.selectQuery("SELECT NewStationName FROM PHONE_CONTACTS");
        assertTrue(row.moveToFirst());
        assertEquals("Amma's Folk Radio", row.getString(0));
        row.close();

        // A second player built without an intent opens the stored station and is expected to find
        // it already among the favourites.
        ActivityController<Player_Activity> again = Robolectric.buildActivity(Player_Activity.class).setup();
        started.add(again);
        assertTrue(waitFor(() -> favourite(again.get()) != null));
        assertEquals(on, shadowOf(favourite(again.get()).getIcon()).getCreatedFromResId());
        again.get().onOptionsItemSelected(favourite(again.get()));
        assertEquals(player.getString(R.string.remove_favr), ShadowToast.getTextOfLatestToast());
        assertEquals(off, shadowOf(favourite(again.get()).getIcon()).getCreatedFromResId());
        // After the row is removed, the table has no rows left.
        assertEquals(0, player.sqlHandler.selectQuery("SELECT * FROM PHONE_CONTACTS").getCount());
    }

    @Test
    public void missingStreamShowsOfflineAndReportsIt() throws Exception {
        // Row 5, Monsoon Music, has a stream the stub server does not serve, so playback is
        // expected to stop with "no".
        play(5);
        assertTrue(waitFor(() -> "no".equals(play())));
        assertEquals(View.VISIBLE, Player_Activity.statiooffline.getVisibility());
        assertEquals(View.VISIBLE, MainActivity.statiooffline.getVisibility());
        assertEquals(R.drawable.ic_play, icon(Player_Activity.playstop));
        assertTrue(waitFor(() -> !server.reports.isEmpty()));
        Map<String, String> report = server.reports.get(0);
        assertEquals("Monsoon Music", report.get("name"));
        assertEquals("http://stream.radio-stub.example/live/monsoon-music.mp3", report.get("url"));
    }

    @Test
    public void hlsStreamTakesPlaylistPath() throws Exception {
        play(2);
        assertTrue(waitFor(() -> "yes".equals(play())));
        assertTrue(server.requests.contains("/hls/thrissur-classics/playlist.m3u8"));
    }

    @Test
    public void eachOpeningOfPlayerCountsAView() throws Exception {
        // Reads the count before playing because the server's view counts persist across the tests
        // in the class.
        int before = server.views.getOrDefault("102", 0);
        play(1);
        // A second player built without an intent opens the same station from FMRADIO, so the
        // count for id 102 should rise by two.
        started.add(Robolectric.buildActivity(Player_Activity.class).setup());
        assertTrue(waitFor(() -> server.views.getOrDefault("102", 0) == before + 2));
    }

    @Test
    public void ringingPausesAndIdleResumes() throws Exception {
        play(0);
        assertTrue(waitFor(() -> "yes".equals(play())));
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // The shadow TelephonyManager passes the new call state on to the listeners the app
        // registered.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertTrue(waitFor(() -> "no".equals(play())));
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(waitFor(() -> "yes".equals(play())));
    }

    @Test
    public void backAndUpCloseThePlayer() throws Exception {
        Player_Activity player = play(0);
        player.onBackPressed();
        assertTrue(player.isFinishing());
        ActivityController<Player_Activity> again = Robolectric.buildActivity(Player_Activity.class).setup();
        started.add(again);
        Toolbar toolbar = again.get().findViewById(R.id.toolbar);
        // The Up button is the toolbar's ImageButton child, so clicking it should finish the
        // player.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(again.get().isFinishing());
    }

    @Test
    public void closeFromNotificationStopsServiceCleanly() throws Exception {
        play(0);
        // Waits until the service's notification has been posted.
        assertTrue(waitFor(() -> shadowOf(notificationManager()).getNotification(2141) != null));
        // Keeps the service instance, since runServices clears the field once the stop is carried
        // out.
        MusicService running = service.get();
        Robolectric.buildActivity(NoteActivity.class, new Intent().putExtra("DO", "btnclose")).create();
        runServices();
        // A null field shows that closing asked for the service to stop, and runServices destroyed
        // it.
        assertNull(service);
        assertNull(shadowOf(notificationManager()).getNotification(2141));
        // The destroyed service must have unregistered from EventBus, so no later event reaches
        // it.
        assertFalse(EventBus.getDefault().isRegistered(running));
        assertTrue(main.isFinishing());
    }
}
