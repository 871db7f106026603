// Stand-in for the YouTube thumbnail helper (not served): the thumbnail URL of a video id.
package com.thefinestartist.ytpa.utils;

import com.thefinestartist.ytpa.enums.Quality;

public class YouTubeThumbnail {
    public static String getUrlFromVideoId(String videoId, Quality quality) {
        return "https://img.youtube.com/vi/" + videoId + "/" + quality.getFileName() + ".jpg";
    }
}
