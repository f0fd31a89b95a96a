package com.tencent.ep.vipui.api.page;

import android.view.View;

/**
 * VIP中心页面配置类 Item配置
 */
public class ItemConfig {
    /**
     * Items start hidden. Every other field defaults to 0 or null until its setter is called.
     */
    private boolean visible = false;
    private View.OnClickListener clickListener;
    private int type;
    private String title;
    private String hint;
    private String imageUrl;
    private String linkUrl;
    private String buttonText;

    private String subtitle;
    private int position;
    /**
     * 0 is not a valid Android resource id, so an unset value can be told apart from a real
     * resource.
     */
    private int iconRes;
    private int colorRes;
    private int badgeCount;

    //**************GETTER START**********//

    public int getBadgeCount() {
        return badgeCount;
    }

    public int getColorRes() {
        return colorRes;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public int getType() {
        return type;
    }

    public String getHint() {
        return hint;
    }

    public String getTitle() {
        return title;
    }

    public int getPosition() {
        return position;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getButtonText() {
        return buttonText;
    }

    public boolean isVisible() {
        return visible;
    }
    //**************GETTER END**********//


    //**************SETTER START**********//
    public void setBadgeCount(int badgeCount) {
        this.badgeCount = badgeCount;
    }

    public void setColorRes(int colorRes) {
        this.colorRes = colorRes;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }
    //**************SETTER END**********//
}
