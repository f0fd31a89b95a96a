/*
 * Receives the results of running or launching a solution.
 */
package com.tencent.gallerymanager.ui.main.screenshotfloatwindow.guide.solution;

import android.content.Intent;

public interface GuideCallback {
	void onSuccess();
	void onFailure();
	void onFallback();
	void onLaunchIntent(Intent intent);
}
