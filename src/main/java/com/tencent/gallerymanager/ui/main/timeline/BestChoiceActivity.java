package com.tencent.gallerymanager.ui.main.timeline;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.callback.ResultCallback;

/**
 * The best-choice photos screen (route "bestchoice"): hosts ChoicePhotoFragment, the grid of the
 * photos picked as best. It has one page, so the tab the callers pass is 0, the only one.
 */
public class BestChoiceActivity extends BaseFragmentTintBarActivity implements ResultCallback {

    public static final String EXTRA_TAB = "extra_tab";

    private ChoicePhotoFragment fragment;
    private TextView titleView;
    private boolean selecting;

    public static void start(Context context) {
        startAtTab(context, 0);
    }

    public static void openBestChoice(Context context, int tab) {
        startAtTab(context, tab);
    }

    public static void startAtTab(Context context, int tab) {
        Intent intent = new Intent(context, BestChoiceActivity.class);
        intent.putExtra(EXTRA_TAB, tab);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_best_choice);
        titleView = (TextView) findViewById(R.id.main_title_tv);
        titleView.setText(R.string.routes_best_choice_title);
        findViewById(R.id.main_title_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        fragment = (ChoicePhotoFragment) getSupportFragmentManager().findFragmentByTag("best_choice");
        if (fragment == null) {
            fragment = new ChoicePhotoFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.best_choice_fragment, fragment, "best_choice")
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first leaves the fragment's selection mode.
        if (fragment != null && fragment.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onTextResult(String text, int result) {
        // The fragment's selection texts show in the title while selecting.
        if (selecting) {
            titleView.setText(text);
        }
    }

    @Override
    public void onCountChanged(int selectedCount) {
        // 5: the fragment left selection mode; other codes come while selecting.
        selecting = selectedCount != 5;
        if (!selecting) {
            titleView.setText(R.string.routes_best_choice_title);
        }
    }
}
