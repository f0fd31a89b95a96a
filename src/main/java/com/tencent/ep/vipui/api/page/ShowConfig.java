/*
 * Describes how the VIP center page is drawn: the title, the return button's icon and click
 * handler, the VIP info area (an extra view, a click handler and an icon), header, footer and
 * bottom sections as ItemConfig objects, and an optional top margin. VIPCenterPage reads most of
 * these once in onCreate, so later changes to them are not picked up there; the return click
 * listener, however, is looked up on every tap.
 */
package com.tencent.ep.vipui.api.page;

import android.view.View;

/**
 * VIP中心页面配置类 渲染配置
 */
public class ShowConfig {

    //***********通用**********//
    /**
     * 通用样式配置
     */
    private String title;
    /**
     * 0 means no custom icon: VIPCenterPage replaces the return drawable only when this is greater
     * than 0.
     */
    private int returnIconRes;
    /**
     * When null, VIPCenterPage's return button finishes the activity instead.
     */
    private View.OnClickListener returnClickListener;
    //***********通用**********//

    //***********头部和尾部**********//

    /**
     * VIP信息的额外额外试图
     */
    private View         infoExtraView;

    /**
     * VIP信息的点击
     */
    private View.OnClickListener infoClickListener;

    /**
     * VIP信息的Icon
     */
    private int infoIconRes;
    /**
     * 头部内容
     */
    private ItemConfig headerConfig = new ItemConfig();
    /**
     * 底部内容
     */
    private ItemConfig footerConfig = new ItemConfig();
    //***********头部和尾部**********//

    //***********底部按钮**********//
    /**
     * 底部按钮
     */
    private ItemConfig bottomConfig = new ItemConfig();
    //***********底部按钮**********//

    /**
     * 顶部间隔是否可用或者被添加
     */
    private boolean topMarginEnabled;
    /**
     * 顶部间隔的数量
     */
    private int     topMargin;

    //***********GETER START**********//
    public View.OnClickListener getReturnClickListener() {
        return returnClickListener;
    }

    public int getReturnIconRes() {
        return returnIconRes;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Takes precedence over the info icon: when non-null, VIPCenterPage puts this view in the info
     * container and skips the icon setup entirely.
     */
    public View getInfoExtraView() {
        return infoExtraView;
    }

    public View.OnClickListener getInfoClickListener() {
        return infoClickListener;
    }

    /**
     * The icon is shown only when this is greater than 0 and an info click listener is also set.
     */
    public int getInfoIconRes() {
        return infoIconRes;
    }

    /**
     * Written to the title bar's top margin, in pixels, only when isTopMarginEnabled returns true.
     */
    public int getTopMargin() {
        return topMargin;
    }

    public ItemConfig getFooterConfig() {
        return footerConfig;
    }

    public ItemConfig getHeaderConfig() {
        return headerConfig;
    }

    public ItemConfig getBottomConfig() {
        return bottomConfig;
    }

    public boolean isTopMarginEnabled() {
        return topMarginEnabled;
    }
    //***********GETER END**********//


    //***********SETTER START**********//

    public void setTitle(String title) {
        this.title = title;
    }

    public void setReturnIconRes(int returnIconRes) {
        this.returnIconRes = returnIconRes;
    }

    public void setReturnClickListener(View.OnClickListener returnClickListener) {
        this.returnClickListener = returnClickListener;
    }

    public void setInfoExtraView(View infoExtraView) {
        this.infoExtraView = infoExtraView;
    }

    public void setInfoClickListener(View.OnClickListener infoClickListener) {
        this.infoClickListener = infoClickListener;
    }

    public void setInfoIconRes(int infoIconRes) {
        this.infoIconRes = infoIconRes;
    }

    public void setTopMarginEnabled(boolean topMarginEnabled) {
        this.topMarginEnabled = topMarginEnabled;
    }

    public void setTopMargin(int topMargin) {
        this.topMargin = topMargin;
    }

    public void setHeaderConfig(ItemConfig headerConfig) {
        this.headerConfig = headerConfig;
    }

    public void setBottomConfig(ItemConfig bottomConfig) {
        this.bottomConfig = bottomConfig;
    }
    //***********SETTER END**********//
}
