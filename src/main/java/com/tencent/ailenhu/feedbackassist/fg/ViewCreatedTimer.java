/*
 * ViewCreatedCallback whose handler ignores the creation time it receives.
 */
package com.tencent.ailenhu.feedbackassist.fg;

class ViewCreatedTimer implements FeedbackConfig.ViewCreatedCallback {
    @Override
    public void onViewCreated(long currentTime) {
    }
}
