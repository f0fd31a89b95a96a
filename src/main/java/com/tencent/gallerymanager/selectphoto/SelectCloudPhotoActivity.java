/*
 * Hosts a photo-selection screen: a top bar with close, title and right buttons above one fragment
 * container. The container starts with PhotoGridFragment or EditorFragment, depending on
 * PhotoSelector's config. Fragments report back through onModeChanged, which either updates the
 * title and right button from the static PhotoSelector.selectedSet or pushes an EditorFragment
 * onto the back stack. Close and back both pop that stack first, and reset PhotoSelector and
 * finish only when nothing is left to pop. The activity listens on EventBus from onCreate until
 * onDestroy, so an ExitEvent can close it.
 */
package com.tencent.gallerymanager.selectphoto;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.event.ExitEvent;
import com.tencent.gallerymanager.listener.OnDataChangeListener;
import com.tencent.gallerymanager.listener.RightButtonListener;
import com.tencent.gallerymanager.ui.base.BaseActivity2;
import com.tencent.gallerymanager.ui.fragment.base.PageFragment;
import com.tencent.gallerymanager.util.ActivityStateUtil;

import java.util.HashSet;

public class SelectCloudPhotoActivity extends BaseActivity2 implements View.OnClickListener, OnDataChangeListener {

    /**
     * These are the mode codes read by onModeChanged; a mode that matches none of them changes
     * nothing.
     */
    public static int modeTitle = 0;
    public static int modeFragment = 1;
    public static int modeHideRight = 2;
    public static int modeShowRight = 3;

    PageFragment contentFragment;
    private View topBar;
    private View contentView;
    ImageView closeButton;
    private TextView titleView;
    private TextView rightButton;
    /**
     * Opaque state handed to ActivityStateUtil on each resume and stop and replaced by its return
     * value. It is only touched when trackPageState is on.
     */
    int pageState = 0;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_selectphoto);
        initViews();
        de.greenrobot.event.EventBus.getDefault().register(this);
        initState();
        setImmersiveBar(true);

        // Each new activity starts with an empty shared selection, which drops anything left over
        // from an earlier session.
        PhotoSelector.selectedSet = new HashSet<>();
    }

    private void initState() {

    }

    @Override
    protected void setTopMargin(View mView, int topmargin) {
        if (mView != null) {
            // The cast assumes the view sits in a LinearLayout. setMargins also sets the other
            // three sides to zero, here and in setBottomMargin.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mView.getLayoutParams();
            params.setMargins(0, topmargin, 0, 0);
            mView.setLayoutParams(params);
        }
    }

    @Override
    protected void setBottomMargin(View mView, int bottommargin) {
        if (mView != null) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mView.getLayoutParams();
            params.setMargins(0, 0, 0, bottommargin);
            mView.setLayoutParams(params);
        }
    }

    @Override
    protected View getTopBar() {
        return topBar;
    }

    @Override
    protected View getContentView() {
        return contentView;
    }

    private void initViews() {
        topBar = findViewById(R.id.include_editor_top_bar);
        closeButton = (ImageView) findViewById(R.id.iv_close_editor);
        titleView = (TextView) findViewById(R.id.tv_editor_title);
        rightButton = (TextView) findViewById(R.id.tv_editor_right);
        contentView = findViewById(R.id.fragment_select_content);

        closeButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The first fragment is chosen once, here. Later switches to the editor go through
        // onModeChanged with modeFragment.
        if (!PhotoSelector.getInstance().config.showEditorDirectly) {
            contentFragment = new PhotoGridFragment();
        } else {
            contentFragment = new EditorFragment();
        }
        transaction.add(R.id.fragment_select_content, contentFragment).commit();
    }

    @Override
    public void onItemsChanged(int currentCount, int orientation, int mode) {

    }

    @Override
    public void onCountChanged(int count) {

    }

    @Override
    public void onModeChanged(String buttonText, int mode) {
        // Example: with three photos selected, the title becomes select_count formatted with 3,
        // and if the first fragment was an EditorFragment, d(true) is called on it. With none
        // selected, the title shows the zero-selection tips and d gets false. A null selectedSet
        // leaves the bar unchanged.
        if (mode == modeTitle) {
            if (PhotoSelector.selectedSet != null) {
                if (PhotoSelector.selectedSet.size() == 0) {
                    titleView.setText(getString(R.string.photo_thumb_timeline_editor_mode_zero_select_tips));
                    if (contentFragment instanceof EditorFragment) {
                        ((EditorFragment) contentFragment).d(false);
                    }
                } else {
                    if (contentFragment instanceof EditorFragment) {
                        ((EditorFragment) contentFragment).d(true);
                    }
                    titleView.setText(String.format(getString(R.string.select_count), PhotoSelector.selectedSet.size()));
                }
                rightButton.setText(buttonText);
            }

        } else if (mode == modeFragment) {
            getSupportFragmentManager().addOnBackStackChangedListener(new BackStackListener(this));

            EditorFragment editorFragment = new EditorFragment();
            Bundle bundle = new Bundle();
            // The button text is also passed to the editor as its mode argument.
            bundle.putString(EditorFragment.ARG_MODE, buttonText);
            editorFragment.setArguments(bundle);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_select_content, editorFragment);
            // Adding to the back stack lets close or back return to the previous fragment instead
            // of finishing.
            transaction.addToBackStack(null);//替换时的后退键
            transaction.commit();
            rightButton.setVisibility(View.VISIBLE);

        } else if (mode == modeHideRight) {
            rightButton.setVisibility(View.GONE);
        } else if (mode == modeShowRight) {
            rightButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_close_editor:
                // popBackStackImmediate returns true when it removed an entry, and in that case
                // the activity stays open.
                if (getSupportFragmentManager().popBackStackImmediate()) {

                } else {
                    PhotoSelector.getInstance().reset();
                    finish();
                }
                break;
            case R.id.tv_editor_right:
                // The fragment is looked up by container id rather than through contentFragment.
                // That way clicks reach the fragment shown now, including one pushed by
                // modeFragment.
                Fragment mFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_select_content);
                if (mFragment instanceof RightButtonListener) {
                    ((RightButtonListener) mFragment).onRightButtonClick(v);
                }
                break;
            default:
                break;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean retVal = true;
        // Back is consumed (returns true) whenever the activity is not finishing, matching the
        // close button. Other keys, and back while finishing, go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && !isFinishing()) {
            if (getSupportFragmentManager().popBackStackImmediate()) {

            } else {
                PhotoSelector.getInstance().reset();
                finish();
            }
        } else {
            retVal = super.onKeyDown(keyCode, event);
        }
        return retVal;
    }


    protected void onDestroy() {
        super.onDestroy();
        de.greenrobot.event.EventBus.getDefault().unregister(this);
    }

    public static void start(Context mContext) {
        mContext.startActivity(new Intent(mContext, SelectCloudPhotoActivity.class));
    }

    /**
     * EventBus calls this on the main thread for each posted ExitEvent; only type 23 closes the
     * screen.
     */
    public void onEventMainThread(ExitEvent event) {
        switch (event.type) {
            case 23:
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
        if (PhotoSelector.getInstance().config.trackPageState) {
            pageState = ActivityStateUtil.onActivityResume(pageState, this);
        }
    }

    @Override
    protected void onStop() {

        super.onStop();
        if (PhotoSelector.getInstance().config.trackPageState) {
            pageState = ActivityStateUtil.onActivityStop(pageState);
        }
    }
}
