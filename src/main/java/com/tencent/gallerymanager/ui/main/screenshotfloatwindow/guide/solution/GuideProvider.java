/*
 * Contract for device-specific guides: icon, readiness, solution lookup, execute, launch and
 * release.
 */
package com.tencent.gallerymanager.ui.main.screenshotfloatwindow.guide.solution;

public interface GuideProvider {
	int getIconRes();
	boolean isAccessibilityReady();
	Solution getSolution();

	void executeSolution(Solution solution);
	void launchSolution(Solution solution);

	void release();
}
