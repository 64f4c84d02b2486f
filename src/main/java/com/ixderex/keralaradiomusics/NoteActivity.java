/*
 * Opens briefly when a notification control is tapped, turns the tap into an action, then
 * finishes. The DO extra chooses the action: the image, name and sub-name open MainActivity;
 * previous and next post Rewind_Bus or Forward_Bus with the saved position; play posts
 * NotifigationPlayer_Bus; close stops MusicService and posts Exit_Bus.
 */
package com.ixderex.keralaradiomusics;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import org.greenrobot.eventbus.EventBus;

public class NoteActivity extends Activity {

    public static final String MY_PREFS_NAME = "FMRADIO";
    private int NewPosition;
    private NoteActivity ctx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx = this;

        SharedPreferences spref = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
        // The saved list position, 0 when never stored, is passed on as a string such as "3".
        NewPosition = spref.getInt("position", 0);
        // Every PendingIntent built by MusicService.setListeners carries this extra; a value
        // matching no branch does nothing.
        String action = (String) getIntent().getExtras().get("DO");
        if (action.equals("notimage")) {
            Intent i = new Intent(ctx, MainActivity.class);
            // NEW_TASK with SINGLE_TOP reuses MainActivity when it is already on top, instead of
            // stacking another copy.
            i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        } else if (action.equals("notname")) {
            Intent i = new Intent(ctx, MainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        } else if (action.equals("notsubname")) {
            Intent i = new Intent(ctx, MainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        } else if (action.equals("playprivies")) {
            EventBus.getDefault().post(new Rewind_Bus(-1, String.valueOf(NewPosition)));
        } else if (action.equals("btnPlay")) {
            EventBus.getDefault().post(new NotifigationPlayer_Bus(-1, "done!!"));
        } else if (action.equals("playnext")) {
            EventBus.getDefault().post(new Forward_Bus(-1, String.valueOf(NewPosition)));
        } else if (action.equals("btnclose")) {
            // Stopping the service leads to its onDestroy, which releases the player and removes
            // the notification; Exit_Bus then tells bus subscribers to close.
            stopService(new Intent(ctx, MusicService.class));
            EventBus.getDefault().post(new Exit_Bus(-1, "done!!"));
        }

        // Only the value reboot keeps this activity open; every notification action finishes it at
        // once, so it never stays on screen.
        if (!action.equals("reboot")) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
