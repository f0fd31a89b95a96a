/*
 * Shows one web page in a full-screen activity. onCreate reads the URL from the launching intent
 * and builds a layout: an optional status-bar spacer, a title bar, and a WebView with a thin
 * progress bar on top. It then configures the WebView, but the page itself is only loaded on the
 * first onResume. Load progress from the chrome client drives the progress bar, and non-network
 * links and downloads are handed to other apps through VIEW intents. Each lifecycle step is
 * broadcast inside the app's own package, and the pause broadcast also carries how far the page
 * was scrolled.
 */
package com.tencent.ep.feeds.feed.transfer.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.tencent.gallerymanager.R;

import epfds.BundleUtil;
import epfds.DisplayUtil;
import epfds.FeedReport;
import epfds.FeedsContext;

public class FeedsWebViewActivity extends Activity {

	private WebView webView;
	private ProgressBar progressBar;
	/**
	 * Set once a non-network link is handed to another app and never cleared, so from then on the
	 * back key closes the activity instead of walking WebView history.
	 */
	private boolean externalLaunched = false;
	/**
	 * Makes onResume load the URL only on the first resume, so later resumes keep whatever page
	 * the user navigated to.
	 */
	private boolean pageLoadScheduled = false;
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// With the extra missing or empty, the activity finishes before any view is built, so
		// webView stays null and no create broadcast is sent.
		url = BundleUtil.getString(getIntent().getExtras(), "feed_extra_url", "");
		if (TextUtils.isEmpty(url)) {
			finish();
			return;
		}
		Log.i("FeedsWebViewActivity", "onCreate, url:" + url);

		// Must run before the client setup below, because buildContentView is what creates
		// webView.
		setContentView(buildContentView());

		webView.setWebViewClient(new ActivityWebViewClient());
		webView.setWebChromeClient(new ActivityChromeClient());
		webView.setDownloadListener(new DownloadStarter());

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

