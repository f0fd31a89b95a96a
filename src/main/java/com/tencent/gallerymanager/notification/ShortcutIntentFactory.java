/*
 * Builds the PendingIntent that a shortcut notification fires, chosen by a destination name. Each
 * known name yields an ACTION_VIEW intent with taskId and destActivity extras. Its data is a
 * gallerymanager unijump URI whose JSON jumpers entry carries a path and a comefrom code between
 * 20000 and 20008, the same comeFrom field that UniJumpHandler reports. encodeJsonStringValue
 * prepares the only value taken from caller data, the first sample's display path.
 */
package com.tencent.gallerymanager.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.util.CollectionUtils;

import java.util.ArrayList;

public class ShortcutIntentFactory {

    /**
     * Returns null for a null context, an empty destActivity or any name not matched by a case.
     * Every PendingIntent uses request code 0 and FLAG_UPDATE_CURRENT. The system treats intents
     * with equal action and data as the same PendingIntent, so two calls for one destination share
     * it and the later taskId extra replaces the earlier one. Different destinations stay apart
     * through their distinct URIs.
     */
    public static PendingIntent createPendingIntent(Context context, String destActivity, int shortcutTaskId, ArrayList<? extends AbsImageInfo> samples) {
        if (context == null || TextUtils.isEmpty(destActivity)) {
            return null;
        }
        PendingIntent resultIntent = null;
        String url = "";
        Intent intent = null;
        switch (destActivity) {
            case "MoreActivity":
                intent = new Intent();
                intent.putExtra("taskId", shortcutTaskId);
                intent.putExtra("destActivity", destActivity);
                intent.setAction(Intent.ACTION_VIEW);
                String uri = "gallerymanager://unijump/p?v=1&ed=1&ep=1&p={\"jumpers\":[{\"path\":\"gold\",\"p\":{\"jumpmain\":0},\"comefrom\":\"20002\"}]}";
                intent.setData(Uri.parse(uri));
                resultIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);;
                break;
            case "AlbumCacheCleanActivity":
                intent = new Intent();
                intent.putExtra("taskId", shortcutTaskId);
                intent.putExtra("destActivity", destActivity);
                intent.setAction(Intent.ACTION_VIEW);
                // With path activity, the name field selects the screen; FrameActivity's URI uses
                // path activity with no name.
                url = "gallerymanager://unijump/p?v=1&ed=1&ep=1&p={\"jumpers\":[{\"path\":\"activity\",\"p\":{\"jumpmain\":0, \"name\":\"albumcacheclean\"},\"comefrom\":\"20001\"}]}";
                intent.setData(Uri.parse(url));
                resultIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);;
                break;
            case "FrameActivity":
                intent = new Intent();
                intent.putExtra("taskId", shortcutTaskId);
                intent.putExtra("destActivity", destActivity);
                intent.setAction(Intent.ACTION_VIEW);
                url = "gallerymanager://unijump/p?v=1&ed=1&ep=1&p={\"jumpers\":[{\"path\":\"activity\",\"p\":{\"jumpmain\":0},\"comefrom\":\"20000\"}]}";
                intent.setData(Uri.parse(url));
                resultIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);;
                break;
            case "CloudSpaceMainActivity":
                intent = new Intent();
                intent.putExtra("taskId", shortcutTaskId);
                intent.putExtra("destActivity", destActivity);
                intent.setAction(Intent.ACTION_VIEW);
                url = "gallerymanager://unijump/p?v=1&ed=1&ep=1&p={\"jumpers\":[{\"path\":\"cloud\",\"p\":{\"jumpmain\":0},\"comefrom\":\"20003\"}]}";
                intent.setData(Uri.parse(url));
                resultIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);;
                break;
            case "MoreSettingActivity":
                intent = new Intent();
                intent.putExtra("taskId", shortcutTaskId);
                intent.putExtra("destActivity", destActivity);
                intent.setAction(Intent.ACTION_VIEW);
                url = "gallerymanager://unijump/p?v=1&ed=1&ep=1&p={\"jumpers\":[{\"path\":\"activity\",\"p\":{\"jumpmain\":0, \"name\":\"moresetting\"},\"comefrom\":\"20004\"}]}";
                intent.setData(Uri.parse(url));
                resultIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);;
                break;
            case "AlbumSlimmingActivity":
                intent = new Intent();
                intent.putExtra("taskId", shortcutTaskId);
                intent.putExtra("destActivity", destActivity);
                intent.setAction(Intent.ACTION_VIEW);
                url = "gallerymanager://unijump/p?v=1&ed=1&ep=1&p={\"jumpers\":[{\"path\":\"clear\",\"p\":{\"jumpmain\":0},\"comefrom\":\"20006\"}]}";
                intent.setData(Uri.parse(url));
                resultIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);;
                break;
            case "SelectCloudPhotoActivity":
                intent = new Intent();
                // %1$s is replaced by the fixed text from_shortcut_noti as the key_from value.
                // Setting the data after the extras gives the same intent as in the other cases.
                url = String.format("gallerymanager://unijump/p?v=1&ed=1&ep=1&p={\"jumpers\":[{\"path\":\"selectphoto\",\"p\":{\"jumpmain\":0,\"key_from\":%1$s},\"comefrom\":\"20007\"}]}", "from_shortcut_noti");
                intent.setAction(Intent.ACTION_VIEW);
                intent.putExtra("taskId", shortcutTaskId);
                intent.putExtra("destActivity", destActivity);
                intent.setData(Uri.parse(url));
                resultIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);;
                break;
            case "BigPhotoActivity":
                intent = new Intent();
                // Only the first sample's display path goes into the URI, so a different first
                // image gives different data and a separate PendingIntent. With no samples the
                // intent has no action, data or extras, but a PendingIntent is still created for
                // it.
                if (!CollectionUtils.isCollectionEmpty(samples)) {
                    url = String.format("gallerymanager://unijump/p?v=1&ed=1&ep=1&p={\"jumpers\":[{\"path\":\"bigphoto\",\"p\":{\"jumpmain\":0,\"img_path\":\"%1$s\"},\"comefrom\":\"20008\"}]}",encodeJsonStringValue(samples.get(0).getDisplayPath()));
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.putExtra("taskId", shortcutTaskId);
                    intent.putExtra("destActivity", destActivity);
                    intent.setData(Uri.parse(url));
                }
                resultIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                break;
        }
        return resultIntent;
    }

    /**
     * Backslashes are escaped before quotes so that the backslashes added for quotes are not
     * doubled: a"b\c becomes a\"b\\c. A null value becomes the text null through String.valueOf.
     * Uri.encode then percent-encodes everything except unreserved characters and '/', so
     * /sdcard/My Pic.jpg becomes /sdcard/My%20Pic.jpg, and the value cannot break the URI query.
     */
    private static String encodeJsonStringValue(String value) {
        String escaped = String.valueOf(value).replace("\\", "\\\\").replace("\"", "\\\"");
        return Uri.encode(escaped, "/");
    }
}
