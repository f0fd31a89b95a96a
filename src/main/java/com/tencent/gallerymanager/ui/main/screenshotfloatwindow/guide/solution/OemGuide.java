/*
 * Builds a Solution for the ROM that RomChecker reports, and supplies the matching icon and the
 * readiness check. Each build*Solution method emits '|'-terminated JSON entries: type 100 for a
 * root shell command, 102 for an intent string, and 103 or 104 for guide text. createSolution
 * hands these entries to SolutionParser.parse. Command entries come from buildFloatWindowCommand
 * and buildAutoStartCommand, which rely on BaseGuide's reflection helpers, and they survive
 * parsing only on a rooted device. getSolution rebuilds the solution on every call, and
 * applyPermFix edits a permission content provider through root before the commands run.
 */
package com.tencent.gallerymanager.ui.main.screenshotfloatwindow.guide.solution;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.main.screenshotfloatwindow.guide.AccessHelper;
import com.tencent.gallerymanager.ui.main.screenshotfloatwindow.guide.RootChecker;
import com.tencent.gallerymanager.util.RomChecker;

public class OemGuide extends BaseGuide {
	/**
	 * Shared RootChecker instance used by applyPermFix for its root queries and updates.
	 */
	private RootChecker rootChecker;

	public OemGuide(Context context, GuideCallback callback) {
		super(context, callback);
		rootChecker = RootChecker.getInstance();
	}

	/**
	 * Matches isMiuiV6 or isMiuiV7 only. createSolution uses it to force bit 2, and applyPermFix
	 * applies to the same ROMs.
	 */
	private static boolean isOemRom() {
		return RomChecker.isMiuiV6() || RomChecker.isMiuiV7();
	}

	/**
	 * Only on isMiuiV5: returns a "service call package" command using the
	 * setApplicationEnabledSetting transaction code, with the app package, fixed ints and caller
	 * package com.android.settings. It returns null off V5 or when the transaction code is
	 * missing.
	 */
	private static String buildAutoStartCommand() {
		String command = null;
		do {
			if (!RomChecker.isMiuiV5()) {
				break;
			}

			int code = getStaticIntField("android.content.pm.IPackageManager$Stub",
					"TRANSACTION_setApplicationEnabledSetting");
			if (code == -1) {
				break;
			}

			int flag = getStaticIntField(ApplicationInfo.class.getName(), "FLAG_DISABLE_AUTOSTART");

			command = String.format("service call %s %d s16 %s i32 %d i32 %d i32 %d s16 %s", "package", code,
					"com.tencent.gallerymanager", 1073741824, 0, 0,
					"com.android.settings");

		} while (false);

		return command;
	}

	/**
	 * Picks one of two command forms. If isMiuiV5 holds but the transaction code is missing, the
	 * result is null, because the break skips the appops branch.
	 */
	private static String buildFloatWindowCommand() {
		String command = null;

		do {
			// miui
			if (RomChecker.isMiuiV5()) {
				int code = getStaticIntField("android.content.pm.IPackageManager$Stub",
						"TRANSACTION_setApplicationEnabledSetting");

				if (code == -1) {
					break;
				}

				// Yields -1 when the field is absent; the command is built with that value anyway.
				int flag = getStaticIntField(ApplicationInfo.class.getName(), "FLAG_SHOW_FLOATING_WINDOW");

				command = String.format("service call %s %d s16 %s i32 %d i32 %d i32 %d s16 %s", "package", code,
						"com.tencent.gallerymanager", 134217728, flag, 0,
						"com.android.settings");
				break;
			}

			// aosp, emui or meizu
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT || RomChecker.getEmuiVersion() > 0 || RomChecker.isMeizu()) {
				command = buildAppOpsCommand("OP_SYSTEM_ALERT_WINDOW");
			}
		} while (false);

