/*
 * Drives a permission guide for the app's own package in one of two ways: running root shell
 * commands, or handing an Intent to the callback to start. executeSolution runs applyPermFix and
 * then the solution's commands on a pooled worker thread. It reports success only if
 * isAccessibilityReady returns true afterwards. launchSolution turns the solution's dash-separated
 * intent string into an Intent for onLaunchIntent, or calls onFallback. Both methods gate on the
 * flag bits SolutionParser sets: 2 for commands and 1 for an intent. getStaticIntField reads
 * hidden framework constants by reflection so buildAppOpsCommand can form a "service call appops"
 * command.
 */
package com.tencent.gallerymanager.ui.main.screenshotfloatwindow.guide.solution;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.gallerymanager.ui.main.screenshotfloatwindow.guide.RootChecker;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import common.foundation.platform.app.base.context.AppContextHolder;

import java.lang.reflect.Field;
import java.util.List;

public abstract class BaseGuide implements GuideProvider {
	/**
	 * Receives every outcome of executeSolution and launchSolution.
	 */
	protected GuideCallback callback;

	/**
	 * The context is accepted but not stored; only the callback is kept.
	 */
	public BaseGuide(Context context, GuideCallback callback) {
		this.callback = callback;
	}

	/**
	 * Clears the given bits from solution.flags. For example, flags 3 with flag 2 leaves 1, so
	 * executeSolution would then fail at once while launchSolution still proceeds.
	 */
	public static void clearFlag(Solution solution, int flag) {
		solution.flags &= ~flag;
	}

	/**
	 * Returns a command calling the appops service's setMode transaction with opName's code, the
	 * app's uid and package, and 0 as the last int. It returns null when either reflective lookup
	 * yields -1.
	 */
	protected static String buildAppOpsCommand(String opName) {
		int code = -1;
		int uid = 0;

		do {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				String s = "Can't get AppOpsManager, lower than 4.4. " + Build.VERSION.SDK_INT;
			}

			try {
				// Any lookup failure, including a RuntimeException from the package manager,
				// leaves uid at 0, and a command is still built with that uid.
				uid = AppContextHolder.appContext.getPackageManager().getApplicationInfo("com.tencent.gallerymanager",
						PackageManager
								.GET_ACTIVITIES).uid;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				uid = 0;
			} catch (RuntimeException e) {
				e.printStackTrace();
				uid = 0;
			}
		} while (false);

		do {
			// -1 means the hidden binder stub or its field is not present on this platform, so no
			// command is built.
			code = getStaticIntField("com.android.internal.app.IAppOpsService$Stub",
					"TRANSACTION_setMode");
			if (code == -1) {
				break;
			}

			// opName is a field name in AppOpsManager, such as OP_SYSTEM_ALERT_WINDOW, resolved
			// here to its int op code.
			int opCode = getStaticIntField("android.app.AppOpsManager", opName);
			if (opCode == -1) {
				break;
			}

			// For code 20, op 24 and uid 10123 this yields "service call appops 20 i32 24 i32
			// 10123 s16 <own package> i32 0".
			return String.format("service call %s %d i32 %d i32 %d s16 %s i32 %d", "appops", code, opCode, uid,
					"com.tencent.gallerymanager", 0);
		} while (false);

