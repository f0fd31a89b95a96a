package com.tencent.ep.vipui.api.page;

import android.app.Activity;
import android.content.Intent;

/**
 * Activity回调的监听者
 */
public interface ActivityResultListener {
    /**
     * 处理当前结果
     */
    void handleResult(Activity activity, int resultCode, Intent data);
}