		return command;
	}

	/**
	 * Entries, in order: an optional command (sn 1), then an intent naming the system manager's
	 * main activity, then a three-step tip. Every entry ends with '|'; the trailing empty piece is
	 * dropped by String.split.
	 */
	private static String buildHuaweiSettingsSolution() {
		StringBuilder json = new StringBuilder();

		String cmd = null;

		cmd = buildFloatWindowCommand();
		if (cmd != null && cmd.length() > 0) {
			json.append("{" + "\"type\":" + 100 + "," + "\"sn\":" + 1 + "," + "\"cmd\":" + "\"" + cmd + "\"}");
			json.append("|");
		}

		// actionType 6 keeps the intent string unchanged, so launchSolution receives only the
		// cmpPkg and cmpClass parts.
		json.append("{" + "\"type\":" + 102 + "," + "\"sn\":" + 1 + "," + "\"actionType\":" + 6 + "," + "\"intent\":" + "\"" + "cmpPkg:" + "com.huawei.systemmanager" + "-" + "cmpClass:" + "com" + "." +
				"huawei" + "." + "systemmanager" + "." + "SystemManagerMainActivity" + "\"}");
		json.append("|");

		json.append("{" + "\"type\":" + 104 + "," + "\"sn\":" + 1 + "," + "\"word\":" + "\"" + "1.进入右上角“工具设置”" + "\n" + "2.进入“"
				+ "悬浮窗管理" + "”" + "\n" + "3.找到“" + "相册管家" + "”" + "并开启" + "\"" + "}");
		json.append("|");

		return json.toString();
	}

	/**
	 * The intent here is a bare action string, followed by a two-step tip.
	 */
	private static String buildHuaweiNotifySolution() {
		StringBuilder json = new StringBuilder();

		String cmd = null;

		cmd = buildFloatWindowCommand();
		if (cmd != null && cmd.length() > 0) {
			json.append("{" + "\"type\":" + 100 + "," + "\"sn\":" + 1 + "," + "\"cmd\":" + "\"" + cmd + "\"}");
			json.append("|");
		}

		json.append("{" + "\"type\":" + 102 + "," + "\"sn\":" + 1 + "," + "\"actionType\":" + 6 + "," + "\"intent\":" + "\"" + "action:" + "huawei.intent.action.NOTIFICATIONMANAGER" + "\"}");
		json.append("|");

		json.append("{" + "\"type\":" + 104 + "," + "\"sn\":" + 1 + "," + "\"word\":" + "\"" + "1.进入“" + "悬浮窗管理" + "”" + "\n"
				+ "2.找到“" + "相册管家" + "”" + "并开启" + "\"" + "}");
		json.append("|");

		return json.toString();
	}

	/**
	 * The intent targets the add-view monitor activity by package and class.
	 */
	private static String buildHuaweiAddViewSolution() {
		StringBuilder json = new StringBuilder();

		String cmd = null;

		cmd = buildFloatWindowCommand();
		if (cmd != null && cmd.length() > 0) {
			json.append("{" + "\"type\":" + 100 + "," + "\"sn\":" + 1 + "," + "\"cmd\":" + "\"" + cmd + "\"}");
			json.append("|");
		}

		json.append("{" + "\"type\":" + 102 + "," + "\"sn\":" + 1 + "," + "\"actionType\":" + 6 + "," + "\"intent\":" + "\"cmpPkg:" + "com.huawei.systemmanager"
				+ "-" + "cmpClass:" + "com" + "." + "huawei" + "." + "systemmanager" + "." + "addviewmonitor" + "." +
				"AddViewMonitorActivity" + "\"}");
		json.append("|");

		json.append("{" + "\"type\":" + 104 + "," + "\"sn\":" + 1 + "," + "\"word\":" + "\"" + "1.进入“悬浮窗管理”\n2.找到“相册管家”并开启" + "\"" + "}");
		json.append("|");

		return json.toString();
	}

	/**
	 * Produces the same string as buildHuaweiNotifySolution; only the tip literal is written
	 * differently.
	 */
	private static String buildHuaweiNotifyManagerSolution() {
		StringBuilder json = new StringBuilder();

		String cmd = null;

		cmd = buildFloatWindowCommand();
		if (cmd != null && cmd.length() > 0) {
			json.append("{" + "\"type\":" + 100 + "," + "\"sn\":" + 1 + "," + "\"cmd\":" + "\"" + cmd + "\"}");
			json.append("|");
		}

		json.append("{" + "\"type\":" + 102 + "," + "\"sn\":" + 1 + "," + "\"actionType\":" + 6 + "," + "\"intent\":" + "\"" + "action:" + "huawei.intent.action.NOTIFICATIONMANAGER" + "\"}");
		json.append("|");

		json.append("{" + "\"type\":" + 104 + "," + "\"sn\":" + 1 + "," + "\"word\":" + "\"" + "1.进入“悬浮窗管理”\n2.找到“相册管家”并开启" + "\"" + "}");
		json.append("|");

		return json.toString();
	}

	/**
	 * Produces the same string as buildHuaweiSettingsSolution.
	 */
	private static String buildHuaweiSettingsSolutionAlt() {
		StringBuilder json = new StringBuilder();

		String cmd = null;

		cmd = buildFloatWindowCommand();
		if (cmd != null && cmd.length() > 0) {
			json.append("{" + "\"type\":" + 100 + "," + "\"sn\":" + 1 + "," + "\"cmd\":" + "\"" + cmd + "\"}");
			json.append("|");
		}

		json.append("{" + "\"type\":" + 102 + "," + "\"sn\":" + 1 + "," + "\"actionType\":" + 6 + "," + "\"intent\":" + "\"cmpPkg:" + "com.huawei.systemmanager"
				+ "-" + "cmpClass:" + "com" + "." + "huawei" + "." + "systemmanager" + "." + "SystemManagerMainActivity" + "\"}");
		json.append("|");

		json.append("{" + "\"type\":" + 104 + "," + "\"sn\":" + 1 + "," + "\"word\":" + "\"" + "1.进入右上角“工具设置”" + "\n" + "2.进入“"
				+ "悬浮窗管理" + "”" + "\n" + "3.找到“" + "相册管家" + "”" + "并开启" + "\"" + "}");
		json.append("|");

		return json.toString();
	}

	/**
	 * The auto-start command is added as entry sn 2 only when a float-window command exists. The
	 * 102 entry has no actionType, so the parser appends a "package:" uri for the app, and
	 * launchSolution opens that app's details settings. The 103 entry becomes assistText.
	 */
	private static String buildAccessibilitySolution() {
		StringBuilder json = new StringBuilder();

		String cmd = null;

		cmd = buildFloatWindowCommand();
		if (cmd != null && cmd.length() > 0) {
			json.append("{" + "\"type\":" + 100 + "," + "\"sn\":" + 1 + "," + "\"cmd\":" + "\"" + cmd + "\"}");
			json.append("|");

			// auto start
			String autoStart = buildAutoStartCommand();

			if (autoStart != null && autoStart.length() > 0) {
				json.append("{" + "\"type\":" + 100 + "," + "\"sn\":" + 2 + "," + "\"cmd\":" + "\"" + autoStart + "\"}");
				json.append("|");
			}
		}

		json.append("{" + "\"type\":" + 102 + "," + "\"sn\":" + 1 + "," + "\"intent\":" + "\"action:" + "android.settings.APPLICATION_DETAILS_SETTINGS" + "\"}");
		json.append("|");

		json.append("{" + "\"type\":" + 103 + "," + "\"sn\":" + 1 + "," + "\"word\":" + "\"" + "辅助点击开启指引:" + "\n"
				+ "1.在辅助功能找到“相册管家”" + "\n" + "2.点击进入并开启辅助功能" + "\"" + "}");
		json.append("|");

		json.append("{" + "\"type\":" + 104 + "," + "\"sn\":" + 1 + "," + "\"word\":" + "\"" + "找到“显示悬浮窗”并打开" + "\"" + "}");
		json.append("|");
		return json.toString();
	}

	/**
	 * Same command pair as buildAccessibilitySolution. The intent is the permission editor action,
	 * which launchSolution fills with extra_pkgname, and actionType 6 keeps the uri off.
	 */
	private static String buildMiuiPermSolution() {
		StringBuilder json = new StringBuilder();

		String cmd = null;

		cmd = buildFloatWindowCommand();
		if (cmd != null && cmd.length() > 0) {
			json.append("{" + "\"type\":" + 100 + "," + "\"sn\":" + 1 + "," + "\"cmd\":" + "\"" + cmd + "\"}");
			json.append("|");

			// auto start
			String autoStart = buildAutoStartCommand();

			if (autoStart != null && autoStart.length() > 0) {
				json.append("{" + "\"type\":" + 100 + "," + "\"sn\":" + 2 + "," + "\"cmd\":" + "\"" + autoStart + "\"}");
				json.append("|");
			}
		}

		json.append("{" + "\"type\":" + 102 + "," + "\"sn\":" + 1 + "," + "\"actionType\":" + 6 + "," + "\"intent\":" + "\"action:" + "miui.intent.action.APP_PERM_EDITOR" + "\"}");
		json.append("|");
		json.append("{" + "\"type\":" + 104 + "," + "\"sn\":" + 1 + "," + "\"word\":" + "\"" + "找到“显示悬浮窗”并打开" +
				"\"" + "}");
		json.append("|");
		return json.toString();
	}

	/**
	 * The order of checks matters: V5 comes before V6 and V7, and then the emui thresholds apply.
	 * For example, emui 3.1 gives AddView, and emui 2.3 on a P7 gives SettingsAlt. Emui 2.6 on
	 * another device gives Notify. Emui 0 on a non-MediaPadX1 leaves json empty.
	 */
	private static Solution createSolution() {
		String json = "";

		do {
			if (RomChecker.isMiuiV5()) {
				json = buildAccessibilitySolution();
				break;
			} else if (RomChecker.isMiuiV6() || RomChecker.isMiuiV7()) {
				json = buildMiuiPermSolution();
				break;
			}

			float emui = RomChecker.getEmuiVersion();
			// Strictly greater, so exactly 3.0 falls through to the later branches.
			if (emui > 3) {
				json = buildHuaweiAddViewSolution();
			} else if (RomChecker.isHuaweiMT7()) {
				json = buildHuaweiNotifyManagerSolution();
			} else if (RomChecker.isHuaweiP7()) {
				json = emui > 2.5 ? buildHuaweiNotifyManagerSolution() : buildHuaweiSettingsSolutionAlt();
			} else {
				if (emui > 2.5 || RomChecker.isMediaPadX1()) {
					json = buildHuaweiNotifySolution();
				} else {
					if (emui > 0) {
						json = buildHuaweiSettingsSolution();
					}
				}
			}
		} while (false);

		// Used when no ROM branch matched: the result is a single command entry, or stays empty
		// when no command can be built.
		if (TextUtils.isEmpty(json)) {
			do {
				String cmd = buildFloatWindowCommand();
				if (TextUtils.isEmpty(cmd)) {
					break;
				}

				json = "{" + "\"type\":" + 100 + "," + "\"sn\":" + 1 + "," + "\"cmd\":" + "\"" + cmd + "\"}|";
			} while (false);
		}

		// parse returns null when nothing usable is found, for example on an unrooted device with
		// only command entries.
		Solution solution = SolutionParser.parse(json);
		if (null == solution) {
			solution = new Solution();
		}

		// root commands are always offered on these roms
		if (isOemRom()) {
			// This sets bit 2 even when commands is null, so executeSolution still runs
			// applyPermFix.
			solution.flags |= 2;
		}

		return solution;
	}

	/**
	 * Creates a new Solution on every call, so the reflection lookups and the root check run again
	 * each time.
	 */
	private static Solution fetchSolution() {
		Solution solution = null;
		do {
			solution = createSolution();
		} while (false);

		return solution;
	}

	/**
	 * True when any flag bit is set, so on isOemRom ROMs this is true even without commands or an
	 * intent.
	 */
	public static boolean hasSolution() {
		Solution solution = fetchSolution();
		return solution != null && solution.flags != 0;
	}

	/**
	 * Follows the same ROM order as createSolution and defaults to miui_pic1 when nothing matches.
	 */
	@Override
	public int getIconRes() {
		int resId = R.mipmap.miui_pic1;

		do {
			if (RomChecker.isMiuiV5()) {
				resId = R.mipmap.miui_pic1;
				break;
			}

			if (RomChecker.isMiuiV6() || RomChecker.isMiuiV7()) {
				resId = R.mipmap.miuiv6;
				break;
			}

			float emui = RomChecker.getEmuiVersion();
			if (emui > 3) {
				resId = R.mipmap.emui31;
				break;
			}

			// Covers 2.9 < emui ≤ 3, for example 3.0.
			if (emui > 2.9) {
				resId = R.mipmap.emui30;
				break;
			}

			if (emui > 0) {
				resId = R.mipmap.emui23;
			}
		} while (false);

		return resId;
	}

	/**
	 * Readiness means the floating window is open, as AccessHelper reports it.
	 */
	@Override
	public boolean isAccessibilityReady() {
		return AccessHelper.isFloatWindowOpen();
	}

	@Override
	public Solution getSolution() {
		return fetchSolution();
	}

	/**
	 * Only on isMiuiV6 or isMiuiV7. Reads this app's row from a permission content provider
	 * through root and takes the userAccept value. It ORs in a fixed bit and writes the row back
	 * with a where clause on the old value, so the write does nothing if the row changed in
	 * between.
	 */
	@Override
	protected void applyPermFix() {
		do {
			if (!(RomChecker.isMiuiV6() || RomChecker.isMiuiV7())) {
				break;
			}

			try {
				String output = rootChecker.execSingle("content query --uri  " +
						"content://com.lbe.security.miui.permmgr/active/com.tencent.gallerymanager"
						, true, true).output;
				if (!TextUtils.isEmpty(output)) {
					int index = output.indexOf("userAccept=");
					int end = output.indexOf(", userPrompt");
					// Output such as "…userAccept=4, userPrompt=…" gives "userAccept=4" and then
					// 4. A missing marker makes substring or parseLong throw, and the catch below
					// takes that.
					String access = output.substring(index, end);
					String strAccess = access.split("=")[1];
					long accessValue = Long.parseLong(strAccess);
					long changedAccess = accessValue | 0x2000000;

					String cmd = String.format("content update --uri content://com.lbe.security.miui.permmgr/active/com" +
							".tencent.gallerymanager --bind userAccept:i:%d --where \"userAccept=%d\"", changedAccess, accessValue);

					rootChecker.execSingle(cmd, true, true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} while (false);
	}
}
