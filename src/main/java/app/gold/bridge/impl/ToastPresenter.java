/*
 * Shows every string it receives as a green top tip through ToastUtils.
 */
package app.gold.bridge.impl;

import app.service2.StringCallback;
import com.tencent.gallerymanager.util.ToastUtils;

public class ToastPresenter implements StringCallback {

    @Override
    public void onString(String value) {
        ToastUtils.showTopTip(value, ToastUtils.TipType.TYPE_GREEN);
    }
}
