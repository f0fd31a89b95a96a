/*
 * Builds the onboarding pieces for the album lock. isUsageAccessEnabled checks two permission
 * states through PermissionManager, and showLastStepToast shows a custom toast telling the user
 * the final step.
 */
package com.tencent.gallerymanager.monitor.albumlock.ui.guide;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.permission.PermissionManager;
import com.tencent.gallerymanager.util.GalleryActionUtils;

public class AlbumLockGuide {

  /**
   * Returns true only when both states 4 and 6 pass the check. If either fails, the result is
   * false.
   */
  public static boolean isUsageAccessEnabled() {
    boolean isEnableFlag = false;
    int[] states = new int[]{4, 6};
    int enableCount = 0;
    for (int i = 0; i < states.length; i++) {
      int item = states[i];
      // State 4 passes when it is not available or needs a guide. State 6 passes only when
      // needsGuide reports true.
      if ((item == 4 && !PermissionManager.isAvailable(item))
          || PermissionManager.needsGuide(item)) {
        enableCount++;
      }
    }
    // Both array entries must pass. For example, a count of 1 out of 2 gives false.
    if (enableCount == states.length) {
      isEnableFlag = true;
    }
    return isEnableFlag;
  }

  public static void showLastStepToast(Context context) {
    Toast toast = new Toast(context);
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(
        Context.LAYOUT_INFLATER_SERVICE);
    View layout = inflater.inflate(R.layout.toast_usage_access, null);
    TextView text = (TextView) layout.findViewById(R.id.toast_tv);
    text.setText(context.getText(R.string.album_lock_last_step));
    toast.setView(layout);
    // Anchors the toast at the bottom, 30dp up, converting dp to pixels without needing an
    // Activity.
    toast.setGravity(Gravity.BOTTOM, 0, GalleryActionUtils.dpToPxNoActivity(30.0F));
    toast.setDuration(Toast.LENGTH_LONG);
    toast.show();
  }
}
