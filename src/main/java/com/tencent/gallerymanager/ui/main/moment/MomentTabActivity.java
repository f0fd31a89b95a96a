package com.tencent.gallerymanager.ui.main.moment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;

/**
 * The moment template store on its own screen (route "momenttab", MomentStoreJumper): hosts
 * MomentTabFragment, the same tab the main frame shows.
 */
public class MomentTabActivity extends BaseFragmentTintBarActivity {

    public static void openMomentTab(Activity activity) {
        activity.startActivity(new Intent(activity, MomentTabActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moment_tab);
        ((TextView) findViewById(R.id.main_title_tv)).setText(R.string.routes_moment_tab_title);
        findViewById(R.id.main_title_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if (getSupportFragmentManager().findFragmentByTag("moment_tab") == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new MomentTabFragment(), "moment_tab")
                    .commitAllowingStateLoss();
        }
    }
}
