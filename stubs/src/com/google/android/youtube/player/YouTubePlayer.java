// Stand-in for the YouTube player API (not served): the player style the app asks for.
package com.google.android.youtube.player;

public interface YouTubePlayer {
    enum PlayerStyle { DEFAULT }
}
