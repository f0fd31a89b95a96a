package com.tencent.gallerymanager.ui.main.moment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;

/**
 * The moment share screen that route "momentshare" opens. The route hands it nothing but
 * "comefrom", so it shows its title and closes on back.
 */
public class MomentShareActivity extends BaseFragmentTintBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moment_share);
        ((TextView) findViewById(R.id.main_title_tv)).setText(R.string.routes_moment_share_title);
        findViewById(R.id.main_title_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
