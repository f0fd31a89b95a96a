/*
 * Single-method callback that hands a piece of text to the listener.
 */
package com.tencent.ep.vipui.api.view;

public interface StringCallback {
    void onText(String text);
}
