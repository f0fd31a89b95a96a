/*
 * Keeps at most one floating guide through a lazily created single instance. show builds the panel
 * from the guide config, pairs it with a circle view in a FloatingPopup, displays it, listens for
 * the system close-dialogs broadcast and records a report entry. dismiss undoes all of this and is
 * reached from that broadcast or from the popup's own dismiss handlers.
 */
package com.tencent.gallerymanager.permission.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.report.log.ReportKeys;
import com.tencent.gallerymanager.guide.GuideConfig;
import com.tencent.gallerymanager.taiji.view.GuideViewFactory;
import com.tencent.gallerymanager.util.UiUtils;

public class GuideWindow {

    private static GuideWindow instance;

    private FloatingPopup popup;

    private GuideConfig guideInfo;
    private boolean showCloseButton;

    private BroadcastReceiver closeReceiver;

    /**
     * Inflates the root layout and inserts the config-specific view into its content container.
     * Only when a close button is wanted is that button wired to collapse the popup into its
     * circle.
     */
    private View createContentView(Context context) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.layout_guide_window_content_root, null);

        View contentView = GuideViewFactory.createView(context, guideInfo);
        LinearLayout content = rootView.findViewById(R.id.layout_content);
        content.addView(contentView);

        if (showCloseButton) {
            rootView.findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popup != null) popup.collapse();
                }
            });
        }

        return rootView;
    }

    private GuideWindow() {

    }

    public static GuideWindow getInstance() {
        if (instance == null) {
            synchronized (GuideWindow.class) {
                // The second check inside the lock keeps two threads from both creating an
                // instance.
                if (instance == null) instance = new GuideWindow();
            }
        }
        return instance;
    }

    public void dismiss(Context context) {
        if (popup != null) {
            popup.hide();
            popup = null;
        }

        if (closeReceiver != null) {
            // Callers here pass the same context that show registered the receiver with.
            context.unregisterReceiver(closeReceiver);
            closeReceiver = null;
        }

        guideInfo = null;
    }

    public void show(final Context context, @NonNull GuideConfig info, boolean showCloseButton) {
        // A popup already showing makes this a no-op, so the first config stays until dismiss.
        if (popup != null) {
            return;
        }

        guideInfo = info;
        this.showCloseButton = showCloseButton;
        View circleView = LayoutInflater.from(context).inflate(R.layout.layout_guide_window_circle, null);

        circleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the circle expands the panel; drags never reach this handler because
                // the drag listener consumes those touches.
                popup.expand();
            }
        });

        // showCloseButton doubles as the touchable flag. With a close button the circle is used
        // and the panel is non-focusable; without one, any touch or key on the panel dismisses the
        // guide.
        popup = new FloatingPopup(context, createContentView(context), circleView, UiUtils.getOverlayWindowType(), this.showCloseButton);
        popup.show();

        closeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context receiverContext, Intent intent) {
                dismiss(context);
            }
        };
        context.registerReceiver(closeReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

        // 上报日志
        int permissionType = -1;
        // The report carries the first requested permission, or -1 when the config lists none.
        if (guideInfo != null && guideInfo.permissions != null && guideInfo.permissions.length > 0) {
            permissionType = guideInfo.permissions[0];
        }
        ReportFacade.addParamValues(80154, ReportKeys.buildVersionedKey(28, 0, ReportKeys.buildCompactKey(permissionType, 110, "")));
    }
}
