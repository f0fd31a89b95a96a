/*
 * Holds public option fields for the privilege dialog: the dialog reads showTitle to pick the
 * pager height and title for its report parameters, and hands the whole object to the pager
 * adapter.
 */
package com.tencent.ep.vipui.api.privilege;

import android.view.View;

import com.tencent.ep.vipui.api.page.VIPCenterConfig;

/**
 * 特权弹窗配置
 */
public class PrivilegeConfig {

    public String title;
    public boolean showTitle;
    public boolean showClose;
    public boolean fullHeight;
    public int index;
    public View.OnClickListener onPrimaryClick;
    public View.OnClickListener onSecondaryClick;

    public VIPCenterConfig.DownloadService model;

    /**
     * 关闭弹窗监听
     */
    public interface DismissListener {
        void dismiss();
    }
}