		return null;
	}

	/**
	 * setAccessible lets hidden or non-public fields be read. Any Throwable (missing class,
	 * missing field, non-int field) returns -1, so a field whose real value is -1 cannot be told
	 * apart from failure.
	 */
	protected static int getStaticIntField(String serviceClassName, String name) {
		int code = -1;
		try {
			Class<?> serviceClass = Class.forName(serviceClassName);
			Field field = serviceClass.getDeclaredField(name);
			field.setAccessible(true);
			code = field.getInt(null);
		} catch (Throwable e) {
			String msg = "" + e.getMessage();
		}
		return code;
	}

	/**
	 * Runs on the worker thread before the solution's commands, so subclasses can prepare device
	 * state first.
	 */
	protected abstract void applyPermFix();

	/**
	 * Fails at once on a null solution or when bit 2 is clear. Otherwise the work is queued as
	 * "solution_root", so the callback fires later on that worker thread, not the caller's.
	 */
	@Override
	public void executeSolution(final Solution solution) {
		do {
			if (solution == null) {
				callback.onFailure();
				break;
			}

			if ((solution.flags & 2) == 0) {
				callback.onFailure();
				break;
			}

			final List<String> commands = solution.commands;
			ThreadPoolManager.getInstance().submitCommon(new Runnable() {
				@Override
				public void run() {
					applyPermFix();
					// A null or empty command list still reaches the readiness check, so
					// applyPermFix alone can lead to success.
					if (commands != null && !commands.isEmpty()) {
						for (String cmd : commands) {
							if (TextUtils.isEmpty(cmd)) {
								continue;
							}
							// Each command goes through RootChecker.runAndMatch looking for
							// "success". Its result does not stop later commands or decide the
							// outcome.
							String msg = "run cmd: " + cmd + ", ret: " + RootChecker.getInstance().runAndMatch(cmd, true,
									"success");
						}
					}

					// The outcome is judged by the actual permission state after all commands, not
					// by their outputs.
					if (isAccessibilityReady()) {
						callback.onSuccess();
					} else {
						callback.onFailure();
					}
				}
			}, "solution_root");
		} while (false);
	}

	/**
	 * Needs a non-null solution, bit 1 and a non-empty intent string; otherwise onFallback is
	 * called.
	 */
	@Override
	public void launchSolution(Solution solution) {
		do {
			if (null == solution) {
				callback.onFallback();
				break;
			}

			if ((solution.flags & 1) == 0) {
				callback.onFallback();
				break;
			}

			if (TextUtils.isEmpty(solution.intent)) {
				callback.onFallback();
				break;
			}

			Intent intent = null;

			try {
				String pkgName = null;
				String className = null;
				String action = null;
				String data = null;

				// Parts are split on '-', so no value may contain a dash. Each value is everything
				// after the first colon: "action:X-uri:package:p" gives action X and data
				// "package:p". Parts with unknown prefixes are ignored, and a repeated prefix
				// keeps its last value.
				String cmds[] = solution.intent.split("-");
				for (int i = 0; i < cmds.length; ++i) {
					try {
						String cmd = cmds[i];

						if (cmd.startsWith("action:")) {
							action = cmd.substring(cmd.indexOf(':') + 1, cmd.length());
							continue;
						}

						if (cmd.startsWith("uri:")) {
							data = cmd.substring(cmd.indexOf(':') + 1, cmd.length());
							continue;
						}

						if (cmd.startsWith("cmpPkg:")) {
							pkgName = cmd.substring(cmd.indexOf(':') + 1, cmd.length());
							continue;
						}

						if (cmd.startsWith("cmpClass:")) {
							className = cmd.substring(cmd.indexOf(':') + 1, cmd.length());
							continue;
						}
					} catch (Exception e) {
						continue;
					}
				}

				intent = new Intent();
				// NEW_TASK allows starting from a non-activity context. The other flags clear the
				// task and keep the screen out of history, recents and animation.
				intent.setFlags(
						Intent.FLAG_ACTIVITY_NO_HISTORY |
								Intent.FLAG_ACTIVITY_NEW_TASK |
								Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS |
								Intent.FLAG_ACTIVITY_NO_ANIMATION |
								Intent.FLAG_ACTIVITY_CLEAR_TASK);

				// A component is set only when both package and class are present; one alone is
				// dropped.
				if (!TextUtils.isEmpty(pkgName) && !TextUtils.isEmpty(className)) {
					intent.setClassName(pkgName, className);
				}

				if (!TextUtils.isEmpty(action)) {
					intent.setAction(action);
					// This action gets the app's package as an extra so the editor opens on this
					// app.
					if ("miui.intent.action.APP_PERM_EDITOR".equals(action)) {
						intent.putExtra("extra_pkgname", "com.tencent.gallerymanager");
					}
				}

				if (!TextUtils.isEmpty(data)) {
					intent.setData(Uri.parse(data));
				}
			} catch (Exception e) {
				intent = null;
				e.printStackTrace();
			}

			if (intent != null) {
				callback.onLaunchIntent(intent);
			} else {
				callback.onFallback();
			}
		} while (false);
	}

	/**
	 * The base class holds nothing to release.
	 */
	@Override
	public void release() {

	}
}
