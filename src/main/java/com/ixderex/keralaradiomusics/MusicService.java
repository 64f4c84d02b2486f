/*
 * Plays one radio stream at a time in a started service and mirrors its state into the open
 * screens, the preferences and a foreground notification. onCreate reads the saved station and
 * subscribes to the event bus and to call states. onStartCommand builds a fresh player through
 * HDplayer and puts the screens into a loading look. From then on the player's listener drives the
 * UI: READY while playing shows the pause notification and turns the cover image, READY while
 * paused or BUFFERING undoes that, and an error marks the station offline. Screen buttons,
 * notification taps and phone calls all act by changing playWhenReady on the shared player field.
 */
package com.ixderex.keralaradiomusics;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.NotificationTarget;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MusicService extends Service {

    private static final String TAG = "MyService";
    /**
     * The single player instance. HDplayer stops and releases any previous one before assigning a
     * new one, onDestroy releases it, and the click handlers read this field at click time.
     */
    private SimpleExoPlayer player;
    private Uri streamUri;
    private String POST_TYPE;
    /**
     * Two rotations, one for each screen's station image, so each view gets its own animation
     * object; they start only when the player is READY and playing.
     */
    RotateAnimation anim, anim2;
    /**
     * Rebuilt on every HDplayer call, with timeouts chosen by the stream type.
     */
    OkHttpClient okHttpClient;
    LoopingMediaSource loopingSource;
    /**
     * Preferences file name; NoteActivity declares the same value, so both classes read one file.
     */
    public static final String MY_PREFS_NAME = "FMRADIO";
    private String NewStationId, NewStationURL, NewStationName, NewStationImage;
    /**
     * Base address of the offline report endpoint; onPlayerError appends encoded query parameters
     * to it.
     */
    private String ERRORMAIL = "http://api.example/indianfm/malayalamfmapi/v7.0/404mail.php";
    /**
     * Assigned in onStartCommand; the notification methods and onDestroy use it, so they depend on
     * a start command having run first.
     */
    private NotificationManager mNotificationManager;

    /**
     * Used as the foreground notification id, as the NotificationTarget id and, as the string
     * "2141", as the channel id, so every update replaces the same notification.
     */
    int channelid = 2141;




    /**
     * Binding is refused by returning null, so the service is driven only by start and stop calls,
     * the notification and the event bus.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {

        // The station fields are read once per service instance; an absent key leaves the field
        // null.
        SharedPreferences preferences = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
        NewStationId = preferences.getString("NewStationId", null);
        NewStationName = preferences.getString("NewStationName", null);
        NewStationURL = preferences.getString("NewStationURL", null);
        NewStationImage = preferences.getString("NewStationImage", null);
        Log.e("NewStationURL", NewStationURL);

        // This registration is what lets doThis receive NotifigationPlayer_Bus events; onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);

        // The listener pauses playback on ringing and resumes it on idle; onDestroy detaches it
        // with LISTEN_NONE. Without a telephony service, call handling is simply skipped.
        TelephonyManager mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (mgr != null)
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

    }


    /**
     * Starts the station read in onCreate and resets the screens to a loading state. Preferences
     * are not reread here, so a start command sent to a running service replays that same station
     * on a new player. The intent is never read, so the null intent of a sticky restart is handled
     * like any other. START_STICKY asks the system to recreate the service after it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        HDplayer(NewStationURL);

        // One full turn around the view centre every 4800 ms, linear and endless. Cancel and reset
        // leave it unstarted until STATE_READY calls startAnimation.
        anim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setDuration(4800);
        anim.cancel();
        anim.reset();

        // A separate instance for Player_Activity's image, configured the same way as anim.
        anim2 = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim2.setInterpolator(new LinearInterpolator());
        anim2.setRepeatCount(Animation.INFINITE);
        anim2.setDuration(4800);
        anim2.cancel();
        anim2.reset();

        // Activity views are static fields that may be null when that screen is not open; each one
        // is checked before use.
        // dontAnimate: Glide's fade-in would replace the turning animation started on STATE_READY.
        if (MainActivity.stationimage != null && !MainActivity.stationimage.equals("null")) {
            // clearAnimation stops any turn left over from the previous station before the new
            // image loads.
            MainActivity.stationimage.clearAnimation();
            Glide.with(this).load(NewStationImage).dontAnimate().into(MainActivity.stationimage);
        }

        if (Player_Activity.stationimage != null && !Player_Activity.stationimage.equals("null")) {
            Player_Activity.stationimage.clearAnimation();
            Glide.with(this).load(NewStationImage).dontAnimate().into(Player_Activity.stationimage);
        }

        // The spinner shows and the play/stop button hides until the player reports READY or an
        // error.
        if (MainActivity.progressview != null && !MainActivity.progressview.equals("null"))
            MainActivity.progressview.setVisibility(View.VISIBLE);

        if (Player_Activity.progressview != null && !Player_Activity.progressview.equals("null"))
            Player_Activity.progressview.setVisibility(View.VISIBLE);

        if (MainActivity.playstop != null && !MainActivity.playstop.equals("null"))
            MainActivity.playstop.setVisibility(View.GONE);

        if (Player_Activity.playstop != null && !Player_Activity.playstop.equals("null"))
            Player_Activity.playstop.setVisibility(View.GONE);

        if (MainActivity.stationname != null && !MainActivity.stationname.equals("null"))
            MainActivity.stationname.setText(NewStationName);

        // The offline badge from an earlier error is hidden for the new attempt.
        if (MainActivity.statiooffline != null && !MainActivity.statiooffline.equals("null"))
            MainActivity.statiooffline.setVisibility(View.GONE);

        if (Player_Activity.statiooffline != null && !Player_Activity.statiooffline.equals("null"))
            Player_Activity.statiooffline.setVisibility(View.GONE);

       // This must be set before any listener callback builds a notification or onDestroy cancels
       // one.
       mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The click handlers read the player field when clicked, so they act on whichever player
        // HDplayer created last. Their icons are updated afterwards by the state listener, not
        // here.
        if (MainActivity.playstop != null && !MainActivity.playstop.equals("null")) {
            MainActivity.playstop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (player.getPlayWhenReady()) {
                        player.setPlayWhenReady(false);
                    } else {
                        player.setPlayWhenReady(true);
                    }
                }
            });
        }

        if (Player_Activity.playstop != null && !Player_Activity.playstop.equals("null")) {
            Player_Activity.playstop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (player.getPlayWhenReady()) {
                        player.setPlayWhenReady(false);
                    } else {
                        player.setPlayWhenReady(true);
                    }
                }
            });
        }

        return START_STICKY;
    }


    /**
     * On an incoming ring, playback pauses only if audio was playing. On every return to idle, the
     * player seeks to 0 and starts playing, whether or not it was playing before the call. The
     * off-hook state changes nothing.
     */
    PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                if (player != null && player.getPlayWhenReady()) {
                    player.setPlayWhenReady(false);
                }
            } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                if (player != null) {
                    player.seekTo(0);
                    player.setPlayWhenReady(true);
                }
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    };

    /**
     * Replaces the current player with a new one for url and starts it; the old one is stopped and
     * released first, so only one player decodes at a time. A url that contains m3u8 anywhere,
     * such as live/index.m3u8?id=7, gets an HLS source with 25 s connect and read timeouts. Any
     * other url, such as a plain stream.mp3 address, gets an extractor source with 10 s timeouts.
     */
    private void HDplayer(String url) {

        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }

        streamUri = Uri.parse(url);

        if (url.contains("m3u8")) {
            okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(25, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(25, TimeUnit.SECONDS)
                    .build();
        } else {
            okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .build();
        }

        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        // DefaultDataSourceFactory sends http(s) reads through OkHttp with the chosen timeouts and
        // handles local schemes itself. One bandwidth meter feeds both loading and adaptive track
        // selection.
        DefaultDataSourceFactory mediaDataSourceFactory = new DefaultDataSourceFactory(this, bandwidthMeter, new OkHttpDataSourceFactory(okHttpClient, Util.getUserAgent(this, "exoplayer2example"), bandwidthMeter));
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        player = ExoPlayerFactory.newSimpleInstance(this, new DefaultTrackSelector(videoTrackSelectionFactory));

        if (url.contains("m3u8")) {
            MediaSource videoSource = new HlsMediaSource.Factory(mediaDataSourceFactory).createMediaSource(streamUri);
            player.prepare(videoSource);
        } else {
            MediaSource videoSource = new ExtractorMediaSource.Factory(mediaDataSourceFactory).createMediaSource(streamUri);
            player.prepare(videoSource);
        }

        // Added after prepare; each branch below rewrites both screens, the notification and the
        // play preference for the new state.
        player.addListener(new Player.EventListener() {
            @Override
            public void onLoadingChanged(boolean isLoading) {
                Log.v(TAG, "Listener-onLoadingChanged...");
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                Log.v(TAG, "Listener-onPlayerStateChanged...");
                switch (playbackState) {
                    case Player.STATE_READY:
                        // READY covers both playing and paused, so playWhenReady decides which
                        // look to show.
                        if (player.getPlayWhenReady()) {
                            // The service enters foreground mode through this call, or through its
                            // paused twin.
                            playupdatenitification();

                            if (MainActivity.progressview != null && !MainActivity.progressview.equals("null"))
                                MainActivity.progressview.setVisibility(View.GONE);

                            if (Player_Activity.progressview != null && !Player_Activity.progressview.equals("null"))
                                Player_Activity.progressview.setVisibility(View.GONE);

                            if (MainActivity.mVuMeterView != null && !MainActivity.mVuMeterView.equals("null"))
                                MainActivity.mVuMeterView.resume(true);

                            if (MainActivity.stationimage != null && !MainActivity.stationimage.equals("null"))
                                MainActivity.stationimage.startAnimation(anim);

                            if (Player_Activity.stationimage != null && !Player_Activity.stationimage.equals("null"))
                                Player_Activity.stationimage.startAnimation(anim2);

                            if (MainActivity.playstop != null && !MainActivity.playstop.equals("null")) {
                                MainActivity.playstop.setVisibility(View.VISIBLE);
                                MainActivity.playstop.setImageResource(R.drawable.ic_pause);
                            }

                            if (Player_Activity.playstop != null && !Player_Activity.playstop.equals("null")) {
                                Player_Activity.playstop.setVisibility(View.VISIBLE);
                                Player_Activity.playstop.setImageResource(R.drawable.ic_pause);
                            }

                            if (Player_Activity.mVuMeterView != null && !Player_Activity.mVuMeterView.equals("null"))
                                Player_Activity.mVuMeterView.resume(true);


                            // The play key records the last state shown: yes here, no when paused
                            // or failed, and buffer while loading.
                            SharedPreferences.Editor editor = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE).edit();
                            editor.putString("play", "yes");
                            editor.apply();

                        } else {

                            SharedPreferences.Editor editor = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE).edit();
                            editor.putString("play", "no");
                            editor.apply();

                            // The notification is reposted in the foreground with the play icon,
                            // so the service keeps foreground status while paused.
                            pauseupdatenitification();
                            if (MainActivity.playstop != null && !MainActivity.playstop.equals("null"))
                                MainActivity.playstop.setImageResource(R.drawable.ic_play);

                            if (Player_Activity.playstop != null && !Player_Activity.playstop.equals("null"))
                                Player_Activity.playstop.setImageResource(R.drawable.ic_play);

                            if (Player_Activity.mVuMeterView != null && !Player_Activity.mVuMeterView.equals("null"))
                                Player_Activity.mVuMeterView.stop(true);

                            if (MainActivity.mVuMeterView != null && !MainActivity.mVuMeterView.equals("null"))
                                MainActivity.mVuMeterView.stop(true);

                            // Cancel followed by reset stops both rotations and returns them to
                            // their start, ready for the next startAnimation.
                            anim.cancel();
                            anim.reset();
                            anim2.cancel();
                            anim2.reset();
                        }
                        break;
                    // While loading, the spinner shows, the button hides and the meters stop; only
                    // anim2 is cancelled here.
                    case Player.STATE_BUFFERING:

                        if (MainActivity.progressview != null && !MainActivity.progressview.equals("null"))
                            MainActivity.progressview.setVisibility(View.VISIBLE);

                        if (Player_Activity.progressview != null && !Player_Activity.progressview.equals("null"))
                            Player_Activity.progressview.setVisibility(View.VISIBLE);

                        if (MainActivity.playstop != null && !MainActivity.playstop.equals("null"))
                            MainActivity.playstop.setVisibility(View.GONE);

                        if (Player_Activity.playstop != null && !Player_Activity.playstop.equals("null"))
                            Player_Activity.playstop.setVisibility(View.GONE);

                        if (Player_Activity.mVuMeterView != null && !Player_Activity.mVuMeterView.equals("null"))
                            Player_Activity.mVuMeterView.stop(true);

                        if (MainActivity.mVuMeterView != null && !MainActivity.mVuMeterView.equals("null"))
                            MainActivity.mVuMeterView.stop(true);

                        if (anim2 != null && !anim2.equals("null")) {
                            anim2.cancel();
                            anim2.reset();
                        }

                        SharedPreferences.Editor editor = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE).edit();
                        editor.putString("play", "buffer");
                        editor.apply();
                        break;
                    // IDLE and ENDED leave the screens and the notification as they were.
                    case Player.STATE_IDLE:
                        break;
                    case Player.STATE_ENDED:
                        break;
                }
            }

            // Called when loading or decoding fails. After an error the player is idle, and in
            // this service only HDplayer prepares a player. The screens show the offline badge and
            // a play button, and a report request is sent for the station.
            @Override
            public void onPlayerError(ExoPlaybackException error) {
                Log.v(TAG, "Listener-onPlayerError...");

                SharedPreferences.Editor editor = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE).edit();
                editor.putString("play", "no");
                editor.apply();

                if (MainActivity.progressview != null && !MainActivity.progressview.equals("null"))
                    MainActivity.progressview.setVisibility(View.GONE);

                if (Player_Activity.progressview != null && !Player_Activity.progressview.equals("null"))
                    Player_Activity.progressview.setVisibility(View.GONE);

                if (MainActivity.statiooffline != null && !MainActivity.statiooffline.equals("null"))
                    MainActivity.statiooffline.setVisibility(View.VISIBLE);

                if (Player_Activity.statiooffline != null && !Player_Activity.statiooffline.equals("null"))
                    Player_Activity.statiooffline.setVisibility(View.VISIBLE);

                if (MainActivity.playstop != null && !MainActivity.playstop.equals("null")) {
                    MainActivity.playstop.setVisibility(View.VISIBLE);
                    MainActivity.playstop.setImageResource(R.drawable.ic_play);
                }

                if (Player_Activity.playstop != null && !Player_Activity.playstop.equals("null")) {
                    Player_Activity.playstop.setVisibility(View.VISIBLE);
                    Player_Activity.playstop.setImageResource(R.drawable.ic_play);
                }

                if (MainActivity.mVuMeterView != null && !MainActivity.mVuMeterView.equals("null"))
                    MainActivity.mVuMeterView.stop(true);

                // The catch satisfies the checked exception declared by senderrorfmEmail; network
                // failures of the enqueued request arrive in its onFailure callback instead.
                try {
                    // query values are encoded so names with '&', '?' or spaces keep the URL intact
                    senderrorfmEmail(ERRORMAIL + "?name=" + Uri.encode(NewStationName) + "&url=" + Uri.encode(NewStationURL) + "&subject=" + Uri.encode(getString(R.string.app_name) + "404"));
                } catch (IOException exception) {
                    exception.printStackTrace();
                }
            }

            @Override
            public void onPositionDiscontinuity(int reason) {
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            }

            @Override
            public void onSeekProcessed() {
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            }

            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
            }
        });


        // Playback starts as soon as the source is ready; the listener's READY branch then shows
        // the playing state.
        player.setPlayWhenReady(true);
    }


    /**
     * Builds and posts the foreground notification in its playing look, with the station name and
     * a pause icon on btnPlay; one RemoteViews serves as both the normal and the expanded content.
     * On Android O and later, the channel is created on every call, and re-creating an existing id
     * does not duplicate it. On those versions the channel's low importance, not PRIORITY_MAX,
     * decides how the notification appears.
     */
    public void playupdatenitification() {

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, String.valueOf(channelid));
        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notificationlayout);
        contentView.setTextViewText(R.id.notname, NewStationName);
        contentView.setInt(R.id.btnPlay, "setImageResource", R.drawable.ic_pause);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(String.valueOf(channelid), getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }

        mBuilder.setSmallIcon(R.drawable.ic_play_circle_outline_white_18dp);
        mBuilder.setAutoCancel(false);
        mBuilder.setContent(contentView);
        mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
        mBuilder.setWhen(0);
        mBuilder.setCustomBigContentView(contentView);

        Notification notification = mBuilder.build();

        // NotificationTarget loads the station image into notimage and reposts the notification
        // under channelid once the bitmap arrives, so the image appears shortly after the text.
        final NotificationTarget notificationTarget = new NotificationTarget(this, contentView, R.id.notimage, notification, channelid);

        // Glide's into must be called on the main thread, so the load is posted to the main
        // looper.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Glide.with(getApplicationContext()).load(NewStationImage).asBitmap().into(notificationTarget);
            }
        });

        // Button intents are attached before startForeground posts the notification.
        setListeners(contentView);
        // startForeground keeps the service in the foreground and replaces any notification
        // already shown under the same id.
        startForeground(channelid, notification);
    }


    /**
     * Same as playupdatenitification but with the play icon. It still calls startForeground, so
     * the service stays in the foreground while paused.
     */
    public void pauseupdatenitification() {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, String.valueOf(channelid));
        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notificationlayout);
        contentView.setTextViewText(R.id.notname, NewStationName);
        contentView.setInt(R.id.btnPlay, "setImageResource", R.drawable.ic_play);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(String.valueOf(channelid), getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }

        mBuilder.setSmallIcon(R.drawable.ic_play_circle_outline_white_18dp);
        mBuilder.setAutoCancel(false);
        mBuilder.setContent(contentView);
        mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
        mBuilder.setWhen(0);
        mBuilder.setCustomBigContentView(contentView);

        Notification notification = mBuilder.build();

        final NotificationTarget notificationTarget = new NotificationTarget(this, contentView, R.id.notimage, notification, channelid);
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Glide.with(getApplicationContext()).load(NewStationImage).asBitmap().into(notificationTarget);
            }
        });

        setListeners(contentView);
        startForeground(channelid, notification);
    }


    /**
     * Wires each notification control to NoteActivity, with a DO extra naming the control. The
     * request codes 0 to 6 differ because PendingIntents whose intents differ only in extras would
     * otherwise be the same one, and every button would deliver the first extra. Flags 0 keep an
     * existing PendingIntent unchanged, which works here because each code always carries the same
     * extra.
     */
    public void setListeners(RemoteViews view) {
        Intent notimage = new Intent(this, NoteActivity.class);
        notimage.putExtra("DO", "notimage");
        PendingIntent notimageint = PendingIntent.getActivity(this, 0, notimage, 0);
        view.setOnClickPendingIntent(R.id.notimage, notimageint);

        Intent notname = new Intent(this, NoteActivity.class);
        notname.putExtra("DO", "notname");
        PendingIntent notnameint = PendingIntent.getActivity(this, 1, notname, 0);
        view.setOnClickPendingIntent(R.id.notname, notnameint);

        Intent notsubname = new Intent(this, NoteActivity.class);
        notsubname.putExtra("DO", "notsubname");
        PendingIntent notsubnameint = PendingIntent.getActivity(this, 2, notsubname, 0);
        view.setOnClickPendingIntent(R.id.notsubname, notsubnameint);

        Intent playprivies = new Intent(this, NoteActivity.class);
        playprivies.putExtra("DO", "playprivies");
        PendingIntent playpriviesinit = PendingIntent.getActivity(this, 3, playprivies, 0);
        view.setOnClickPendingIntent(R.id.playprivies, playpriviesinit);

        Intent btnPlay = new Intent(this, NoteActivity.class);
        btnPlay.putExtra("DO", "btnPlay");
        PendingIntent btnPlayint = PendingIntent.getActivity(this, 4, btnPlay, 0);
        view.setOnClickPendingIntent(R.id.btnPlay, btnPlayint);

        Intent playnext = new Intent(this, NoteActivity.class);
        playnext.putExtra("DO", "playnext");
        PendingIntent playnextint = PendingIntent.getActivity(this, 5, playnext, 0);
        view.setOnClickPendingIntent(R.id.playnext, playnextint);

        Intent btnclose = new Intent(this, NoteActivity.class);
        btnclose.putExtra("DO", "btnclose");
        PendingIntent btncloseint = PendingIntent.getActivity(this, 6, btnclose, 0);
        view.setOnClickPendingIntent(R.id.btnclose, btncloseint);
    }


    /**
     * Handles the notification's play button, relayed by NoteActivity. MAIN mode delivers the
     * event on the main thread, where the player and its listener run. Pausing switches the
     * notification at once. Resuming seeks to 0, starts playback and shows the playing
     * notification, which the READY callback then posts again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void doThis(NotifigationPlayer_Bus notifigationPlayer_bus) {
        if (player.getPlayWhenReady()) {
            player.setPlayWhenReady(false);
            pauseupdatenitification();
        } else {
            player.seekTo(0);
            player.setPlayWhenReady(true);
            playupdatenitification();
        }
    }


    /**
     * Sends one GET to url on OkHttp's own threads and returns at once, building a new client for
     * each call. Failures are ignored, and a response body is read to the end so that it gets
     * closed.
     */
    public static void senderrorfmEmail(String url) throws IOException {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                response.body().string();
            }
        });
    }


    /**
     * Releases the player, unsubscribes from the bus and call states, and removes the notification
     * with the same id used for startForeground.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v(TAG, "onDestroy()...");
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        // Unregistering stops bus deliveries to this destroyed instance and drops the bus's
        // reference to it.
        EventBus.getDefault().unregister(this);
        TelephonyManager mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (mgr != null)
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        mNotificationManager.cancel(channelid);
    }


}
