/*
 * Gives fragments a fixed setup sequence: onCreateView inflates the id from getLayoutId without
 * attaching it to the container, then onViewCreated captures the host activity, passes the
 * arguments bundle to onInitArguments and calls initViews with the inflated root, in that order.
 */
package com.tencent.gallerymanager.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.gallerymanager.ui.callback.ResultCallback;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.callback.ViewLongClickCallback;

public abstract class BaseFragment extends BaseFragment2 implements ViewClickCallback, ViewLongClickCallback {

    /**
     * Stays null when the host activity does not implement ResultCallback, so getHostActivity
     * callers must handle null.
     */
    private ResultCallback hostActivity;

    public ResultCallback getHostActivity() {
        return hostActivity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(getLayoutId(), container,false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() != null && getActivity() instanceof ResultCallback) {
            hostActivity = (ResultCallback) getActivity();
        }
        // Arguments are handed over before initViews, so subclasses can read them while building
        // views.
        onInitArguments(getArguments());
        initViews(view);
    }

    /**
     * 获取当前layout 的id
     */
    protected abstract int getLayoutId();

    /**
     * 初始化参数
     */
    protected abstract void onInitArguments(Bundle bundle);

    /**
     * 初始化视图
     */
    protected abstract void initViews(View rootView);

}
