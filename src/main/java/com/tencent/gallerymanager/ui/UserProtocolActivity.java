/*
 * Screen that hosts the user protocol dialog. It reports an event on creation and finishes on
 * agree. On disagree it finishes with result code 10000, so the caller can tell the refusal apart
 * from the default result.
 */
package com.tencent.gallerymanager.ui;

import android.os.Bundle;

import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.ui.base.BaseFragmentActivity;
import com.tencent.gallerymanager.ui.view.ProtocolDialog;

public class UserProtocolActivity extends BaseFragmentActivity {
    private ProtocolDialog protocolDialog;

    @Override
    public void onBackPressed() {
        if (protocolDialog != null) {
            protocolDialog.handleBack();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //显示协议
        protocolDialog = new ProtocolDialog(this, new ProtocolDialog.ProtocolListener() {
            @Override
            public void onAgree() {
                ReportFacade.report(85200);
                finish();
            }

            @Override
            public void onDisagree() {
                ReportFacade.report(85222);
                setResult(10000);
                finish();

            }
        }, ProtocolDialog.type);
        ReportFacade.report(85199);
    }

}
