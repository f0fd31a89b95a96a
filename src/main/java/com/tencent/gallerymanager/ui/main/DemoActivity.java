/*
 * Plays a video from a fixed web address in a VideoView with standard media controls, and sets up
 * a title bar whose back button closes the screen.
 */
package com.tencent.gallerymanager.ui.main;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.gallerymanager.R;

/**
 * Demo界面
 */
public class DemoActivity extends AppCompatActivity {

    private VideoView videoView;
    private MediaController mediaController;

    private void initViews() {
        videoView = findViewById(R.id.vv_video);
        mediaController = new MediaController(this);
        String url = "https://media.example/test/sample_video.mp4";
        videoView.setVideoURI(Uri.parse(url));
        videoView.setMediaController(mediaController);
        // Playback is requested right after the URI and controller are set; VideoView prepares the
        // stream asynchronously and begins playing once it is ready.
        videoView.start();
        videoView.requestFocus();
        // titleBar 返回键
        findViewById(R.id.main_title_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView titleView = findViewById(R.id.main_title_tv);
        titleView.setText("测试界面");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, which looks up all of its views by id.
        setContentView(R.layout.activity_demo);
        initViews();
    }
}
