/*
 * Plays the URL from "link" in a VideoView with the platform's media controller, under the custom
 * action bar titled VIDEO; the up arrow closes the screen.
 */
package com.vellaren.myindomaret;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.MediaController;
import android.widget.VideoView;

import com.vellaren.myindomaret.utils.CommonUtils;

/**
 * Plays the video at the URL in "link", with play, pause and seek controls.
 */
public class VideoViewActivity extends AppCompatActivity {

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_view);

        CommonUtils.setCustomActionBar(this, "VIDEO", CommonUtils.TypeActionBar.ACTIVITY);

        VideoView videoView = (VideoView) findViewById(R.id.videoView_video);
        MediaController mediaController = new MediaController(this);
        // Anchoring to the video view places the play, pause and seek bar over it.
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("link")));
        videoView.requestFocus();
        // Can be called before the stream is prepared: VideoView keeps the request and starts
        // playback once the media is ready.
        videoView.start();
    }
}
