/*
 * Opens "url" from the data either through an ACTION_VIEW intent or in SecureWebViewActivity,
 * chosen by "outer". A report by source is made only for a valid URL.
 */
package com.tencent.gallerymanager.ui.main.timeline.jump;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.URLUtil;

import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.ui.main.webview.SecureWebViewActivity;

import org.json.JSONObject;

public class WebViewJumpHandler extends JumpHandler {

    private Context context;

    public WebViewJumpHandler(Context context) {
        super(JUMP_TYPE_WEB_VIEW);
        this.context = context;
    }

    private void openInBrowser(String url){
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(url);
            intent.setData(uri);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void handle(JSONObject data, int source) {
        // Null data throws at toString, and the catch below absorbs it, so null input does
        // nothing.
        try {
            String logMsg = "WebViewJump =" + data.toString();

            // "outer" set to true selects the in-app SecureWebViewActivity; false or missing sends
            // an ACTION_VIEW intent to another app.
            boolean isWebView = data.optBoolean("outer", false);

            String url = data.optString("url");

            // URLUtil.isValidUrl rejects an empty string, so a missing or invalid URL returns with
            // no jump and no report.
            if (URLUtil.isValidUrl(url)) {

                if(!isWebView){
                    openInBrowser(url);
                }else{
                    String title = data.optString("title");
                    // A missing title or orientation is passed on as an empty string.
                    String orientation = data.optString("orientation");
                    SecureWebViewActivity.startWithOrientation(context, 0, title, url, orientation);
                }

                if (source == 1) {
                    ReportFacade.addItem(84983);
                } else if (source == 2) {
                    ReportFacade.addItem(85098);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
