/*
 * Hosts a BabyAlbumTimelineFragment for one baby album, named by a uin and album id from the
 * launch intent, under a custom title bar. The fragment is found by the tag baby_share_fragment
 * both when it is added and when a back press is offered to it. A back press comes from the
 * hardware key or the title-bar button, and the activity closes only when the fragment does not
 * consume it.
 */
package com.tencent.gallerymanager.business.babyalbum.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.business.babyalbum.ui.babycorrect.BabyAlbumTimelineFragment;
import com.tencent.gallerymanager.ui.base.BaseFragment2;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.callback.ResultCallback;

public class BabyAlbumShareActivity extends BaseFragmentTintBarActivity implements ResultCallback, View.OnClickListener {
    //uin
    private long uin;
    //标识当前的宝宝的相册
    private int albumId;

    //派发按返回键的事件，是false表示activity要处理
    private boolean dispatchBackKey(int keyCode, KeyEvent event) {
        boolean handler = false;
        // Uses the same tag that initFragment adds the fragment under. The key reaches the
        // fragment only if it is a BaseFragment2, and the title-bar button passes a null event.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("baby_share_fragment");
        if (fragment != null) {
            if (fragment instanceof BaseFragment2) {
                handler = ((BaseFragment2) fragment).onKeyDown(keyCode, event);
            }
        }
        String msg = "keyCode=" + keyCode + " handler=" + handler;

        if (handler) {
            return true;
        } else {
            return handler;
        }
    }

    private void parseIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("baby_share_uin") && intent.hasExtra("baby_share_album_id")) {
                uin = intent.getLongExtra("baby_share_uin", 0);
                albumId = intent.getIntExtra("baby_share_album_id", 0);
                String msg = "Uin=" + uin + " albumId=" + albumId;
            }
        }

        // Both values must be non-zero, so a missing extra leaves its field at 0 and closes the
        // screen. finish() does not leave onCreate, so initFragment still runs afterwards.
        if (uin == 0 || albumId == 0)
            finish();
    }

    private void initFragment() {
        findViewById(R.id.main_title_back_btn).setVisibility(View.GONE);
        View view = findViewById(R.id.main_title_back_new_btn);
        view.setVisibility(View.VISIBLE);
        TextView mainTitle = ((TextView) findViewById(R.id.main_title_tv));
        mainTitle.setText("");
        mainTitle.setVisibility(View.VISIBLE);
        view.setOnClickListener(this);

        // A screen made again from saved state already holds the restored timeline.
        if (getSupportFragmentManager().findFragmentByTag("baby_share_fragment") != null) {
            return;
        }
        // The arguments repeat the intent's uin and album id under the same keys.
        // commitAllowingStateLoss lets the add go through even after state is saved. Any exception
        // is only printed and the fragment is not added.
        Fragment fragment = new BabyAlbumTimelineFragment(this);
        try {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Bundle bundle = new Bundle();
            bundle.putLong("baby_share_uin", uin);
            bundle.putInt("baby_share_album_id", albumId);
            fragment.setArguments(bundle);
            ft.add(R.id.baby_album_share_fragment, fragment, "baby_share_fragment");
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void start(Context context, long uin, int albumId) {
        Intent intent = new Intent(context, BabyAlbumShareActivity.class);
        intent.putExtra("baby_share_uin", uin);
        intent.putExtra("baby_share_album_id", albumId);
        context.startActivity(intent);
    }

    @Override
    public void onResult(int result, int totalCount, int resultType) {
    }

    @Override
    public void onTextResult(String text, int resultType) {

    }

    @Override
    public void onCountChanged(int count) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_title_back_new_btn:
                // Takes the same path as the hardware back key, so the fragment can consume the
                // press before the activity finishes.
                boolean handler = dispatchBackKey(KeyEvent.KEYCODE_BACK, null);
                if (!handler) {
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // parseIntent must run before initFragment, which copies uin and albumId into the
        // fragment's arguments.
        ReportFacade.addItem(84494);
        setContentView(R.layout.activity_baby_album_share);
        setStatusBarTransparent(findViewById(R.id.title_bar));
        parseIntent();
        initFragment();
        ReportFacade.addItem(84607);
        ReportFacade.addItem(84601);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is offered to the fragment; every other key, and any back press it
        // declines, goes to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            boolean handler = dispatchBackKey(keyCode, event);
            if (handler) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
