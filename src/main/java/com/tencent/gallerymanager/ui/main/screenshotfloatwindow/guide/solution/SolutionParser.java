/*
 * Turns a '|'-separated list of JSON entries into a Solution, dispatching on each entry's "type".
 * Type 100 adds a root command only when RootChecker reports root, and 102 sets the intent. Types
 * 103 and 104 set the assist text and the tip text. Type 101 and unknown types are ignored. A
 * malformed entry is logged and skipped without affecting the others. parse then sets flags from
 * whatever was filled, and returns null if no flag is set.
 */
package com.tencent.gallerymanager.ui.main.screenshotfloatwindow.guide.solution;

import android.net.Uri;
import android.text.TextUtils;

import com.tencent.gallerymanager.ui.main.screenshotfloatwindow.guide.RootChecker;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SolutionParser {
	/**
	 * actionType 6 keeps the intent as given. Any other value, or no value, appends
	 * "-uri:package:com.tencent.gallerymanager" to a non-empty intent, which launchSolution sets as data. A later type
	 * 102 entry overwrites an earlier one.
	 */
	private static void parseAction(JSONObject json, Solution solution) {
		String intent = json.optString("intent", "");
		solution.intent = intent;

		int type = json.optInt("actionType", -1);

		if (6 == type || TextUtils.isEmpty(intent)) {
			return;
		}

		Uri uri = Uri.fromParts("package", "com.tencent.gallerymanager", null);
		solution.intent = intent + "-" + "uri:" + uri.toString();
	}

	private static void parseCommand(JSONObject node, Solution solution) throws JSONException {
		// getString throws when "cmd" is missing, which makes parseEntries skip the whole entry.
		// Duplicate commands are kept in order.
		String cmd = node.getString("cmd");
		if (TextUtils.isEmpty(cmd)) {
			return;
		}

		if (solution.commands == null) {
			solution.commands = new ArrayList<>();
		}

		solution.commands.add(cmd);
	}

	/**
	 * Intent only gives flags 1; commands plus an intent give 3. parseEntries never fills actions,
	 * so bit 4 stays clear here. Texts alone set no flag and lead to null.
	 */
	public static Solution parse(String jsonStr) {
		Solution solution = new Solution();

		long tick = System.currentTimeMillis();
		parseEntries(jsonStr, solution);
		String msg = "Parse solution cost: " + (System.currentTimeMillis() - tick);

		if (solution.commands != null && solution.commands.size() > 0) {
			solution.flags |= 2;
		}

		if (solution.actions != null && solution.actions.size() > 0) {
			solution.flags |= 4;
		}

		if (!TextUtils.isEmpty(solution.intent)) {
			solution.flags |= 1;
		}

		if (solution.flags == 0) {
			solution = null;
		}

		return solution;
	}

	private static void parseEntries(String jsonStr, Solution solution) {
		if (TextUtils.isEmpty(jsonStr)) {
			return;
		}

		// split takes a regex, so the pipe is escaped. Trailing empty pieces from the final '|'
		// are dropped.
		String[] jsons = jsonStr.split("\\|");
		if (jsons == null || jsons.length == 0) {
			return;
		}

		// Root status is checked once per parse, before any entry is read.
		boolean rooted = RootChecker.getInstance().isRooted();
		for (int i = 0; i < jsons.length; ++i) {
			try {
				JSONObject node = new JSONObject(jsons[i]);
				int type = node.getInt("type");

				if (100 == type) {
					if (rooted) {
						parseCommand(node, solution);
					}
				} else if (101 == type) {
					// nothing to parse for this type
				} else if (102 == type) {
					parseAction(node, solution);
				} else if (103 == type) {
					// A later 103 or 104 entry overwrites the earlier text.
					solution.assistText = node.getString("word");
				} else if (104 == type) {
					solution.tipText = node.getString("word");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
