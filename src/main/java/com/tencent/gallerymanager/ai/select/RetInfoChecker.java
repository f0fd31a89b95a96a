package com.tencent.gallerymanager.ai.select;

import TMGR_DRAW.RetInfo;

/**
 * Reads the AI portrait server's return info: retcode 0 is success, anything else a refusal.
 */
public class RetInfoChecker {

    public static boolean isSuccess(RetInfo retInfo) {
        return retInfo != null && retInfo.retcode == 0;
    }
}
