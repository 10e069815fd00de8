package com.google.android.youtube.player;

import android.app.Activity;

/**
 * Stand-in for the YouTube Android Player API (not served): the base activity that hosts a
 * YouTubePlayerView. Only what the app calls.
 */
public class YouTubeBaseActivity extends Activity {
}
