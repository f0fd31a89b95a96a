/*
 * Shows a tip card asking the user to open either the auto-run permission (4) or the white-list
 * permission (3), and launches the matching guide from its button. createView must run first,
 * since refresh does nothing while the view is null. refresh checks isAvailable and needsGuide for
 * 4, then for 3. It then either shows a tip for one of them or hides the card and reports a result
 * code. tipShown limits reporting to the first tip or result per instance.
 */
package com.tencent.gallerymanager.ui.main.cleanup.ui.cache;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.permission.PermissionGuideLauncher;
import com.tencent.gallerymanager.permission.PermissionManager;
import com.tencent.gallerymanager.util.DeviceInfo2;

public class PermissionGuideView {
    private View view;
    private TextView tipText;
    private TextView openButton;
    private boolean tipShown = false;
    /**
     * Which guide the button launches: the auto-run tip sets 4, the white-list tip sets 3, and 4
     * is the value before any tip is shown.
     */
    private int step = 4;

    private void showAutoRunTip() {
        step = 4;
        tipText.setText(R.string.clean_need_open_auto_run_permission);
        setTipVisibility(View.VISIBLE);
        if (!tipShown) {
            tipShown = true;
            ReportFacade.report(84849);
        }
    }

    private void showWhiteListTip() {
        step = 3;
        tipText.setText(R.string.clean_need_open_white_list_permission);
        setTipVisibility(View.VISIBLE);
        if (!tipShown) {
            tipShown = true;
            ReportFacade.report(84964);
        }
    }

    private void onGoOpenClick(Context context, View view) {
        if (step == 4) {
            ReportFacade.report(84851);
        } else if (step == 3) {
            ReportFacade.report(84966);
        }
        // Opens the guide for the current step, passing 101 as the third argument.
        PermissionGuideLauncher.launchAutoScan(context, step, 101);
    }

    private void showStepResult(int i) {
        setTipVisibility(View.GONE);
        // As with the tips, a result is reported only once per instance, and only if no tip was
        // reported first.
        if (!tipShown) {
            tipShown = true;
            reportPermissionStatus(i);
        }
    }

    private void reportPermissionStatus(int i) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(DeviceInfo2.getBrand());
        stringBuilder.append(";");
        stringBuilder.append(DeviceInfo2.getModel());
        stringBuilder.append(";");
        stringBuilder.append(Build.VERSION.SDK_INT);
        stringBuilder.append(";");
        stringBuilder.append(Build.VERSION.RELEASE);
        stringBuilder.append(";");
        // Results 1 and 3 report nothing and 2 reports a plain event. Any other code, such as 4,
        // reports the device string plus "false、false", e.g.
        // "<brand>;<model>;<sdk>;<release>;false、false".
        switch (i) {
            case 1:
            case 3:
                break;
            case 2:
                ReportFacade.report(84965);
                break;
            default:
                ReportFacade.reportWithData(84850, stringBuilder.append(false).append("、").append(false).toString());
        }

    }

    private void setTipVisibility(int i) {
        if (this.view != null) {
            this.view.setVisibility(i);
        }
    }

    public View createView(Context context) {
        this.view = LayoutInflater.from(context).inflate(R.layout.holder_cache_clean_permission_guide, null);
        this.openButton = (TextView) this.view.findViewById(R.id.tv_go_open);
        this.tipText = (TextView) this.view.findViewById(R.id.need_open_permission);
        this.openButton.setOnClickListener(view -> onGoOpenClick(context, view));
        return this.view;
    }

    public View getView() {
        return this.view;
    }

    public void refresh() {
        if (this.view != null) {
            // Example: with 4 unavailable and 3 available but needsGuide(3) true, the card is
            // hidden and result 3 is reported, which sends nothing.
            if (PermissionManager.isAvailable(4)) {
                if (!PermissionManager.needsGuide(4)) {
                    showAutoRunTip();
                } else if (PermissionManager.isAvailable(3)) {
                    if (!PermissionManager.needsGuide(3)) {
                        showWhiteListTip();
                    } else {
                        showStepResult(1);
                    }
                } else {
                    showStepResult(2);
                }
            } else if (PermissionManager.isAvailable(3)) {
                if (!PermissionManager.needsGuide(3)) {
                    showWhiteListTip();
                } else {
                    showStepResult(3);
                }
            } else {
                showStepResult(4);
            }
        }
    }
}
