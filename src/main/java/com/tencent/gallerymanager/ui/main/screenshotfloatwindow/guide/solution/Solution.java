/*
 * Holds a parsed guide: a bitmask of the parts present, plus root commands, accessibility actions,
 * an intent string and two texts.
 */
package com.tencent.gallerymanager.ui.main.screenshotfloatwindow.guide.solution;

import com.tencent.gallerymanager.ui.main.screenshotfloatwindow.guide.AccessHelper;

import java.util.ArrayList;

public class Solution {
	// 1: intent, 2: root commands, 4: accessibility actions
	public int flags = 0;

	public ArrayList<String> commands = null;
	public ArrayList<AccessHelper.Action> actions = null;
	public String intent = null;
	public String assistText;
	public String tipText = null;
}
