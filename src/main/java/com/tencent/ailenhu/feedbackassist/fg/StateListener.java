/*
 * Callback that receives a single integer state code.
 */
package com.tencent.ailenhu.feedbackassist.fg;

public interface StateListener {
    public void onState(int code);

}
