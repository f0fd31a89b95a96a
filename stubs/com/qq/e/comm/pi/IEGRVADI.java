// Stand-in for the ad SDK's reward-video ad delegate (com.qq.e.comm.pi.IEGRVADI); no ad plugin builds one here.
package com.qq.e.comm.pi;

import com.qq.e.comm.constants.LoadAdParams;

public interface IEGRVADI {
    int getECPM();

    String getECPMLevel();

    long getExpireTimestamp();

    boolean hasShown();

    void loadAD();

    void setLoadAdParams(LoadAdParams params);

    void setCloseDialogTips(String continueBtnText, String stopBtnText, String tipsText);

    void setPageCloseDialogTips(String continueBtnText, String stopBtnText, String tipsText);

    void setLeftTopTips(String tips, String closeTips);

    void setPageTopTips(String tips, String closeTips);

    void showAD();
}
