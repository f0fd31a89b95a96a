/*
 * Base fragment that reports page stay time to PageTimer from its lifecycle callbacks and from
 * visibility-hint changes, using a name and tag id read from its arguments in onCreate. It shows
 * at most one loading dialog at a time, and only while the hosting activity and the fragment are
 * still alive. A Handler holds the fragment weakly and passes messages to onMessage only while the
 * view is alive. Two load flags are set together by markContentLoaded, but only pendingLoad can be
 * cleared again, by resetPendingLoad.
 */
package com.tencent.gallerymanager.ui.base;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.tencent.gallerymanager.ui.callback.ViewKeyCallback;
import com.tencent.gallerymanager.ui.dialog.Base.DialogParams;
import com.tencent.gallerymanager.ui.dialog.LoadingDialog;
import com.tencent.gallerymanager.ui.main.controller.PostCardController;
import com.tencent.gallerymanager.v.datareport.page.PageTimer;

import java.lang.ref.WeakReference;

/**
 * Fragment基类
 * 1.防止回调中的引用未置为 null（Handler，Dialog）
 * 2.统一打点和接入 dataReport
 * 3.统一接入 PostCardController
 */
public class BaseFragment2 extends Fragment implements ViewKeyCallback {
    //在使用 Fragment 切换时，预加载的 Fragment 不会调用 onResume 和 onPause。在两个 Fragment 隐藏切换时需要的进行补打点；
    @Deprecated
    protected boolean userVisibleHint;
    /**
     * Built when the fragment is constructed, so it uses that thread's looper; subclasses handle
     * its messages by overriding onMessage.
     */
    protected final Handler handler = new MessageHandler(this);
    //页面的一次和再次加载
    protected boolean contentLoaded = false;
    /**
     * Set together with contentLoaded by markContentLoaded; resetPendingLoad clears only this one,
     * so contentLoaded stays true afterwards.
     */
    protected boolean pendingLoad = false;
    protected LoadingDialog loadingDialog;

    /**
     * Passed with stayTimeTagId to every PageTimer call; null if the fragment has no arguments
     * bundle, and "" if the bundle lacks the key.
     */
    protected String stayTimeName;
    protected int stayTimeTagId = -1;

    /**
     * Runs from onCreate, before onResume or onPause, so all their PageTimer calls see these
     * values.
     */
    private void readArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            arguments.getInt("key_from", 0);
            stayTimeName = arguments.getString("key_staytime", "");
            stayTimeTagId = arguments.getInt("key_staytime_tagid", -1);
        }
    }

    //重置 pendingLoad
    public void resetPendingLoad() {
        this.pendingLoad = false;
    }

    public void showLoading(String msg) {
        if (!isActivityAlive() || !isViewAlive()) {
            return;
        }
        // A dialog already showing is reused and only its text changes; otherwise a new one
        // replaces any old reference.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.setMessage(msg);
        } else {
            loadingDialog = new LoadingDialog(getActivity(), new DialogParams(getActivity()));
            // A tap outside the dialog does not close it.
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setMessage(msg);
            loadingDialog.show();
        }
    }

    public void dismissLoading() {
        // The reference is cleared only if the dialog was showing and the activity and view are
        // alive; otherwise it is kept.
        if (loadingDialog != null && isActivityAlive() && isViewAlive()) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                loadingDialog = null;//释放
            }
        }
    }

    /**
     * Created lazily on the first call, so this never returns null.
     */
    protected PostCardController getLifecycleHelper() {
        if (lifecycleHelper == null)
            lifecycleHelper = new PostCardController();
        return lifecycleHelper;
    }

    protected PostCardController lifecycleHelper;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Timing also ends in onStop, so both callbacks report onPageEnd.
        PageTimer.onPageEnd(this, stayTimeName, stayTimeTagId);
        if (getLifecycleHelper() != null) {
            getLifecycleHelper().loadCachedContent();
        }
        // Unlike dismissLoading, this skips the liveness checks and always clears the field.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewBound(View view) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    @Override
    public void onPause() {
        super.onPause();
        PageTimer.onPagePause(this, stayTimeName, stayTimeTagId);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPageBegin runs on resume only if the last visibility hint was true; onPageResume runs
        // every time.
        if (userVisibleHint) {
            PageTimer.onPageBegin(this, stayTimeName, stayTimeTagId);
        }
        PageTimer.onPageResume(this, stayTimeName, stayTimeTagId);
        if (getLifecycleHelper() != null) {
            getLifecycleHelper().selectPhoto();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        PageTimer.onPageEnd(this, stayTimeName, stayTimeTagId);
    }

    /**
     * Returns false when there is no host activity, when it is finishing, or on API 17+ when it is
     * destroyed; isDestroyed exists only from API 17.
     */
    protected boolean isActivityAlive() {
        if (this.getActivity() == null) {
            return false;
        }
        if (this.getActivity().isFinishing()) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && this.getActivity().isDestroyed()) {
            return false;
        }
        return true;
    }

    public boolean isPendingLoad() {
        return pendingLoad;
    }

    public boolean isViewAlive() {
        // Also needs the fragment not to be detached, so dialogs and messages stop once it leaves
        // its activity.
        return !isDetached() && isActivityAlive();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only a change of value reports: true to false ends timing, false to true begins it.
        // Repeating the same value does nothing.
        if (userVisibleHint && !isVisibleToUser) {//执行 true -> false
            PageTimer.onPageEnd(this, stayTimeName, stayTimeTagId);
        }
        if (!userVisibleHint && isVisibleToUser) {//执行 false -> true
            PageTimer.onPageBegin(this, stayTimeName, stayTimeTagId);
        }
        // Stored after the comparisons so the next call compares against this value.
        userVisibleHint = isVisibleToUser;
    }

    public boolean isContentLoaded() {
        return contentLoaded;
    }

    @Deprecated
    public boolean getUserVisibleHint2() {
        return userVisibleHint;
    }

    public void markContentLoaded() {
        this.contentLoaded = true;
        this.pendingLoad = true;
    }

    public void onMessage(Message message) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Static, with a weak reference, so a queued message does not keep the fragment reachable.
     */
    private static class MessageHandler extends Handler {
        private final WeakReference<BaseFragment2> activityRef;

        MessageHandler(BaseFragment2 activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseFragment2 activity = activityRef.get();
            // The message is dropped if the fragment has been collected or its view is no longer
            // alive.
            if (activity != null && activity.isViewAlive()) {
                activity.onMessage(msg);
            }
        }
    }
}
