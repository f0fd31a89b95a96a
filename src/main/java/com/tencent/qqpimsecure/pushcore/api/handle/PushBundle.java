/*
 * Typed view over one Bundle that describes a single push. Each setter stores a value under a
 * private key, and each getter reads it back with its own default. The whole push can travel as
 * the Bundle returned by getDataBundle and can be wrapped again through the Bundle constructor.
 * The three public keys are neither read nor written here; callers put those entries into the
 * Bundle themselves.
 */
package com.tencent.qqpimsecure.pushcore.api.handle;

import android.app.PendingIntent;
import android.os.Bundle;

import com.tencent.qqpimsecure.pushcore.common.ContentInfoForPush;
import com.tencent.qqpimsecure.pushcore.ui.PushControl;

public final class PushBundle {

    /**
     * These keys are public so that code outside this class can read and write these entries
     * directly on the raw Bundle.
     */
    public static final String KEY_PUSH_TYPE = "key_push_type";
	public static final String KEY_SESSION_ID = "key_session_id";
	public static final String KEY_PUSH_ID = "key_push_id";

    private static final String KEY_CONTENT_INFO = "key_content_info";
    private static final String KEY_CONTROL_CLASS = "key_control_class";
    private static final String KEY_NOTIFICATION_BUNDLE = "key_notification_bundle";
    private static final String KEY_NOTIFICATION_PENDING_INTENT = "key_notification_pending_intent";
    private static final String KEY_NORMAL_TOAST_USABILITY = "key_normal_toast_usability";
    private static final String KEY_WINDOW_USABILITY = "key_window_usability";
    private static final String KEY_TYPE_TOAST_USABILITY = "key_type_toast_usability";
    private static final String KEY_ACTIVITY_WINDOW_USABILITY = "key_activity_window_usability";
    private static final String KEY_RESPONSE_TYPE = "key_response_type";
    private static final String KEY_BUSINESS_ID = "key_business_id";
    private static final String KEY_BUSINESS_DATA_PARSER_KEY = "key_business_data_parser_key";

    /**
     * The capacity of 32 is only a sizing hint; the Bundle grows past it if needed.
     */
    private Bundle mRawBundle = new Bundle(32);

	public PushBundle() {
	}

	public PushBundle(Bundle bundle) {
        setDataBundle(bundle);
	}

    /*
     * Setters
     */

    public void setDataBundle(Bundle bundle) {
        // Merges rather than replaces. Keys already present stay, unless the incoming Bundle has
        // the same key, in which case the incoming value wins.
        mRawBundle.putAll(bundle);
    }

    public void setContentInfo(ContentInfoForPush content) {
        mRawBundle.putParcelable(KEY_CONTENT_INFO, content);
    }

    public void setPushControlClazz(Class<? extends PushControl> clazz) {
        // Only the class name is stored, so getPushControlClazz returns a String that the caller
        // must resolve to a class.
        mRawBundle.putString(KEY_CONTROL_CLASS, clazz.getName());
    }

    public void setResponseType(int responseType) {
        mRawBundle.putInt(KEY_RESPONSE_TYPE, responseType);
    }

    public void setNotificationBundle(NotificationBundle bundle) {
        mRawBundle.putParcelable(KEY_NOTIFICATION_BUNDLE, bundle);
    }

    public void setNotificationPendingIntent(PendingIntent pendingIntent) {
        mRawBundle.putParcelable(KEY_NOTIFICATION_PENDING_INTENT, pendingIntent);
    }

    public void setNormalToastUsability(boolean usability) {
        mRawBundle.putBoolean(KEY_NORMAL_TOAST_USABILITY, usability);
    }

    public void setFloatWindowUsability(boolean usability) {
        mRawBundle.putBoolean(KEY_WINDOW_USABILITY, usability);
    }

    public void setTypeToastUsability(boolean usability) {
        mRawBundle.putBoolean(KEY_TYPE_TOAST_USABILITY, usability);
    }

    public void setActivityWindowUsability(boolean usability) {
        mRawBundle.putBoolean(KEY_ACTIVITY_WINDOW_USABILITY, usability);
    }

    public void setBusinessId(int businessId) {
        mRawBundle.putInt(KEY_BUSINESS_ID, businessId);
    }

    public void setBusinessDataParserKey(int key) {
        mRawBundle.putInt(KEY_BUSINESS_DATA_PARSER_KEY, key);
    }

    /*
     * Getters
     */

    public Bundle getDataBundle() {
        // Returns the live internal Bundle, not a copy, so anything put into it is seen by every
        // getter.
        return mRawBundle;
    }

    public ContentInfoForPush getContentInfo() {
        return (ContentInfoForPush) mRawBundle.getParcelable(KEY_CONTENT_INFO);
    }

    public String getPushControlClazz() {
        return mRawBundle.getString(KEY_CONTROL_CLASS);
    }

    public int getResponseType() {
        // Reads 0 when no response type was set.
        return mRawBundle.getInt(KEY_RESPONSE_TYPE);
    }

    public NotificationBundle getNotificationBundle() {
        return (NotificationBundle) mRawBundle.getParcelable(KEY_NOTIFICATION_BUNDLE);
    }

    public PendingIntent getNotificationPendingIntent() {
        return (PendingIntent) mRawBundle.getParcelable(KEY_NOTIFICATION_PENDING_INTENT);
    }

    public boolean getNormalToastUsability() {
        // The normal toast defaults to usable (true) when unset, whereas the other three usability
        // getters default to false.
        return mRawBundle.getBoolean(KEY_NORMAL_TOAST_USABILITY, true);
    }

    public boolean getFloatWindowUsability() {
        return mRawBundle.getBoolean(KEY_WINDOW_USABILITY);
    }

    public boolean getTypeToastUsability() {
        return mRawBundle.getBoolean(KEY_TYPE_TOAST_USABILITY);
    }

    public boolean getActivityWindowUsability() {
        return mRawBundle.getBoolean(KEY_ACTIVITY_WINDOW_USABILITY);
    }

    public int getBusinessId() {
        // Reads -1 when unset, which keeps a missing business id apart from a stored 0; the parser
        // key below works the same way.
        return mRawBundle.getInt(KEY_BUSINESS_ID, -1);
    }

    public int getBusinessDataParserKey() {
        return mRawBundle.getInt(KEY_BUSINESS_DATA_PARSER_KEY, -1);
    }
}
