/*
 * Shows the now-playing screen for the station whose details were stored in the "FMRADIO" shared
 * preferences, and restarts MusicService so that station plays. onCreate reads those preferences
 * first. For "url" posts it shows the announcement dialog and runs postdetails, which writes the
 * fetched stream URL back into the same preferences before restarting the service; other stations
 * restart the service at once. The play, next and previous buttons do not call the service; they
 * post NotifigationPlayer_Bus, Forward_Bus or Rewind_Bus events on EventBus. The favourite toggle
 * in the menu reads and writes the PHONE_CONTACTS table through SqlHandler, which onCreate creates
 * before the menu is built.
 */
package com.ixderex.keralaradiomusics;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.joooonho.SelectableRoundedImageView;
import com.ixderex.keralaradiomusics.Favorite.SqlHandler;
import com.rey.material.widget.ProgressView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import io.gresse.hugo.vumeterlibrary.VuMeterView;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class Player_Activity extends AppCompatActivity {
    private Toolbar toolbar;
    private Menu menu;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Created in onCreate. Both onCreateOptionsMenu and addtoFavorites query it, so it must exist
     * before the menu is inflated.
     */
    SqlHandler sqlHandler;

    /**
     * Copies of the stored preference values. postdetails writes these same values back, replacing
     * only the URL and the "play" state.
     */
    private String NewStationId,NewStationName,NewStationURL,NewStationImage,ISPlaying,POST_TYPE;
    private int NewPosition;
    public static final String MY_PREFS_NAME = "FMRADIO";

    /**
     * These views are static, so any code can reach them through the class. Each onCreate
     * reassigns them, so they hold the views of the most recently created player screen.
     */
    public static SelectableRoundedImageView stationimage;
    public static TextView stationname,statiooffline;
    public static ProgressView progressview;
    public static VuMeterView mVuMeterView;
    public static ImageButton playstop;

    /**
     * A full turn of the station image every 4800 ms, repeating without end. It starts only when
     * the stored state is "yes".
     */
    RotateAnimation anim;
    private ImageButton playnext,playprivies;
    private postdetails details;

    /**
     * ADDVIEWS and POSTDETILS both end in "postid=", so callers append the station id directly.
     */
    private String API_Announcements = "http://api.example/indianfm/malayalamfmapi/v7.0/announcements.php";
    private String ADDVIEWS = "http://www.api.example/indianfm/malayalamfmapi/v7.0/addviews.php?postid=";
    private String POSTDETILS = "http://www.api.example/indianfm/malayalamfmapi/v7.0/detail.php?postid=";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        // Keeps the display awake while the player is visible. onDestroy clears the flag again.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //banner ads
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        finish();
                        overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
                    }
                });

        // A key that was never stored comes back as null, except position, which defaults to 0.
        // POST_TYPE must be present, because onCreate calls contains on it.
        SharedPreferences prefs = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);

        NewStationId = prefs.getString("NewStationId",null);
        NewStationName = prefs.getString("NewStationName",null);
        NewStationURL = prefs.getString("NewStationURL",null);
        NewStationImage = prefs.getString("NewStationImage",null);
        POST_TYPE= prefs.getString("POST_TYPE",null);
        NewPosition = prefs.getInt("position",0);
        // Holds "yes", "no", "buffer" (postdetails writes "buffer") or some other value; the state
        // check further down branches on it.
        ISPlaying   = prefs.getString("play",null);

            Log.e("naguPOST_TYPE",POST_TYPE+" "+NewStationId);
            // The match is a substring test, so any type text containing "url" takes this branch.
            if(POST_TYPE.contains("url")){
                Announcements();// get annuncements show and get full details of url type station
                // For "url" stations the stored stream URL is not used as is; postdetails fetches
                // the real post_url and only then restarts the service, with the stored URL if
                // that fetch fails.
                details = new postdetails();
                details.execute(new String[]{NewStationId,null,null});

            }else {
                // Stopping before starting makes the service begin again for the station just
                // stored, instead of staying on the running one.
                stopService(new Intent(this, MusicService.class));
                startService(new Intent(this, MusicService.class));
                // Collapses the sliding panel held statically by MainActivity, so the main screen
                // shows it small behind this one.
                MainActivity.mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }

        sqlHandler = new SqlHandler(this);

        try {
                // Counts a view for this station by appending its id to ADDVIEWS. The call only
                // queues the request and returns at once.
                addpostview(ADDVIEWS+ NewStationId);
        } catch (IOException e) {
            e.printStackTrace();
        }

        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        TextView titletext = findViewById(R.id.toolbar_title);
        progressview = findViewById(R.id.progressview);
        playstop      = findViewById(R.id.playstop);
        mVuMeterView  = findViewById(R.id.mVuMeterView);
        statiooffline = findViewById(R.id.statiooffline);
        stationimage  = findViewById(R.id.stationimage);
        playnext      = findViewById(R.id.playnext);
        playprivies   = findViewById(R.id.playprivies);

        // Rotates from 0 to 360 degrees around the image centre: 0.5 of its own width and height.
        anim = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setDuration(4800);
        // Cancelling and resetting right after setup leaves the animation idle until the "yes"
        // case starts it.
        anim.cancel();
        anim.reset();

        Glide.with(this).load(NewStationImage).into(stationimage);
        Animation myFadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.pulse);
        playstop.startAnimation(myFadeInAnimation);
        getSupportActionBar().setTitle("");
        titletext.setText(NewStationName);

        // Null, empty or the literal text "null" leaves the views as the layout defines them.
        // "yes" means playing: spin, meter on, pause icon. "no" means stopped: play icon. Any
        // other value, such as "buffer", shows the progress view.
        if (ISPlaying != null && !ISPlaying.isEmpty() && !ISPlaying.equals("null")) {
            if(ISPlaying.equals("yes")){
                stationimage.startAnimation(anim);
                mVuMeterView.resume(true);
                progressview.setVisibility(View.GONE);
                playstop.setImageResource(R.drawable.ic_pause);


            }else if(ISPlaying.equals("no")){
                anim.cancel();
                anim.reset();
                progressview.setVisibility(View.GONE);
                mVuMeterView.stop(true);
                playstop.setImageResource(R.drawable.ic_play);
            }else {
                progressview.setVisibility(View.VISIBLE);
                mVuMeterView.stop(true);
            }
        }
        playstop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The screen does not change its own views here; the receiver of this event decides
               // what toggles.
               EventBus.getDefault().post(new NotifigationPlayer_Bus(-1,"done!!"));
            }
        });
        playnext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current list position as text, then closes the player with the same
                // slide as the back action.
                EventBus.getDefault().post(new Forward_Bus(-1,String.valueOf(NewPosition)));
                finish();
                overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
            }
        });
        playprivies.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new Rewind_Bus(-1,String.valueOf(NewPosition)));
                finish();
                // Previous uses the mirrored slide, so the screen leaves in the other direction.
                overridePendingTransition(R.anim.slide_out_left,R.anim.slide_in_right);
            }
        });
    }

    /**
     * Fire-and-forget GET of url on a new OkHttpClient.
     */
    public static void addpostview(String url) throws IOException {
        // A new client is built on every call, and the enqueue callback runs off the main thread.
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(url).build();

        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                // string() reads the whole body and closes it. The content itself is not used.
                response.body().string();
            }
        });

    }

    /**
     * The Volley request is only queued in doInBackground, so onPostExecute runs at once and the
     * dialog stays open until the response arrives. On a network error the station plays from its
     * stored URL; on a JSON error the dialog is never dismissed.
     */
    private class postdetails extends AsyncTask<String, Void, Void> {
        /**
         * Built when the task object is created in onCreate, on the main thread, so onPreExecute
         * can show it.
         */
        ProgressDialog asyncDialog = new ProgressDialog(Player_Activity.this);


        @Override
        protected void onPreExecute() {
            asyncDialog.setMessage("Loading..");
            asyncDialog.show();

            super.onPreExecute();
        }
        @Override
        protected Void doInBackground(final String... post_id) {

            // Only post_id[0], the station id, is read; onCreate passes null for the other two
            // slots.
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(POSTDETILS+post_id[0],
                    null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    try {
                        // A response without "post_url" throws here and skips everything below,
                        // including the service restart.
                        String post_url = jsonObject.getString("post_url");

                        Log.e("post_id[0]",post_url+" "+post_id[0]);

                        // Order matters here: the service is stopped, then all keys are rewritten
                        // with the new URL and "buffer", then it is started, so the new start
                        // finds the fetched URL already stored.
                        stopService(new Intent(Player_Activity.this, MusicService.class));
                        SharedPreferences.Editor editor = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE).edit();
                        editor.putString("NewStationId", NewStationId);
                        editor.putString("NewStationName", NewStationName);
                        editor.putString("NewStationURL", post_url);
                        editor.putString("NewStationImage", NewStationImage);
                        editor.putString("POST_TYPE",POST_TYPE);
                        editor.putInt("position", NewPosition);
                        editor.putString("play", "buffer");
                        // apply updates the in-memory preferences before it returns and writes to
                        // disk later, so a read made right after in the same process sees the new
                        // values.
                        editor.apply();
                        startService(new Intent(Player_Activity.this, MusicService.class));
                        MainActivity.mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);

                        asyncDialog.dismiss();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("Volley", "Error");
                    // The preferences stay as they were read, so the restart uses the stored URL
                    // and the old "play" value.
                    stopService(new Intent(Player_Activity.this, MusicService.class));
                    startService(new Intent(Player_Activity.this, MusicService.class));
                    MainActivity.mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                    asyncDialog.dismiss();
                }
            });

            // Each call creates a new request queue for just this one request.
            Volley.newRequestQueue(Player_Activity.this).add(jsonObjReq);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }

    }

    /**
     * Fetches the announcement JSON and shows a dialog only when dialog_show is "yes". All six
     * fields are read first, so if any one is missing, no dialog appears. Errors are only logged.
     */
    private void Announcements() {
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(API_Announcements,null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    final String dialog_show = jsonObject.getString("dialog_show");
                    final String dialog_title = jsonObject.getString("dialog_title");
                    final  String dialog_desc = jsonObject.getString("dialog_desc");
                    final  String dialog_link = jsonObject.getString("dialog_link");
                    final  String dialog_linktitle = jsonObject.getString("dialog_linktitle");
                    final  String dialog_linktype = jsonObject.getString("dialog_linktype");

                    if(dialog_show.equals("yes")) {
                        // The response can arrive after the screen has started finishing, for
                        // instance after onPause has called finish. Building a dialog then is
                        // skipped.
                        if(!Player_Activity.this.isFinishing()) {
                            new AlertDialog.Builder(Player_Activity.this)
                                    .setTitle(dialog_title)
                                    .setMessage(dialog_desc)
                                    .setPositiveButton(dialog_linktitle, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            String url = dialog_link;
                                            // Both branches open dialog_link with ACTION_VIEW.
                                            // Only the "market" branch catches a failure to start
                                            // it and logs that failure.
                                            if (dialog_linktype.equals("market")) {
                                                try {
                                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                                    i.setData(Uri.parse(url));
                                                    startActivity(i);
                                                } catch (Exception e) {
                                                    Log.e("webview", "Couldn't show privacy dialog");
                                                }
                                            } else {
                                                Intent i = new Intent(Intent.ACTION_VIEW);
                                                i.setData(Uri.parse(url));
                                                startActivity(i);
                                            }

                                        }
                                    })
                                    .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }}
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Volley", "Error");
            }
        });

        Volley.newRequestQueue(Player_Activity.this).add(jsonObjReq);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.player_menu, menu);
        this.menu = menu;

        // The escaped id sits inside quotes. Any matching row shows the filled favourite icon;
        // otherwise the outline icon is shown.
        String checkQuery = "SELECT * FROM PHONE_CONTACTS WHERE NewStationId ='"+sqlEscape(NewStationId)+"'";
        Cursor cursor = sqlHandler.selectQuery(checkQuery);

        if(cursor.getCount()>0) {
            menu.findItem(R.id.action_favarites).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_action_favourite2));
        } else {
            menu.findItem(R.id.action_favarites).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_action_favourite));
        }
        cursor.close();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_favarites){

            // Returning true marks the item as handled here; other items fall through to the
            // default handling.
            addtoFavorites();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // Doubles single quotes so the value can sit inside a quoted SQL literal
    private static String sqlEscape(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("'", "''");
    }

    /**
     * Toggles the favourite: it deletes the row if the station is stored, and inserts it if not.
     * It uses the menu field set in onCreateOptionsMenu, so the menu must already be built, which
     * a menu click ensures.
     */
    private void addtoFavorites(){

        String checkQuery = "SELECT * FROM PHONE_CONTACTS WHERE NewStationId ='"+sqlEscape(NewStationId)+"'";
        Cursor cursor = sqlHandler.selectQuery(checkQuery);

        if(cursor.getCount()>0){
            Snackbar.make(coordinatorLayout,getString(R.string.remove_favr), Snackbar.LENGTH_LONG).show();
            String deleteQuery = "DELETE FROM PHONE_CONTACTS WHERE NewStationId ='"+sqlEscape(NewStationId)+"' ";
            sqlHandler.executeQuery(deleteQuery);
            menu.findItem(R.id.action_favarites).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_action_favourite));

        } else {
            Snackbar.make(coordinatorLayout,getString(R.string.add_favr), Snackbar.LENGTH_LONG).show();
            // The position is stored as quoted text, and type is always the fixed value 'movie'.
            // The stored URL is whatever onCreate read, not one fetched later.
            String insertQuery = "INSERT INTO PHONE_CONTACTS(NewStationId,NewStationName,NewStationURL,NewStationImage,NewPosition,type) values ('"+ sqlEscape(NewStationId) +"','"+sqlEscape(NewStationName)+"','"+sqlEscape(NewStationURL)+"','"+sqlEscape(NewStationImage)+"','"+ NewPosition +"','movie')";
            sqlHandler.executeQuery(insertQuery);
            menu.findItem(R.id.action_favarites).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_action_favourite2));
        }
        cursor.close();
    }

    @Override
    public void onResume() {
        super.onResume();

    }


    @Override
    public void onPause() {
        super.onPause();
        // Losing the foreground always closes this screen, so it never resumes from the
        // background.
        finish();
    }
    @Override
    protected void onDestroy() {
    super.onDestroy();
        // Undoes the keep-screen-on flag added in onCreate.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // A loading dialog still open closes with the screen; a later dismiss then does nothing.
        if (details != null) {
            details.asyncDialog.dismiss();
        }
        finish();
    }
    @Override
    public void onBackPressed() {

        // The transition set after finishing replaces the default exit animation with the same
        // slide used by the toolbar's up button.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
    }

}
