package com.tencent.ep.commonAD.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;
import com.qq.e.tg.nativ.NativeUnifiedADData;

/**
 * Call-to-action button of an ad view. It shows the text set with setCta; without one it falls
 * back to the ad's own CTA text.
 */
public class ADBtn extends TextView {

  private String cta;

  private NativeUnifiedADData adData;

  public ADBtn(Context context) {
    super(context);
  }

  public ADBtn(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ADBtn(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public void setCta(String cta) {
    this.cta = cta;
    updateState();
  }

  public void setNativeUnifiedADData(NativeUnifiedADData adData) {
    this.adData = adData;
    updateState();
  }

  /**
   * Shows the CTA text: the one set with setCta, else the ad's own, else leaves the text as is.
   */
  public void updateState() {
    String text = cta;
    if (TextUtils.isEmpty(text) && adData != null) {
      text = adData.getCTAText();
    }
    if (!TextUtils.isEmpty(text)) {
      setText(text);
    }
  }

  /** Same as updateState; the video and image styles call it under this name. */
  public void refreshStatus() {
    updateState();
  }
}
