/*
 * Shows a screen whose main button opens a companion app when its package is installed, or
 * otherwise opens a download link through a view intent. The installed flag is recomputed in
 * onCreate and onResume, and that refresh also sets the button label. The click handler acts on
 * the flag from the latest refresh, so the label and the behaviour always match.
 */
package com.tencent.gallerymanager.ui.more;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.util.AppInstallHelper;
import com.tencent.gallerymanager.util.ThirdPartyAppHelper;
import com.tencent.gallerymanager.ui.base.BaseActivity;

public class SecretActivity extends BaseActivity implements View.OnClickListener{

    private static String apkUrl = "https://downloads.example/packages/mobilemanager5.7.0_android_build3146_102027.apk";
    private TextView downloadText;
    /**
     * Cached result of the last install check; onClick reads this instead of querying the package
     * manager again.
     */
    private boolean installed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_secret);

        findViewById(R.id.layout_download).setOnClickListener(this);
        findViewById(R.id.topbar_back_btn).setOnClickListener(this);

        downloadText = (TextView)findViewById(R.id.download);
        refreshDownloadState();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rechecking here means that a user who installs from the download link and comes back
        // sees the launch label without the activity being recreated.
        refreshDownloadState();
    }

    private void refreshDownloadState() {
        installed = AppInstallHelper.isAppInstalled(this, "com.tencent.qqpimsecure");

        if (installed) {
            downloadText.setText(R.string.launch);
        } else {
            downloadText.setText(R.string.download);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.topbar_back_btn:
                finish();
                break;

            case R.id.layout_download:
                try {
                    if (installed) {
                        // When the helper reports no support, a click on an installed app does
                        // nothing.
                        if (ThirdPartyAppHelper.isSupported(this)) {

                            PackageInfo pimVersion = ThirdPartyAppHelper.getPimPackageInfo(this);
                            // Version 6.0.0 cannot take the jump data, so it is simply launched
                            if (pimVersion == null || pimVersion.versionName == null || pimVersion.versionName.startsWith("6.0.0")) {
                                AppInstallHelper.launchApp(this, "com.tencent.qqpimsecure");
                            }else {
                            // With these arguments the format yields
                            // {'dest_view':8847361,'show_id':'0','show_channel':'0'}, using
                            // single-quoted keys.
                            String dataString = String.format("{'dest_view':%d,'show_id':'%s','show_channel':'%s'}", 8847361, "0", "0");
                            ThirdPartyAppHelper.jumpToPim(this, "com.tencent.gallerymanager", dataString,null);
                            }

                        }
                    } else {
                        Uri uri = Uri.parse(apkUrl);
                        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                        startActivity(intent);
                    }
                } catch(Exception e) {
                    // Any failure from the helpers, or from startActivity when no activity can
                    // handle the view intent, is logged and swallowed so the click cannot crash
                    // the screen.
                    Log.w("SecretActivity", "download click failed", e);
                }

                break;

            default:
                break;
        }
    }
}
