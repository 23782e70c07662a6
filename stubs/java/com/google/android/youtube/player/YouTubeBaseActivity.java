package com.google.android.youtube.player;

import android.app.Activity;

/**
 * Stands in for the YouTube player's base activity: a plain Activity that can hold a
 * YouTubePlayerView.
 */
public class YouTubeBaseActivity extends Activity {
}
