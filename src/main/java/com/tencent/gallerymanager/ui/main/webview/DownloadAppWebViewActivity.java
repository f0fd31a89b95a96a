/*
 * Web page screen that catches APK downloads and hands them to the app's own downloader. launch
 * packs a DownloadAppInfo into intent extras, and onCreate rebuilds it from them. When the page
 * starts a download, the listener installed in setupWebView uses that object as a fallback for
 * name, size, retry URL and card ad data. A URL with an .apk file name starts a new app download;
 * any other URL, or a failure while parsing, is passed to an external viewer.
 */
package com.tencent.gallerymanager.ui.main.webview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.DownloadListener;

import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.report.log.ReportKeys;
import com.tencent.gallerymanager.service.downloadapp.DownloadAppUtils;
import com.tencent.gallerymanager.service.downloadapp.model.CardAdInfo;
import com.tencent.gallerymanager.service.downloadapp.model.DownloadAppInfo;

public class DownloadAppWebViewActivity extends SecureWebViewActivity {

    private static final String TAG3 = DownloadAppWebViewActivity.class.getSimpleName();

    private DownloadAppInfo downloadAppInfo;

    /**
     * obj and its cardAdInfo must be non-null, because their fields are read before the try block;
     * only a failure to start the activity is caught.
     */
    public static void launch(Context context, String title, String zoneLink, DownloadAppInfo obj) {
        Intent _intent = new Intent(context, DownloadAppWebViewActivity.class);
        _intent.putExtra("extra_webview_type", 0);
        _intent.putExtra("extra_webview_title_text", title);
        _intent.putExtra("extra_webview_url", zoneLink);

        _intent.putExtra("extra_download_app_name", obj.appName);
        _intent.putExtra("extra_download_app_file_name", obj.fileName);
        _intent.putExtra("extra_download_app_file_size", obj.fileSize);
        _intent.putExtra("extra_download_app_url", obj.url);
        _intent.putExtra("extra_download_app_retry_url", obj.retryUrl);
        _intent.putExtra("extra_download_app_card_ad_type", obj.cardAdInfo.type);
        _intent.putExtra("extra_download_app_card_ad_id", obj.cardAdInfo.adId);
        try {
            context.startActivity(_intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private DownloadListener downloadListener2 = new DownloadListener() {
        @Override
        public void onDownloadStart(final String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            try {
                // The download URL and the page's current URL are recorded before parsing.
                DownloadAppWebViewActivity.this.downloadUrl = url;
                if (webView != null) {
                    String loadedUrl = webView.getUrl();
                    DownloadAppWebViewActivity.this.setCurrentUrl(loadedUrl);
                    String tip = "onDownloadStart, reset mCurUrl: " + DownloadAppWebViewActivity.this.currentUrl;
                }
                if (!TextUtils.isEmpty(url)) {
                    // Searches run on a lowercase copy so that .APK also matches, but substrings
                    // are cut from the original url to keep its case. For .../files/MyApp.APK?x=1
                    // the file name is MyApp.APK.
                    String fileUrl = url.toLowerCase();
                    int endPos = fileUrl.indexOf(".apk");
                    if (endPos > 0) {
                        int startPos = fileUrl.substring(0, endPos).lastIndexOf("/");
                        String fileName = null;
                        // 取最后一个 / 之后到 .apk 结尾的部分作为文件名
                        if (startPos > 0 && startPos < endPos) {
                            fileName = url.substring(startPos + 1, endPos + 4);
                        }
                        if (!TextUtils.isEmpty(fileName)) {
                            String appName = null;
                            // 样例：应用名在 &gappname= 之后，分隔符为 &
                            int appNameStart = fileUrl.indexOf("&gappname=");
                            // The name runs from just after the 10-character &gappname= marker to
                            // the next &, or to the end of the URL. For &gappname=Foo&y=1 it is
                            // Foo.
                            if (appNameStart > 0) {
                                int appNameEnd = fileUrl.indexOf("&", appNameStart + 10);
                                if (appNameEnd > appNameStart) {
                                    appName = url.substring(appNameStart + 10, appNameEnd);
                                } else {
                                    appName = url.substring(appNameStart + 10);
                                }
                            }
                            // Fallback order for the app name: the URL parameter, then the name
                            // passed to launch, then the file name.
                            if (appName == null) {
                                appName = DownloadAppWebViewActivity.this.downloadAppInfo.appName;
                            }
                            if (appName == null) {
                                appName = fileName;
                            }

                            DownloadAppInfo downloadAppInfo = new DownloadAppInfo();
                            downloadAppInfo.appName = appName;
                            // A contentLength of 0 or less means unknown, so the size from the
                            // launch extras is used instead.
                            if (contentLength > 0) {
                                downloadAppInfo.fileSize = contentLength;
                            } else {
                                downloadAppInfo.fileSize = DownloadAppWebViewActivity.this.downloadAppInfo.fileSize;
                            }
                            downloadAppInfo.fileName = fileName;
                            downloadAppInfo.url = url;
                            downloadAppInfo.downloadUrl = url;
                            downloadAppInfo.retryUrl = DownloadAppWebViewActivity.this.downloadAppInfo.retryUrl;
                            // The retry URL and card ad data are not in the URL, so they always
                            // come from the launch extras.
                            downloadAppInfo.cardAdInfo = DownloadAppWebViewActivity.this.downloadAppInfo.cardAdInfo;

                            ReportFacade.addItem(80299);
                            // The report key combines the card ad type and id that came from
                            // launch.
                            ReportFacade.addParamValues(80233,
                                    ReportKeys.buildIdsKey(downloadAppInfo.cardAdInfo.type, downloadAppInfo.cardAdInfo.adId, 14));
                            DownloadAppUtils.startNew(downloadAppInfo);
                            // Returning here skips the external-viewer fallback. Only a URL
                            // without a usable .apk name, or an exception above, reaches it.
                            return;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            openDownloadUrl(url, userAgent, contentDisposition, mimetype, contentLength);
        }

        // Lets another app handle the URL through ACTION_VIEW, started as a new task from the
        // application context. A missing handler is caught and printed.
        public void openDownloadUrl(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            try {
                String tip = "onDownloadStart: " + url + " " + Thread.currentThread();

                DownloadAppWebViewActivity.this.downloadUrl = url;
                if (webView != null) {
                    String loadedUrl = webView.getUrl();
                    DownloadAppWebViewActivity.this.setCurrentUrl(loadedUrl);
                    tip = "onDownloadStart, reset mCurUrl: " + DownloadAppWebViewActivity.this.currentUrl;
                }

                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void setupWebView() {
        // super.setupWebView() runs first so that webView is in place before this activity's
        // download listener is attached.
        super.setupWebView();
        if (this.webView != null) {
            this.webView.setDownloadListener(downloadListener2);
        }
    }

    @Override
    public void onSelectPayService(final String channel, final String prdId) {

    }

    @Override
    public void onCouponClicked(final String prdId) {

    }

    @Override
    public void onPayServiceSuccess(String composeCardId, final String prdId) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created even when there is no intent, so downloadAppInfo is non-null after onCreate.
        downloadAppInfo = new DownloadAppInfo();
        Intent _intentFromPrevious = getIntent();
        if (_intentFromPrevious != null) {
            try {
                downloadAppInfo.appName = _intentFromPrevious.getStringExtra("extra_download_app_name");
                downloadAppInfo.fileName = _intentFromPrevious.getStringExtra("extra_download_app_file_name");
                downloadAppInfo.fileSize = _intentFromPrevious.getLongExtra("extra_download_app_file_size", 0);
                downloadAppInfo.url = _intentFromPrevious.getStringExtra("extra_download_app_url");
                downloadAppInfo.retryUrl = _intentFromPrevious.getStringExtra("extra_download_app_retry_url");

                // Missing card ad extras default to -1. A failure while reading leaves cardAdInfo
                // unset.
                int cardAdType = _intentFromPrevious.getIntExtra("extra_download_app_card_ad_type", -1);
                int cardAdId = _intentFromPrevious.getIntExtra("extra_download_app_card_ad_id", -1);
                CardAdInfo cardAdInfo = new CardAdInfo(1, cardAdType, cardAdId);
                downloadAppInfo.cardAdInfo = cardAdInfo;
            } catch (Throwable th) {
            }
        }
    }
}
