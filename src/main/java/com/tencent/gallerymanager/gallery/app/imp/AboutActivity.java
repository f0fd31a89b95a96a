/*
 * Shows a full-screen about screen with no title bar, filled with the app's version, build number
 * and HTML-formatted description. onCreate sets the window features and inflates the layout.
 * initViews then finds the views, and initContent fills them from the BuildInfo singleton. The
 * bar's back button and the hardware Back key both close the screen through closeActivity.
 */
package com.tencent.gallerymanager.gallery.app.imp;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.service.BuildInfo;
import com.tencent.qqpimsecure.uilib.components.QTextView;

public class AboutActivity extends Activity {

  private ImageButton backButton;

  private QTextView titleView;

  private QTextView contentView;

  private QTextView versionView;

  private QTextView buildView;

  private BuildInfo appInfo;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Window features must be requested before setContentView, because Android throws if they are
    // requested after the content is set.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.about);
    // initViews must run first, since initContent writes into the view fields it assigns;
    // reversed, those fields would still be null.
    initViews();
    initContent();

  }

  private void initViews() {
    RelativeLayout barLayout = (RelativeLayout) findViewById(R.id.inAboutBar);
    // The back button and title are looked up inside the bar layout rather than the whole content
    // view.
    backButton = (ImageButton) barLayout.findViewById(R.id.ibBarBack);
    titleView = (QTextView) barLayout.findViewById(R.id.qtvBarTitle);
    contentView = (QTextView) findViewById(R.id.qtvAboutContent);
    versionView = (QTextView) findViewById(R.id.qtvAboutVersion);
    buildView = (QTextView) findViewById(R.id.qtvAboutBuild);
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        closeActivity();
      }
    });
  }

  private void initContent() {
    appInfo = BuildInfo.getInstance();

    titleView.setText(R.string.setting_about);
    // The version and build strings are format templates whose placeholder receives the value read
    // from BuildInfo.
    String version = String.format(getResources().getString(R.string.setting_about_version),
        appInfo.getVersionName());
    String build =
        String.format(getResources().getString(R.string.setting_about_build), appInfo.getBuildNumber());
    versionView.setText(version);
    buildView.setText(build);

    // The first argument is six &nbsp; entities and the second a <br> followed by six more,
    // because Html.fromHtml collapses plain spaces.
    Spanned contentSpanned = Html.fromHtml(
        String.format(getString(R.string.setting_about_content_text), "&nbsp;&nbsp;&nbsp;&nbsp;" +
            "&nbsp;&nbsp;", "<br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"));
    contentView.setText(contentSpanned);
    // Without LinkMovementMethod, links in the HTML text would be drawn but would not respond to
    // taps.
    contentView.setMovementMethod(LinkMovementMethod.getInstance());
  }


  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean processed = false;
    // Back is consumed here and returns true, so the default handling is skipped; every other key
    // falls through to the superclass.
    switch (keyCode) {
      case KeyEvent.KEYCODE_BACK:
        closeActivity();
        processed = true;
        break;
      default:
        break;
    }

    if (processed) {
      return true;
    } else {
      return super.onKeyDown(keyCode, event);
    }
  }

  private void closeActivity() {
    finish();
  }
}
