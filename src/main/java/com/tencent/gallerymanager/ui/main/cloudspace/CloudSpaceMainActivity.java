/*
 * Hosts the cloud space main screen: it sets up its own title bar, adds one CloudSpaceFragment
 * under the tag cloud_space_fragment, and hands activity results to that fragment by the same tag.
 * The static start opens it with CLEAR_TOP and a vertical open animation. finish, reached from the
 * new back button or the back key, plays the close animation.
 */
package com.tencent.gallerymanager.ui.main.cloudspace;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;

public class CloudSpaceMainActivity extends BaseFragmentTintBarActivity {
    public static String sourcePage;

    private void initViews() {
        setContentView(R.layout.activity_cloud_main);
        this.findViewById(R.id.main_title_back_btn).setVisibility(View.GONE);
        View mainTitleBackNew = this.findViewById(R.id.main_title_back_new_btn);
        mainTitleBackNew.setVisibility(View.VISIBLE);
        TextView tvTitle = (TextView) this.findViewById(R.id.main_title_tv);
        this.findViewById(R.id.function_btn_layout).setVisibility(View.GONE);
        tvTitle.setText("\u4e91\u7a7a\u95f4");
        tvTitle.setVisibility(View.VISIBLE);
        mainTitleBackNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The fragment is built reflectively and added only when no fragment with the tag exists,
        // so a recreated activity that already restored one does not get a second copy. If
        // construction throws, the transaction is still committed, with nothing added.
        FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
        try {
            Fragment cloudSpaceFragment = CloudSpaceFragment.class.newInstance();
            if (cloudSpaceFragment != null
                    && getSupportFragmentManager().findFragmentByTag("cloud_space_fragment") == null) {
                beginTransaction.add(R.id.best_choice_fragment, cloudSpaceFragment, "cloud_space_fragment");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 保存更改
        beginTransaction.commitAllowingStateLoss();
    }

    public static void start(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, CloudSpaceMainActivity.class);
        // With CLEAR_TOP, an existing instance further down the task is brought forward and the
        // activities above it are closed, instead of a second instance being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("key_staytime", "CloudAlbum_Main");
        try {
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.activity_open_enter_vertical,
                    R.anim.activity_open_exit_vertical);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void overrideCloseAnimation() {
        overridePendingTransition(R.anim.activity_close_enter_anim, R.anim.activity_close_exit_anim);
    }

    @Override
    public void finish() {
        super.finish();
        // The close transition is set after super.finish() so that it applies to this exit.
        overrideCloseAnimation();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results are forwarded only while the tagged fragment is present; otherwise they are
        // dropped.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("cloud_space_fragment");
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back key event is acted on. Key repeats, and presses after finishing has
        // begun, fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (!isFinishing()) {
                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
