package com.google.android.youtube.player;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stands in for the YouTube player view: a black video area whose player, once given a video,
 * reports loading, loaded, started and ended in turn (an empty video id is an error), each posted
 * on the main looper. No video is decoded; style and fullscreen button are taken but not drawn.
 */
public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {
    private static final int IDLE = 0, LOADING = 1, LOADED = 2, PLAYING = 3;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public YouTubePlayerView(Context context) {
        this(context, null);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    @Override
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        // Ignores the developer key and always succeeds with wasRestored false, whereas the
        // library can fail, for example when the YouTube service is missing.
        handler.post(() -> listener.onInitializationSuccess(this, new Player(), false));
    }

    private class Player implements YouTubePlayer {
        private PlayerStateChangeListener listener;
        private int state = IDLE;
        private int loads;

        @Override
        public void setPlayerStyle(PlayerStyle style) {
        }

        @Override
        public void setShowFullscreenButton(boolean show) {
        }

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            this.listener = listener;
        }

        @Override
        public void loadVideo(final String id) {
            final int load = ++loads;
            state = LOADING;
            handler.post(() -> {
                if (load != loads) {
                    return;
                }
                if (TextUtils.isEmpty(id)) {
                    state = IDLE;
                    if (listener != null) listener.onError(ErrorReason.NOT_PLAYABLE);
                    return;
                }
                if (listener != null) listener.onLoading();
                state = LOADED;
                if (listener != null) listener.onLoaded(id);
                play();
            });
        }

        @Override
        public void play() {
            if (state != LOADED) {
                return;
            }
            state = PLAYING;
            handler.post(() -> {
                // No ad is ever reported, and ended follows started with no playing time between
                // them.
                if (listener != null) listener.onVideoStarted();
                handler.post(() -> {
                    state = LOADED;
                    if (listener != null) listener.onVideoEnded();
                });
            });
        }
    }
}
