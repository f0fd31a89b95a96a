/*
 * Holds a soft-update payload plus the optional time control and tips taken from a Conch.
 */
package com.tencent.gallerymanager.cloudconfig.galrodor.business.softupdate;

import MConch.SoftUpdateInfo;
import MConch.TimeCtrl;
import MConch.TipsInfo;

public class SoftUpdateResult {

    public SoftUpdateInfo info = null;
    //时间控制命令
    public TimeCtrl timeCtrl = null;
    //运营配置提示信息
    public TipsInfo tips = null;

}
