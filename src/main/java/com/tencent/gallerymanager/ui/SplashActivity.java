/*
 * Launch screen that starts cloud config and managers, then either shows a splash image or
 * forwards at once to the user guide or to FrameActivity. Two stored timestamps gate the splash:
 * the first-shown time limits it to a configured number of days, and the last-shown time enforces
 * a minimum gap in hours. When forwarding to FrameActivity, an "extra_from" flag is carried over.
 * It comes either from parameter "p" of a VIEW intent's URI, decoded twice and parsed as JSON, or
 * from a JSON "data" extra.
 */
package com.tencent.gallerymanager.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.config.LaunchHelper;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.stat.channel.apk.extra.ExtraInfoReader;
import com.tencent.gallerymanager.business.manager.CloudImageManager;
import com.tencent.gallerymanager.business.manager.AppDataManager;
import com.tencent.gallerymanager.cloudconfig.cloudcmd.business.splash.CloudConfigSettings;
import com.tencent.gallerymanager.service.CloudConfigService;
import com.tencent.gallerymanager.ui.base.BaseActivity;
import com.tencent.gallerymanager.ui.main.FrameActivity;
import com.tencent.wscl.common.util.DataCodec;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import pelmelix.common.utils.encoding.StringCodec;

/**
 * 闪屏页
 */

public class SplashActivity extends BaseActivity {
    ImageView galleryImageView;
    private ImageView sparateImageView;
    private ImageView marketImageView;
    /**
     * Drawable resource for the market image; 0 means none. Only values above 0 lead to
     * showSplashView from onCreate.
     */
    private int splashDrawableRes = 0;

    /**
     * The no-title feature is requested before any content is set, which Android requires. The
     * early return after showSplashView skips startNextActivity, leaving forwarding to the splash
     * path.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        initCloudConfig();
        initManagers();
        ReportFacade.report(80079);
        if (shouldShowSplashAd()) {
            ExtraInfoReader extraInfoReader = new ExtraInfoReader();
            String adId = extraInfoReader.readExtra();
            if (!TextUtils.isEmpty(adId)) {
                splashDrawableRes = parseSplashResource(adId);
                if (splashDrawableRes > 0) {
                    showSplashView();
                    ReportFacade.report(80935, adId);
                    return;
                }
            }
        }
        startNextActivity();
    }

    // No splash resource is mapped for any id, so this always yields 0
    private int parseSplashResource(String adId) {
        if (!TextUtils.isEmpty(adId)) {
        }
        return 0;
    }

    //检测是否该显示广告页的图片
    private boolean shouldShowSplashAd() {
        // A zero first-shown time passes the first gate. Otherwise now must lie strictly inside
        // that many days after it; 24L keeps the product a long, so 30 days = 2,592,000,000 ms
        // does not overflow an int.
        boolean shouldShow = true;
        long now = System.currentTimeMillis();
        long fTime = PrefStore.getInstance().getLong("S_F_S_F_T", 0L);
        if (fTime != 0) {
            int days = CloudConfigSettings.getSplashShowDays();
            if (now > fTime && now < fTime + days * 24L * 3600 * 1000) {
                shouldShow = true;
            } else {
                shouldShow = false;
            }
        }
        if (shouldShow) {
            // A zero last-shown time passes for any current time. Otherwise, with a 24-hour
            // interval and last shown at L, the splash is allowed only after L + 86,400,000 ms.
            long lTime = PrefStore.getInstance().getLong("S_F_S_L_T", 0L);
            if (now > lTime + CloudConfigSettings.getSplashIntervalHours() * 3600L * 1000) {
                shouldShow = true;
            } else {
                shouldShow = false;
            }
        }
        return shouldShow;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    //显示
    protected void showSplashView() {
        // Without a resource, the gallery image is centred and the other two images are hidden.
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE;
        getWindow().setAttributes(attrs);
        setContentView(R.layout.activity_splash);
        sparateImageView = (ImageView) findViewById(R.id.iv_sparate);
        galleryImageView = (ImageView) findViewById(R.id.iv_gallery);
        marketImageView = (ImageView) findViewById(R.id.iv_market);

        if (splashDrawableRes > 0) {
            marketImageView.setImageDrawable(getResources().getDrawable(splashDrawableRes));
        } else {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            galleryImageView.setLayoutParams(params);
            sparateImageView.setVisibility(View.GONE);
            marketImageView.setVisibility(View.GONE);
        }

        long now = System.currentTimeMillis();
        long fTime = PrefStore.getInstance().getLong("S_F_S_F_T", 0L);
        // The first-shown time is written once; the last-shown time is updated on every display,
        // feeding both gates in shouldShowSplashAd.
        if (fTime == 0) {
            PrefStore.getInstance().putLong("S_F_S_F_T", now);
        }
        PrefStore.getInstance().putLong("S_F_S_L_T", now);
        galleryImageView.getViewTreeObserver().addOnPreDrawListener(new SplashPreDrawListener(this));
    }

    /**
     * The guide and FrameActivity paths both clear the top of the task, and this activity
     * finishes.
     */
    final void startNextActivity() {
        if (LaunchHelper.shouldShowGuide()) {
            Intent guideIntent = new Intent(SplashActivity.this, UserGuideActivity.class);
            guideIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(guideIntent);
            finish();
        } else {
            startFrameActivity();
        }
    }

