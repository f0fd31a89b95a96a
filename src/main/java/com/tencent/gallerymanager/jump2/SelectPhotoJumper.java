/*
 * Calls jumpToMain and then starts SelectCloudPhotoActivity, forwarding a "key_from" source value
 * in the Intent.
 */
package com.tencent.gallerymanager.jump2;

import android.app.Activity;
import android.content.Intent;

import com.tencent.gallerymanager.jump.model.JumpParams;
import com.tencent.gallerymanager.ui.main.selectphoto.SelectCloudPhotoActivity;

public class SelectPhotoJumper extends JumpHandler {

    @Override
    public void handle(Activity activity, JumpParams param) {
        jumpToMain(activity, param);
        // Defaults to "from_shortcut_noti" when the parameters carry no "key_from".
        String from = param.getString("key_from",
                "from_shortcut_noti");
        // Any Throwable from the launch is only printed; jumpToMain has already run, so that
        // screen stays open.
        try {
            Intent intent = new Intent(activity, SelectCloudPhotoActivity.class);
            intent.putExtra("key_from", from);
            activity.startActivity(intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getName() {
        return "SelectPhoto";
    }
}
