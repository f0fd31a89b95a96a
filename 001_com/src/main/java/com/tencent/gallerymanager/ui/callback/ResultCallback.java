package com.tencent.gallerymanager.ui.callback;

public interface ResultCallback {
    void onResult(int position, int result, int total);
    void onTextResult(String text, int result);
    void onCountChanged(int selectedCount);
}
