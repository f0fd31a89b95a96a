/*
 * Builds and posts system notifications from a NotificationBundle through a lazily created
 * singleton. init must run first: it stores the context and notification manager, creates the
 * high-importance channel on Android O and later, and installs a callback on the main thread's
 * internal handler. show then checks a permission, assembles a Notification.Builder with icons,
 * texts and up to three actions depending on the SDK level, and posts it via postNotification,
 * which reports notify failures instead of throwing. The installed callback turns crash messages
 * caused by notification view inflation into reported exceptions.
 */
package app.push.notify;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import app.service.ServiceManager;
import app.service.contract.PermissionChecker;
import com.tencent.qqpimsecure.pushcore.api.handle.NotificationBundle;
import com.tencent.qqpimsecure.pushcore.common.ObviLixProxy;

import java.lang.reflect.Field;

/**
 * 负责发送Notification
 *
 */
public class NotificationController {

	/**
	 * Set by init and null until then, so show and postNotification depend on init having run
	 * first.
	 */
	@SuppressLint("StaticFieldLeak")
	private Context context;
	private NotificationManager notificationManager;

	/**
	 * 添加顶部通知可交互操作
	 *
	 * @param actionIcon
	 *            图标,
	 * @param actionTitle
	 *            title
	 * @param actionIntent
	 *            操作intent
	 */
	@SuppressWarnings("deprecation")
	private void addAction(int actionIcon, String actionTitle, PendingIntent actionIntent, Notification.Builder builder) {
		// Actions need Jelly Bean or later, and on older versions the call does nothing. Between
		// Jelly Bean and KitKat Watch the three-argument builder method is used; from KitKat Watch
		// on a Notification.Action object is used.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH){
				// An action with no intent or an empty title is skipped, so unset action slots in
				// the bundle add nothing.
				if (actionIntent == null || TextUtils.isEmpty(actionTitle)) {
					return;
				}
				builder.addAction(actionIcon, actionTitle, actionIntent);
			}else{
				if (actionIntent == null || TextUtils.isEmpty(actionTitle)) {
					return;
				}
				builder.addAction(new Notification.Action(actionIcon, actionTitle, actionIntent));
			}
		}
	}

	@TargetApi(26)
	private void createChannel(String channelId,String channelName,int importance){
		// Called only from init on API 26 and later, where the builder in show refers to this same
		// channel id.
		NotificationChannel channel = new NotificationChannel(channelId,channelName,importance);
		notificationManager.createNotificationChannel(channel);
	}



	/**
	 * 获取NotificationController实例
	 *
	 */
	public static NotificationController getInstance() {
		return SingletonHolder.instance;
	}

	/**
	 * Reflects into ActivityThread to reach the current instance and its mH handler, then sets
	 * that handler's mCallback so each message it receives first goes to CrashMessageCallback. Any
	 * reflection failure is printed and leaves the handler unchanged.
	 */
	@SuppressWarnings("rawtypes")
	@SuppressLint("PrivateApi")
	private static void hookActivityThreadHandler() {

		try {
			Class activityThreadClass = Class.forName("android.app.ActivityThread");
			Field field = activityThreadClass.getDeclaredField("sCurrentActivityThread");
			field.setAccessible(true);
			Object activityThread = field.get(null);
			field = activityThreadClass.getDeclaredField("mH");
			field.setAccessible(true);
			Object handler = field.get(activityThread);
			field = Handler.class.getDeclaredField("mCallback");
			field.setAccessible(true);
			// The wrapped handler itself is passed in so the callback can forward messages back to
			// it.
			field.set(handler, new CrashMessageCallback((Handler) handler));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化
	 *
	 */
	public void init(Context context) {
		this.context = context;
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// The channel id created here must match the one passed to the builder in show.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			createChannel("push_core_sdk_nt_channel","Push消息",NotificationManager.IMPORTANCE_HIGH);
		}

		hookActivityThreadHandler();

	}

	/**
	 * 显示通知
	 *
	 * @param NtId
	 *            notificationId
	 */
	protected void postNotification(int NtId, Notification notification) {
		try {
			notificationManager.notify(NtId, notification);
		} catch (Throwable e) {
			ObviLixProxy.getCrashUploadService().handleCatchException(new Thread(), e, null, null);
		}
	}

	/**
	 * 显示Notification
	 *
	 * @param bundle
	 *            扩展包，里面包含图片，标题，内容等信息。具体参数含义请参考 {@linkplain com.tencent.qqpimsecure.pushcore.api.handle.NotificationBundle NotificationBundle}
	 * @return 显示结果
	 */
	public boolean show(NotificationBundle bundle) {
		if (bundle == null) {
			return false;
		}

		// Returns false unless the permission checker answers 0 for check 8; nothing is built or
		// posted otherwise.
		if (ServiceManager.getService(PermissionChecker.class).checkPermission(8) != 0) {
			return false;
		}

		Notification.Builder builder;
		// From Android O the builder needs a channel id, which matches the channel made in init.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			builder = new Notification.Builder(context,"push_core_sdk_nt_channel");
		}else{
			builder = new Notification.Builder(context);
		}
		// Title, text, content intent, priority, visibility and actions are set only when a small
		// icon resource is given; with smallIconResId of 0 the builder gets none of them.
		if (bundle.smallIconResId > 0) {
			// Auto-cancel removes the notification when it is tapped, and setOngoing(false) lets
			// the user dismiss it.
			builder.setSmallIcon(bundle.smallIconResId).setContentTitle(bundle.title).setContentText(bundle.content).setContentIntent(bundle.pendingIntent).setOngoing(false).setAutoCancel(true);// 指定内容意图
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				builder.setShowWhen(true);
				builder.setPriority(Notification.PRIORITY_HIGH);
			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				builder.setVisibility(Notification.VISIBILITY_PUBLIC);
			}

			// Each action reuses the small icon; slots with no title or no intent are skipped
			// inside addAction.
			addAction(bundle.smallIconResId, bundle.actionTile1, bundle.action1, builder);
			addAction(bundle.smallIconResId, bundle.actionTile2, bundle.action2, builder);
			addAction(bundle.smallIconResId, bundle.actionTile3, bundle.action3, builder);
		}

		// A resource large icon takes precedence over a URL; the URL image is requested from the
		// image loader at 105 by 105 and used only if it is non-null and not recycled.
		if (bundle.largeIconResId > 0) {
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), bundle.largeIconResId);
			builder.setLargeIcon(bitmap);
		} else if (!TextUtils.isEmpty(bundle.largeIconUrl)) {
			Bitmap bitmap = ObviLixProxy.getImageLoader().get(bundle.largeIconUrl, 105, 105);
			if (bitmap != null && !bitmap.isRecycled()) {
				builder.setLargeIcon(bitmap);
			}
		}

		// Failures inside notify are caught and reported in postNotification and not rethrown, so
		// this catch only turns errors from building the notification into false.
		try {
			// Below Jelly Bean the older getNotification is used instead of build.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				postNotification(bundle.ntId, builder.getNotification());
			} else {
				postNotification(bundle.ntId, builder.build());
			}
		} catch (Throwable throwable) {
			return false;
		}

		return true;
	}

	/**
	 * Private so the only instance is the one held in SingletonHolder.
	 */
	private NotificationController() {
	}

	/**
	 * Installed as the callback of ActivityThread's mH handler; Handler.dispatchMessage skips the
	 * handler's own handleMessage when this returns true, so intercepted messages are forwarded
	 * here by hand.
	 */
	private static class CrashMessageCallback implements Handler.Callback {

		/**
		 * Read by reflection from ActivityThread$H.SCHEDULE_CRASH; it is static, so each new
		 * instance overwrites it, and a failed lookup leaves it as it was.
		 */
		private static int scheduleCrashCode;
		Handler handler;

		@SuppressWarnings({ "rawtypes" })
		@SuppressLint("PrivateApi")
		public CrashMessageCallback(Handler handler) {
			this.handler = handler;
			try {
				Class clz = Class.forName("android.app.ActivityThread$H");
				Field field = clz.getField("SCHEDULE_CRASH");
				scheduleCrashCode = field.getInt(null);
			} catch (Exception e) {
			}
		}

		@Override
		public boolean handleMessage(Message msg) {
			// Messages with any other code return false and go through normal dispatch.
			if (msg.what == scheduleCrashCode) {
				// Only crash messages whose text mentions RemoteViews expansion or content view
				// inflation are reported and have their code changed to 200, so the handler no
				// longer receives them under the crash code.
				if (msg.obj instanceof String && (((String) msg.obj).contains("Couldn't expand RemoteViews") || ((String) msg.obj).contains("Couldn't inflate contentViews"))) {
					ObviLixProxy.getCrashUploadService().handleCatchException(new Thread(), new Exception("notificationException"), "notification exception : " + msg.obj, null);
					msg.what = 200;
				}
				// Every schedule-crash message is still forwarded to the original handler, and
				// anything it throws is reported instead of propagating.
				try {
					this.handler.handleMessage(msg);
				} catch (Throwable t) {
					ObviLixProxy.getCrashUploadService().handleCatchException(new Thread(), new Exception(), "catched exception : " + msg.obj, null);
				}

				return true;
			}

			return false;
		}
	}

	/**
	 * The constant is created on first access through getInstance, and class initialization makes
	 * that creation happen once.
	 */
	private interface SingletonHolder {
		NotificationController instance = new NotificationController();
	}
}