		// Geolocation data for the page is kept in the app-private "database" directory, which
		// getDir creates if it does not exist.
		String databasePath = this.getDir("database", Context.MODE_PRIVATE).getPath();
		webSettings.setGeolocationEnabled(true);
		webSettings.setGeolocationDatabasePath(databasePath);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}

		// From API 21, third-party cookies are off by default for a WebView, so they are turned on
		// explicitly here.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptThirdPartyCookies(webView, true);
		}

		// Lifecycle event codes sent by this activity: 1 create, 2 resume, 3 pause, 4 stop, 5
		// destroy.
		broadcastLifecycleEvent(1);
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (!pageLoadScheduled) {
			pageLoadScheduled = true;
			// The load is posted 50 ms later on the main looper rather than run inline, so it
			// happens after onResume has returned.
			Handler handler = new Handler(Looper.myLooper());
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					webView.loadUrl(url);
				}
			}, 50);
		}
		broadcastLifecycleEvent(2);
	}

	@Override
	protected void onPause() {
		super.onPause();
		broadcastLifecycleEvent(3);
	}

	@Override
	protected void onStop() {
		super.onStop();
		broadcastLifecycleEvent(4);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		broadcastLifecycleEvent(5);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled in this order: after an external launch, close the activity; otherwise
		// go back in WebView history; with no history left, default handling finishes the
		// activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (externalLaunched) {
				finish();
				return true;
			}

			if (webView != null && webView.canGoBack()) {
				webView.goBack();
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	private View buildContentView() {
		LinearLayout content = new LinearLayout(this);
		content.setOrientation(LinearLayout.VERTICAL);

		// On KitKat and later the status bar is made translucent so content draws under it. A view
		// of exactly status-bar height, tinted with feed_status_bar_color, fills that space so the
		// title bar is not covered.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

			View statusBar = new View(this);
			statusBar.setBackgroundColor(
					FeedsContext.getInstance().getResourceContext().getResources().getColor(R.color.feed_status_bar_color));

			LinearLayout.LayoutParams statusBarLayout =
					new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							DisplayUtil.getStatusBarHeight(this));

			content.addView(statusBar, statusBarLayout);
		}

		// Captured by the title listener, so a share uses the same extras the activity was
		// launched with.
		final Bundle bundle = getIntent().getExtras();

		WebTitleBar websiteView = new WebTitleBar(this);
		// The share button is shown only when a share handler is registered and the item type
		// extra is 1.
		websiteView.setShareVisible(FeedsContext.getInstance().getShareHandler() != null
				&& bundle.getInt("feed_extra_item_type") == 1);
		websiteView.setOnTitleEventListener(new WebTitleBar.OnTitleEventListener() {
			@Override
			public void onBack() {
				finish();
			}

			@Override
			public void onShare() {
				int pid = BundleUtil.getInt(bundle, "feed_extra_feeds_pid", -1);
				String url = BundleUtil.getString(bundle, "feed_extra_url", "");
				String title = BundleUtil.getString(bundle, "feed_extra_title", "");
				String desc = BundleUtil.getString(bundle, "feed_extra_dec", "");
				String image = BundleUtil.getString(bundle, "feed_extra_image_url", "");

				FeedsContext.getInstance().getShareHandler().share(FeedsWebViewActivity.this, title, desc, url, image);

				FeedReport.get(pid).reportShareClick();
			}
		});

		LinearLayout.LayoutParams websiteViewParams =
				new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						DisplayUtil.dip2px(this, 55));
		content.addView(websiteView, websiteViewParams);

		// The progress bar is added after the WebView with no positioning rules, so it sits over
		// the WebView's top edge and is drawn above it.
		RelativeLayout bodyContent = new RelativeLayout(this);
		progressBar = createProgressBar(this);

		webView = new WebView(this);
		bodyContent.addView(webView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		bodyContent.addView(progressBar, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				DisplayUtil.dip2px(this, 3)));

		LinearLayout.LayoutParams bodyParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		content.addView(bodyContent, bodyParams);

		return content;
	}

	/**
	 * ClipDrawable reveals its colour in proportion to the level ProgressBar gives it, anchored
	 * left. With max 100 and progress 40, the left 40% is filled over a transparent track. The
	 * layer ids let ProgressBar find the track and fill layers.
	 */
	private ProgressBar createProgressBar(Context context) {
		Drawable background = new ColorDrawable(Color.TRANSPARENT);
		Drawable progress = new ClipDrawable(
				new ColorDrawable(FeedsContext.getInstance().getResourceContext().getResources().getColor(
						R.color.feed_progress_color)),
				Gravity.LEFT,
				ClipDrawable.HORIZONTAL);

		Drawable[] layers = new Drawable[]{background, progress};
		LayerDrawable progressDrawable = new LayerDrawable(layers);
		progressDrawable.setId(0, android.R.id.background);
		progressDrawable.setId(1, android.R.id.progress);

		ProgressBar progressBar = new ProgressBar(context,
				null,
				android.R.attr.progressBarStyleHorizontal);
		progressBar.setMax(100);
		progressBar.setProgressDrawable(progressDrawable);

		return progressBar;
	}

	private void updateProgress(int percent) {
		// Reaching 100 hides the bar. Any other value shows it again, so a new navigation starting
		// at, say, 10 makes it reappear at 10% width.
		if (percent == 100) {
			progressBar.setVisibility(View.GONE);
		} else {
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setProgress(percent);
		}
	}

	private void broadcastLifecycleEvent(int event) {
		try {
			String url = this.url;
			Intent intent = new Intent("qqpimsecure.action.webview_lifecycle_event");
			// Limiting the broadcast to this package keeps other apps from receiving it.
			intent.setPackage(getPackageName());
			intent.putExtra("feed_extra_web_view_lifecycle_event", event);
			intent.putExtra("feed_extra_url", url);

			// The pause event also reports scroll position as a percentage of the scrollable
			// range, which is content height times scale minus view height. Example: content 2000,
			// scale 1.5 and view 1000 give a range of 2000, so scrollY 500 reports 25. A page that
			// fits the view reports 0.
			if (event == 3) {
				// get progress
				if (webView != null && webView.getContentHeight() > 0) {
					int progress = 0;
					float total = webView.getContentHeight() * webView.getScale() - webView.getHeight();
					int scY = webView.getScrollY();
					if (total > 0) {
						progress = (int) (scY * 100 / total);
					}
					progress = Math.min(progress, 100);
					intent.putExtra("feed_extra_progress", progress);
					Log.i("FeedsWebViewActivity", "broadcastWebViewLifeCycleEvent: read progress:" +
							progress + " scY = " + webView.getScrollY() + " contentH = " + webView.getContentHeight()
							+ " viewH = " + webView.getHeight() + " scale = " + webView.getScale());
				}
			}

			// Any failure while building or sending the broadcast is swallowed, so lifecycle
			// callbacks never throw from here.
			sendBroadcast(intent);
		} catch (Throwable e) {
		}
	}

	/**
	 * Downloads are not handled inside the WebView. The URL is offered to any browsable VIEW
	 * handler, and if none exists the resulting exception is caught and printed.
	 */
	private class DownloadStarter implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent,
									String contentDisposition, String mimetype,
									long contentLength) {
			try {
				Intent intent = new Intent("android.intent.action.VIEW");
				Uri uri = Uri.parse(url);
				intent.addCategory("android.intent.category.BROWSABLE");
				intent.setData(uri);
				FeedsWebViewActivity.this.startActivity(intent);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

	}

	private class ActivityWebViewClient extends android.webkit.WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView webView, String url) {
			// isNetworkUrl accepts http and https. Returning false lets the WebView load those
			// pages itself.
			if (URLUtil.isNetworkUrl(url)) {
				return false;
			}
			try {
				// Set before the launch attempt, so even a failed launch makes back close the
				// activity. Returning true below stops the WebView from trying to load the scheme.
				externalLaunched = true;

				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				// With component and selector cleared, the intent resolves only by action,
				// category and data.
				intent.setComponent(null);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
					intent.setSelector(null);
				}
				// NEW_TASK opens the target app in its own task, not on top of this activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				FeedsWebViewActivity.this.startActivity(intent);
			} catch (Exception e) {
			}

			return true;
		}

		@Override
		public void onPageStarted(WebView webView, String url,
								  Bitmap bitmap) {
			super.onPageStarted(webView, url, bitmap);
		}

		@Override
		public void onPageFinished(WebView webview, String url) {
			try {
				super.onPageFinished(webview, url);

			} catch (Exception e) {
			}
		}

		@Override
		public void onReceivedSslError(WebView webview,
									   SslErrorHandler handler, SslError error) {
			super.onReceivedSslError(webview, handler, error);
		}

		@Override
		public void onReceivedError(WebView webview, int errorCode,
									String description, String failingUrl) {
			super.onReceivedError(webview, errorCode, description, failingUrl);
		}

		@Override
		public void doUpdateVisitedHistory(WebView webview, String s, boolean b) {
			super.doUpdateVisitedHistory(webview, s, b);
		}
	}

	/**
	 * The chrome client's only job is forwarding load progress to updateProgress.
	 */
	private class ActivityChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			updateProgress(newProgress);
		}
	}

}
