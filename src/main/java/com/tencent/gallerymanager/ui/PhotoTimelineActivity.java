/*
 * Shows one TimelineFragment for a folder or media set named by view_type, view_path and title,
 * the extras that startPhotoTimeline writes. Saved state wins over the intent when both hold these
 * three values. They are passed to the fragment with key_source 3 and saved again in
 * onSaveInstanceState. Key presses and every click except back go to the hosted BaseFragment. As
 * TimelineHost it swaps the normal and editor top bars and shows the edit button on request.
 */
package com.tencent.gallerymanager.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.ui.base.BaseActivity;
import com.tencent.gallerymanager.ui.fragment.TimelineFragment;
import com.tencent.gallerymanager.ui.fragment.TimelineHost;
import com.tencent.gallerymanager.ui.fragment.base.BaseFragment;

import java.util.List;

public class PhotoTimelineActivity extends BaseActivity implements OnClickListener, TimelineHost {
    private View editorTopBar;
    private View topBar;
    private ImageView closeButton;
    private ImageView deleteButtonThumb;
    private ImageView moreButton;
    /**
     * Value 1, set by startPhotoTimeline, also turns on the folder sync in onResume and the
     * all-video check in setupFragment.
     */
    private int viewType;
    private String viewPath;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_photo_timeline);
        this.setupFragment(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("view_type", this.viewType);
        outState.putString("view_path", this.viewPath);
        outState.putString("title", this.title);
    }

    private void setupFragment(Bundle savedInstanceState) {
        FragmentTransaction tx = this.getSupportFragmentManager().beginTransaction();
        this.viewType = 0;
        Intent intent = this.getIntent();
        if (intent != null) {
            this.viewType = intent.getIntExtra("view_type", 0);
            this.viewPath = intent.getStringExtra("view_path");
            this.title = intent.getStringExtra("title");
        }

        // Applied after the intent values, so a recreated activity keeps its saved values even if
        // the intent differs.
        if (savedInstanceState != null) {
            this.viewType = savedInstanceState.getInt("view_type", 0);
            this.viewPath = savedInstanceState.getString("view_path");
            this.title = savedInstanceState.getString("title");
        }

        try {
            // If building the fragment throws, the error is printed and the transaction still
            // commits, with nothing added.
            Fragment fragment = TimelineFragment.class.newInstance();
            Bundle args = new Bundle();
            args.putInt("view_type", this.viewType);
            args.putString("view_path", this.viewPath);
            args.putString("title", this.title);
            args.putInt("key_source", 3);
            fragment.setArguments(args);
            // After recreation the fragment manager has already restored the old fragment, so no
            // second one is added, and the new arguments go unused.
            if (this.getSupportFragmentManager().findFragmentById(R.id.id_content) == null) {
                tx.add(R.id.id_content, fragment);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        tx.commit();
        ((TextView) this.findViewById(R.id.main_title_tv)).setText(this.title);
        this.findViewById(R.id.main_title_back_btn).setOnClickListener(this);
        this.editorTopBar = this.findViewById(R.id.main_editor_top_bar);
        this.topBar = this.findViewById(R.id.main_top_bar);
        this.moreButton = (ImageView) this.findViewById(R.id.main_title_more_btn);
        // The button shows the edit icon and stays invisible until the fragment calls
        // setEditButtonVisible(true).
        this.moreButton.setImageResource(R.drawable.btn_title_edit);
        this.moreButton.setOnClickListener(this);
        this.moreButton.setVisibility(View.INVISIBLE);
        this.closeButton = (ImageView) this.findViewById(R.id.photo_editor_close_button);
        this.closeButton.setOnClickListener(this);
        this.deleteButtonThumb = (ImageView) this.findViewById(R.id.photo_editor_delete_button_thumb);
        this.deleteButtonThumb.setOnClickListener(this);
        // For viewType 1, a path equal to xx_media_type_all_video (ignoring case) hides the upload
        // button. Every other view gets a click handler for it.
        if (this.viewType == 1 && !TextUtils.isEmpty(this.viewPath) && this.viewPath.equalsIgnoreCase("xx_media_type_all_video")) {
            this.findViewById(R.id.photo_editor_upload_button_thumb).setVisibility(View.GONE);
        } else {
            this.findViewById(R.id.photo_editor_upload_button_thumb).setOnClickListener(this);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.viewType == 1) {
            // Folder views sync their folder in the background on every resume.
            ImageManager.getInstance().syncFolderInBackground(this.viewPath);
        }

    }

    @Override
    public void onBackPressed() {
        this.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first BaseFragment with isAdded() true gets the key. If it returns false, super
        // handles it.
        List fragmentList = this.getSupportFragmentManager().getFragments();
        if (fragmentList != null) {
            for (int i = 0; i < fragmentList.size(); ++i) {
                Fragment fragment = (Fragment) fragmentList.get(i);
                if (fragment instanceof BaseFragment && fragment.isAdded()) {
                    return ((BaseFragment) fragment).onKeyDown(keyCode, event) ? true : super.onKeyDown(keyCode, event);
                }
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.main_title_back_btn) {
            this.finish();
        } else {
            // Every click except back goes to each BaseFragment whose isAdded() is true.
            List fragmentList = this.getSupportFragmentManager().getFragments();
            if (fragmentList != null) {
                for (int i = 0; i < fragmentList.size(); ++i) {
                    Fragment fragment = (Fragment) fragmentList.get(i);
                    if (fragment instanceof BaseFragment && fragment.isAdded()) {
                        ((BaseFragment) fragment).onClick(v);
                    }
                }
            }
        }

    }

    @Override
    public void setBarsHidden(boolean hide) {
    }

    @Override
    public void setEditMode(boolean editOn) {
        if (editOn) {
            this.editorTopBar.setVisibility(View.VISIBLE);
            this.topBar.setVisibility(View.GONE);
        } else {
            this.editorTopBar.setVisibility(View.GONE);
            this.topBar.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void setEditButtonVisible(boolean isVisible) {
        if (this.moreButton != null) {
            if (isVisible) {
                this.moreButton.setVisibility(View.VISIBLE);
            } else {
                this.moreButton.setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * For example, startPhotoTimeline(activity, "/x", "X") opens this screen with view_type 1, so
     * onResume syncs "/x" and the title bar reads "X".
     */
    public static void startPhotoTimeline(Activity activity, String path, String title) {
        Intent i = new Intent(activity, PhotoTimelineActivity.class);
        i.putExtra("view_type", 1);
        i.putExtra("view_path", path);
        i.putExtra("title", title);
        activity.startActivity(i);
    }
}
