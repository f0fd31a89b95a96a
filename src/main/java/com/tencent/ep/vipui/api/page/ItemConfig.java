/*
 * Plain mutable holder for how one section of the VIP center page looks and reacts: visibility, a
 * type code, title and hint text, text colors kept as strings, resource ids and a click listener
 * for the face. ShowConfig creates one for each of its header, footer and bottom sections, so
 * callers normally fetch an instance through a ShowConfig getter and fill it in with setters. No
 * setter checks its input, and every getter returns the value exactly as stored.
 */
package com.tencent.ep.vipui.api.page;

import android.view.View;

/**
 * VIP中心页面配置类 Item配置
 */
public class ItemConfig {
    /**
     * Defaults to false, so isVisible reports false for any section nobody has configured.
     */
    private boolean visible = false;
    /**
     * Stored as given, including null; there is no default listener.
     */
    private View.OnClickListener faceClickListener;
    /**
     * An int code whose meaning is not enforced here; it reads 0 until setType runs.
     */
    private int type;
    private String title;
    private String hint;
    /**
     * Colors are plain strings; nothing here parses or validates them, so a malformed value passes
     * through unchanged to whoever reads it.
     */
    private String nicknameColor;
    private String vipInfoTextColor;
    private String vipNicknameColor;

    private String buttonTextColor;
    /**
     * The resource ids below are plain ints and read 0 until their setters are called.
     */
    private int titleRes;
    private int vipLogoRes;
    private int buttonBackgroundRes;
    private int backgroundRes;

    //**************GETTER START**********//

    public int getBackgroundRes() {
        return backgroundRes;
    }

    public int getButtonBackgroundRes() {
        return buttonBackgroundRes;
    }

    public String getButtonTextColor() {
        return buttonTextColor;
    }

    public View.OnClickListener getFaceClickListener() {
        return faceClickListener;
    }

    public int getVipLogoRes() {
        return vipLogoRes;
    }

    public String getVipInfoTextColor() {
        return vipInfoTextColor;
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

    public int getTitleRes() {
        return titleRes;
    }

    public String getNicknameColor() {
        return nicknameColor;
    }

    public String getVipNicknameColor() {
        return vipNicknameColor;
    }

    public boolean isVisible() {
        return visible;
    }
    //**************GETTER END**********//


    //**************SETTER START**********//
    public void setBackgroundRes(int backgroundRes) {
        this.backgroundRes = backgroundRes;
    }

    public void setButtonBackgroundRes(int buttonBackgroundRes) {
        this.buttonBackgroundRes = buttonBackgroundRes;
    }

    public void setButtonTextColor(String buttonTextColor) {
        this.buttonTextColor = buttonTextColor;
    }

    public void setVipLogoRes(int vipLogoRes) {
        this.vipLogoRes = vipLogoRes;
    }

    public void setVipInfoTextColor(String vipInfoTextColor) {
        this.vipInfoTextColor = vipInfoTextColor;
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

    public void setTitleRes(int titleRes) {
        this.titleRes = titleRes;
    }

    public void setNicknameColor(String nicknameColor) {
        this.nicknameColor = nicknameColor;
    }

    public void setVipNicknameColor(String vipNicknameColor) {
        this.vipNicknameColor = vipNicknameColor;
    }

    /**
     * The only way to make isVisible return true, since the field starts false.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setFaceClickListener(View.OnClickListener faceClickListener) {
        this.faceClickListener = faceClickListener;
    }
    //**************SETTER END**********//
}
