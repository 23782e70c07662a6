/*
 * Plays the onboarding introduction video and then moves on. onCreate fetches the video id and
 * initialises the player view. On success the player loads the video, and a state listener starts
 * playback once it has loaded, logs start and end, and continues to the next screen when the video
 * ends or fails. If initialisation fails, the screen also moves on, after showing a dismissible
 * dialog when the error is recoverable. onResume marks the video as played on every resume, before
 * it finishes.
 */
package com.jalnelin.android.activity.onboarding_process;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.jalnelin.android.R;
import com.jalnelin.android.activity.authorization.DeviceUuidFactory;
import com.jalnelin.android.repository.RepositoryFactory;

import java.lang.ref.WeakReference;

public class OPIntroductionVideoActivity extends AbstractJalneLinVideoActivity {

    private String videoId;
    private YouTubePlayerView playerView;
    /**
     * Set in onCreate from the device id; listeners read it for every logged event.
     */
    protected String uuid;

    class OnPlayerStateChange implements YouTubePlayer.PlayerStateChangeListener {
        /**
         * A WeakReference lets the listener reach the player without keeping it alive.
         */
        private WeakReference<YouTubePlayer> player;

        OnPlayerStateChange(WeakReference<YouTubePlayer> player) {
            this.player = player;
        }

        @Override
        public void onLoading() {}

        @Override
        public void onLoaded(String loadedVideoId) {
            // Starts playback automatically as soon as loading completes.
            player.get().play();
        }

        @Override
        public void onAdStarted() {}

        @Override
        public void onVideoStarted() {
            eventLogger.logVideoStarted(uuid);
        }

        @Override
        public void onVideoEnded() {
            eventLogger.logVideoFinished(uuid);
            // Ending and errors both leave the screen; there is no replay.
            goToTheNextActivity();
        }

        @Override
        public void onError(YouTubePlayer.ErrorReason errorReason) {
            eventLogger.logCustomError(errorReason.toString(), uuid);
            goToTheNextActivity();
        }
    }

    class PlayerViewInitializedListener implements YouTubePlayer.OnInitializedListener {

        @Override
        public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
            youTubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.MINIMAL);
            // videoId was assigned in onCreate before initialize was called, so it is set by the
            // time this callback runs.
            youTubePlayer.loadVideo(videoId);
            youTubePlayer.setPlayerStateChangeListener(new OnPlayerStateChange(new WeakReference<>(youTubePlayer)));
            youTubePlayer.setShowFullscreenButton(true);
        }

        @Override
        public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
            if (youTubeInitializationResult.isUserRecoverableError()) {
                // If the user dismisses the error dialog, the cancel listener still moves on to
                // the next screen.
                youTubeInitializationResult.getErrorDialog(OPIntroductionVideoActivity.this, 0, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        goToTheNextActivity();
                    }
                }).show();
            } else {
                eventLogger.logCustomError(youTubeInitializationResult.toString(), uuid);
                goToTheNextActivity();
            }
        }
    }

    private void goToTheNextActivity() {
        startActivity(getNextIntent());
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be set before the player starts, because every listener logs with it.
        uuid = new DeviceUuidFactory(getApplicationContext()).getDeviceUuid().toString();

        setContentView(R.layout.activity_op_intoduction_video);

        videoId = RepositoryFactory.getRestOfApiRepository(this).loadIntroductionVideoId();
        playerView = findViewById(R.id.playerView);
        playerView.initialize(getString(R.string.googleApiKey), new PlayerViewInitializedListener());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on each resume, so the video counts as played even if the user leaves before it
        // ends.
        RepositoryFactory.getUserRepository(getApplicationContext()).markPlayedIntroductionVideo();
    }
}
