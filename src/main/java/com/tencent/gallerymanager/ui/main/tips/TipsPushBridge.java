/*
 * Declares the calls a tip view exposes: its id, binding a TipInfo, showing it directly or
 * animated, and its text.
 */
package com.tencent.gallerymanager.ui.main.tips;

/**
 * 公用接口
 */
public interface TipsPushBridge {

    int getTipId();

    void bindTip(int tipid, TipInfo card);

    void showTip(TipInfo tipCard);

    void showTipWithMode(TipInfo tipCard, TipShowType type);

    String getTipText();

    enum TipShowType {
        SHOW_DIRECT,
        SHOW_ANIM
    }
}
