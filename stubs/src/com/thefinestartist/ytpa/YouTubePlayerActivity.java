// Stand-in for the YouTube player screen (not served): a plain screen that shows the video id it
// was given.
package com.thefinestartist.ytpa;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class YouTubePlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("YouTube video " + getIntent().getStringExtra("video_id"));
        setContentView(text);
    }
}
