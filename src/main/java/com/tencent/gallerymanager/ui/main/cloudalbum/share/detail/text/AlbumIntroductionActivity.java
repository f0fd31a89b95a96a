package com.tencent.gallerymanager.ui.main.cloudalbum.share.detail.text;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;

/**
 * The shared album's introduction screen that route "albumintroduction" opens. The route hands
 * it nothing but "comefrom", so it shows its title and closes on back.
 */
public class AlbumIntroductionActivity extends BaseFragmentTintBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_introduction);
        ((TextView) findViewById(R.id.main_title_tv)).setText(R.string.routes_album_introduction_title);
        findViewById(R.id.main_title_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