    private void initCloudConfig() {
        CloudConfigService.start();
    }

    private void initManagers() {
        CloudImageManager.getInstance().initialize();
        AppDataManager.getInstance().initialize();
    }

    /**
     * Any failure while reading the launching intent is caught, so FrameActivity still starts,
     * just without the flag.
     */
    private void startFrameActivity() {
        Intent intent = new Intent(this, FrameActivity.class);
        Intent i = getIntent();
        if (i != null) {
            try {
                String action = i.getAction();
                if (!TextUtils.isEmpty(action) && Intent.ACTION_VIEW.equals(action)) {
                    applyUriParams(intent, i.getData());
                } else {
                    String data = i.getStringExtra("data");
                    putExtraFromFlag(intent, data);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Only URIs whose host is "activity" are read. The "p" value is decoded in two steps, read as
     * UTF-8 and parsed as JSON; the extra is set only when a "flag" key is present.
     */
    private void applyUriParams(Intent intent, Uri uri) {
        if (uri != null) {
            String host = uri.getHost();
            if (!TextUtils.isEmpty(host) && host.equals("activity")) {
                Map<String, String> paramsMap = parseUriQuery(uri);
                try {
                    String str = paramsMap.get("p");
                    if (!TextUtils.isEmpty(str)) {
                        byte[] data = DataCodec.decode(StringCodec.decode(str));
                        String s = null;
                        try {
                            s = new String(data, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        if (!TextUtils.isEmpty(s)) {
                            try {
                                JSONObject j = new JSONObject(s);
                                String flag = j.getString("flag");
                                intent.putExtra("extra_from", flag);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Returns an empty map when the URI has no query.
     */
    private static Map<String, String> parseUriQuery(Uri uri) {
        Map<String, String> ret = new HashMap<String, String>();
        String query = uri.getQuery();
        if (!TextUtils.isEmpty(query)) {
            ret = parseQueryString(query);

        }
        return ret;
    }

    /**
     * After a trailing "&" is dropped, each pair splits at its first "=" by swapping it for "@@".
     * For example, "a=1&b&c=x=y&" becomes {a=1, b="", c="x=y"}. Pairs that split into more than
     * two pieces are skipped, and values are not URL-decoded.
     */
    public static Map<String, String> parseQueryString(String qs) {
        Map<String, String> ret = new HashMap<String, String>();
        if (!TextUtils.isEmpty(qs)) {
            try {
                qs = qs.trim();
                if (qs.endsWith("&")) {
                    qs = qs.substring(0, qs.length() - 1);
                }
                String[] kvs = qs.split("&");
                for (int i = 0; i < kvs.length; i++) {
                    String prism = "@@";
                    kvs[i] = kvs[i].replaceFirst("=", prism);
                    String[] kv = kvs[i].split(prism);
                    if (kv != null) {
                        if (kv.length == 2) {
                            ret.put(kv[0], kv[1]);
                        } else if (kv.length == 1) {
                            ret.put(kv[0], "");
                        }

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    private void putExtraFromFlag(Intent intent, String data) {
        // The plain marker "source_notification_clicked" is not JSON and is skipped; other data
        // must be JSON with a "flag" key.
        if (!TextUtils.isEmpty(data) && !"source_notification_clicked".equals(data)) {
            JSONObject j = null;
            try {
                j = new JSONObject(data);
                String flag = j.getString("flag");
                intent.putExtra("extra_from", flag);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
