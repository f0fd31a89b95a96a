/*
 * Screen that, when its download image is tapped, fetches an app package from a URL read from
 * cloud config and passes it to the app downloader. The work runs on a pool thread. It fills a
 * DownloadAppInfo with defaults, then sends a GET to that URL to read the size and the
 * Content-Disposition name. It then switches to the UI thread to start the download, report and
 * close the screen. A failed request still reaches the download, using the defaults.
 */
package com.tencent.gallerymanager.ui.main.privacy;

import android.os.Bundle;
import android.view.View;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.CloudConfigReader;
import com.tencent.gallerymanager.service.downloadapp.DownloadAppUtils;
import com.tencent.gallerymanager.service.downloadapp.model.CardAdInfo;
import com.tencent.gallerymanager.service.downloadapp.model.DownloadAppInfo;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import okhttp3.Response;
import common.foundation.network.http.HttpClient;
import common.foundation.network.http.request.HttpRequestBuilder;
import common.foundation.network.http.request.OkHttpRequestBuilder;

public class DownloadGuanjiaActivity extends BaseFragmentTintBarActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_guanjia);
        findViewById(R.id.main_title_back_btn).setOnClickListener(this);
        findViewById(R.id.iv_download).setOnClickListener(this);
    }


    /**
     * Keeps only the text after the last '/' or '\'. If neither is present, the max of the two
     * lastIndexOf calls is -1, so the whole name is kept. An empty, "." or ".." result is replaced
     * by a timestamped liteclean name, so a value like a/.. never becomes the file name.
     */
    private static String toFileName(String name) {
        String base = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
        if (base.isEmpty() || ".".equals(base) || "..".equals(base)) {
            return "liteclean" + System.currentTimeMillis() + ".apk";
        }
        return base;
    }

    private boolean startDownload() {
        // The GET below uses a blocking execute, so all of it runs on a pool thread; this method
        // returns before any of it finishes.
        ThreadPoolManager.getInstance().submitLegacyCommon(new Runnable() {
            @Override
            public void run() {
                String uuid = CloudConfigReader.getSplashDeeplinkUrl();
                // Defaults are set before the request so that, if it throws, the catch falls
                // through with a complete info and the download still starts.
                DownloadAppInfo info = new DownloadAppInfo();
                info.fileName = "liteclean" + System.currentTimeMillis() + ".apk";
                // 5 * 1024 * 1024 = 5,242,880 bytes, kept as the size when the server gives none.
                info.fileSize = 5 * 1024 * 1024;
                info.packageName = "android.lite.clean";
                info.appName = DownloadGuanjiaActivity.this.getString(R.string.shou_ji_guan_jia);
                info.sourceUrl = uuid;
                info.downloadUrl = uuid;
                info.originalUrl = uuid;
                info.cardAdInfo = new CardAdInfo(0, 0, 0);
                Response r = null;
                try {
                    HttpRequestBuilder requestBuilder = HttpClient.get();
                    requestBuilder.url(uuid);
                    r = ((OkHttpRequestBuilder) requestBuilder).build().execute();
                    String[] split;
                    long length = 5 * 1024 * 1024;
                    if (r.isSuccessful()) {
                        // OkHttp reports -1 when the length is unknown, and that value is stored
                        // as fileSize unchanged.
                        length = r.body().contentLength();
                        String fileName = r.header("Content-Disposition");
                        if (fileName != null) {
                            // The filename parameter, without quotes, is used as the name. For
                            // example, "attachment; filename=\"x.apk\"" gives "x.apk". Without
                            // it, the last piece after '=' is used.
                            split = fileName.split("=");
                            for (String part : fileName.split(";")) {
                                int eq = part.indexOf('=');
                                if (eq > 0 && "filename".equalsIgnoreCase(part.substring(0, eq).trim())) {
                                    split = new String[]{part.substring(eq + 1).trim().replace("\"", "")};
                                    break;
                                }
                            }
                        } else {
                            split = new String[1];
                            split[0] = "liteclean" + System.currentTimeMillis() + ".apk";
                        }
                    } else {
                        split = new String[1];
                        split[0] = "liteclean" + System.currentTimeMillis() + ".apk";
                    }


                    // Example: for the header attachment; filename="../a/b.apk" the loop leaves
                    // split as {../a/b.apk}, and toFileName reduces it to b.apk.
                    info.fileName = toFileName(split[split.length - 1]);
                    info.fileSize = length;
                    info.packageName = "android.lite.clean";
                    info.appName = DownloadGuanjiaActivity.this.getString(R.string.shou_ji_guan_jia);
                    info.sourceUrl = uuid;
                    info.downloadUrl = uuid;
                    info.originalUrl = uuid;
                    info.cardAdInfo = new CardAdInfo(0, 0, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        // Runs on success and on failure, releasing the connection even though the
                        // body is never read.
                        if (r != null && r.body() != null) {
                            r.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Whether or not the request succeeded, the download, the report and finish() run
                // on the UI thread once info is final.
                DownloadGuanjiaActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DownloadAppUtils.startResume(info);
                        ReportFacade.addItem(80910);
                        DownloadGuanjiaActivity.this.finish();
                    }
                });
            }
        });
        return false;
    }




    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_title_back_btn:
                finish();
                break;
            case R.id.iv_download:
                startDownload();
                break;
        }
    }
}
