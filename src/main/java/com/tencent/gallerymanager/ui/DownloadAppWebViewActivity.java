/*
 * Web page screen that also carries one app's download details and passes downloads started from
 * the page to an AppDownloadListener. start packs the title, URL and DownloadAppInfo fields into
 * intent extras. onCreate reads the download extras back into downloadInfo, and initWebView
 * attaches the listener to the inherited webView.
 */
package com.tencent.gallerymanager.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.DownloadListener;

import com.tencent.gallerymanager.service.downloadapp.model.CardAdInfo;
import com.tencent.gallerymanager.service.downloadapp.model.DownloadAppInfo;

public class DownloadAppWebViewActivity extends SecureWebViewActivity {
    static final String TAG = DownloadAppWebViewActivity.class.getSimpleName();

    DownloadAppInfo downloadInfo;
    /**
     * Created at construction, so it already exists whenever initWebView runs, even if that
     * happens inside super.onCreate before downloadInfo is filled.
     */
    private DownloadListener downloadListener2 = new AppDownloadListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra keys must match those written in start; missing extras give null strings, a
        // file size of 0 and an ad type and id of -1.
        downloadInfo = new DownloadAppInfo();
        downloadInfo.name = getIntent().getStringExtra("extra_download_app_name");
        downloadInfo.fileName = getIntent().getStringExtra("extra_download_app_file_name");
        downloadInfo.fileSize = getIntent().getLongExtra("extra_download_app_file_size", 0);
        downloadInfo.url = getIntent().getStringExtra("extra_download_app_url");
        downloadInfo.retryUrl = getIntent().getStringExtra("extra_download_app_retry_url");
        final int ad_type = getIntent().getIntExtra("extra_download_app_card_ad_type", -1);
        final int ad_id = getIntent().getIntExtra("extra_download_app_card_ad_id", -1);
        final CardAdInfo cardInfo = new CardAdInfo(
                1,
                ad_type,
                ad_id);
        downloadInfo.cardAdInfo = cardInfo;
    }


    @Override
    protected void initWebView() {
        super.initWebView();
        // webView is inherited; when it is null no download listener is attached.
        if (webView != null) {
            webView.setDownloadListener(downloadListener2);
        }
    }

    /**
     * info.cardAdInfo must be non-null, since its type and id are read. A failure to start the
     * activity is only logged, so the caller gets no signal.
     */
    public static void start(Context context, String title, String url, DownloadAppInfo info) {
        Intent intent = new Intent(context, DownloadAppWebViewActivity.class);
        // The extra_webview_ keys are not read in this class; the extra_download_app_ keys are the
        // ones onCreate reads back.
        intent.putExtra("extra_webview_type", 0);
        intent.putExtra("extra_webview_title_text", title);
        intent.putExtra("extra_webview_url", url);
        intent.putExtra("extra_download_app_name", info.name);
        intent.putExtra("extra_download_app_file_name", info.fileName);
        intent.putExtra("extra_download_app_file_size", info.fileSize);
        intent.putExtra("extra_download_app_url", info.url);
        intent.putExtra("extra_download_app_retry_url", info.retryUrl);
        intent.putExtra("extra_download_app_card_ad_type", info.cardAdInfo.type);
        intent.putExtra("extra_download_app_card_ad_id", info.cardAdInfo.adId);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
