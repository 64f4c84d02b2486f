// Stand-in for ExoPlayer 2 (not served here): a player that plays no sound. prepare reports
// STATE_BUFFERING, opens the stream's URL through the source's OkHttpClient and reports STATE_READY
// on a successful answer or onPlayerError on a failure; every report reaches the listeners on the
// main looper.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class SimpleExoPlayer {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    private boolean playWhenReady, released;
    private int state = Player.STATE_IDLE;
    private Call call;

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void prepare(MediaSource source) {
        state = Player.STATE_BUFFERING;
        report(null, null);
        Request request = new Request.Builder().url(source.uri.toString()).header("User-Agent", source.userAgent).build();
        call = source.client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call failed, IOException e) {
                report(failed, new ExoPlaybackException(e));
            }

            @Override
            public void onResponse(Call answered, Response response) {
                boolean successful = response.isSuccessful();
                response.close();
                // Any successful HTTP answer counts as READY whatever the body holds, whereas
                // ExoPlayer must also parse the media.
                report(answered, successful ? null : new ExoPlaybackException(new IOException("HTTP " + response.code())));
            }
        });
    }

    /** Tells the listeners on the main looper; a report from an old or stopped stream is dropped. */
    private void report(final Call from, final ExoPlaybackException error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (released || (from != null && from != call)) {
                    return;
                }
                if (from != null) {
                    state = error == null ? Player.STATE_READY : Player.STATE_IDLE;
                }
                for (Player.EventListener listener : listeners) {
                    if (error != null) {
                        listener.onPlayerError(error);
                    } else {
                        listener.onPlayerStateChanged(playWhenReady, state);
                    }
                }
            }
        });
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            report(null, null);
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    /** A live stream has no position to go back to. */
    public void seekTo(long positionMs) {
    }

    public void stop() {
        if (call != null) {
            call.cancel();
            call = null;
        }
        // Listeners are not told of this IDLE state, unlike ExoPlayer, which reports the change
        // after stop.
        state = Player.STATE_IDLE;
    }

    public void release() {
        stop();
        released = true;
        listeners.clear();
    }
}
