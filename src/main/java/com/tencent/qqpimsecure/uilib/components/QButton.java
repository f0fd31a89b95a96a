/*
 * Provides a button that draws one centred TextView over a background chosen by a numeric style
 * type, and can show a spinning loading indicator beside the text. Style types split into content
 * and toolbar families by bit 0x10. applyButtonType picks the background and builds a new text
 * view, and setPaddingAndText sets the padding and swaps that view in, with displayedView tracking
 * whichever view is attached. Disabling switches to a disabled look, and re-enabling reapplies the
 * stored type. The text field holds the label and is copied into each newly built text view.
 */
package com.tencent.qqpimsecure.uilib.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qqpimsecure.res.DrawableRes;
import com.tencent.qqpimsecure.uilib.components.model.ButtonModel;
import com.tencent.qqpimsecure.uilib.frame.ResourceHelper;
import com.tencent.qqpimsecure.uilib.util.ButtonResources;
import com.tencent.gallerymanager.util.DensityUtil;

@SuppressWarnings("deprecation")
public class QButton extends RelativeLayout {

    /**
     * Position values for mTypeLocation. While it is 0 the toolbar styles set their own
     * background; any other value leaves the background as it is.
     */
    protected static final int TYPE_LOCATION_LEFT = 1;
    protected static final int TYPE_LOCATION_MIDDLE = 2;
    protected static final int TYPE_LOCATION_RIGHT = 3;

    /**
     * Grey and white share the value 1, so they cannot be told apart. 1, 3, 5 and 6 are content
     * styles with bit 0x10 clear.
     */
    @Deprecated
    public static final int TYPE_CONTENT_BUTTON_GREY = 1;
    public static final int TYPE_CONTENT_BUTTON_WHITE = 1;
    public static final int TYPE_CONTENT_BUTTON_BLUE = 3;
    public static final int TYPE_CONTENT_BUTTON_RED = 5;
    public static final int TYPE_CONTENT_BUTTON_INK = 6;

    /**
     * Grey and white share 17 here too. Every toolbar type has bit 0x10 set (17 is 0x11), which
     * selects the larger padding and the large disabled look.
     */
    @Deprecated
    public static final int TYPE_TOOLBAR_BUTTON_GREY = 17;
    public static final int TYPE_TOOLBAR_BUTTON_WHITE = 17;
    public static final int TYPE_TOOLBAR_BUTTON_BLUE = 19;
    public static final int TYPE_TOOLBAR_BUTTON_RED = 21;

    public static final String ATTRBUTE_TYPE_KEY = "buttontype";

    public static final float H_PADDING_DIP_BUTTON_NOMAL = 6.5f;
    public static final float H_PADDING_DIP_BUTTON_LARGE = 10.5f;

    public static final int W_PADDING_DIP_BUTTON_NOMAL = 14;
    public static final int W_PADDING_DIP_BUTTON_LARGE = 16;
    public static final int W_MARGIN_LOADING = 5;

    public static final int H_MIN_DIP_BUTTON_NOMAL = 30;
    public static final int H_MIN_DIP_BUTTON_LARGE = 44;

    private TextView contentView;
    // 正在显示的view
    private TextView displayedView;

    private CharSequence text;

    protected int mTypeLocation;
    private int buttonType;
    /**
     * Boxed but initialised to false, so setRunning can unbox it without a null check.
     */
    private Boolean running = false;

    private Context mContext;

    private QLoadingView loadingView;

    public QButton(Context context) {
        super(context);

        mContext = context;
        setButtonByType(TYPE_CONTENT_BUTTON_WHITE);
    }

    public QButton(Context context, AttributeSet attr) {
        super(context, attr);
        
        mContext=context;
        
        String namespace = "http://schemas.android.com/apk/res/android";
        String result = attr.getAttributeValue(namespace, "text");
        // Example: "@12" resolves resource 12 and "@0" gives empty text. A non-numeric value after
        // "@" is swallowed by the catch, leaving text null.
        if (result != null && result.startsWith("@")) {
            String id = result.subSequence(1, result.length()).toString();
            try {
                int i = Integer.valueOf(id);
                String text = "text id: " + i;
                if (i > 0) {
                    this.text = ResourceHelper.getText(context, i);
                } else {
                    this.text = "";
                }
            } catch (NumberFormatException e) {
            }
        } else {
            this.text = result;
        }

        namespace = "com.tencent.qqpimsecure";
        // The style comes from the custom buttontype attribute and defaults to white. Text is read
        // first so that the text view built for the style picks it up.
        result = ATTRBUTE_TYPE_KEY;
        int type = attr.getAttributeIntValue(namespace, result, TYPE_CONTENT_BUTTON_WHITE);
        setButtonByType(type);
    }

    public QButton(Context context, int type) {
        super(context);
        
        mContext = context;
        setButtonByType(type);
    }

    public QButton(Context context, ButtonModel buttonModel) {
        super(context);
        mContext = context;
        setModel(buttonModel);
    }

    public void setModel(ButtonModel model) {
        int type = model.getButtonType();
        // 0 means the model carries no type. setButtonByType would also ignore 0, because
        // buttonType starts at 0.
        if (type == 0) {
            type = TYPE_CONTENT_BUTTON_WHITE;
        }
        setButtonByType(type);
        setText(model.getText());
        OnClickListener listener = model.getOnClickListener();
        // A null listener keeps whatever click listener was already set.
        if (listener != null) {
            setOnClickListener(listener);
        }
        setTag(model.getTag());
        setEnabled(model.isEnabled());
        setRunning(model.isRunning());
    }

    /**
     * Records the type and, for known types, builds a new text view; the ink style sets no
     * background and keeps the current one. For an unknown type contentView stays as before and
     * only the padding is redone.
     */
    private void applyButtonType(int type) {
        buttonType = type;

        String name = " setButtonByTypeUncheck " + H_MIN_DIP_BUTTON_LARGE
                + " mType " + buttonType;
        switch (type) {
            case TYPE_CONTENT_BUTTON_RED: {
                setBackgroundDrawable(ResourceHelper.getDrawable(mContext, DrawableRes.content_button_red_selector));
                contentView = ButtonResources.createTextView("F_Btn_Loading_Red");
                break;
            }
            case TYPE_CONTENT_BUTTON_BLUE: {
                setBackgroundDrawable(ResourceHelper.getDrawable(mContext, DrawableRes.content_button_blue_selector));
                contentView = ButtonResources.createTextView("F_Btn_Loading_blue");
                break;
            }
            case TYPE_CONTENT_BUTTON_INK: {
                contentView = ButtonResources.createTextView("F_Btn_Loading_ink");
                break;
            }
            case TYPE_CONTENT_BUTTON_WHITE: {
                setBackgroundDrawable(ResourceHelper.getDrawable(mContext, DrawableRes.content_button_white_selector));
                contentView = ButtonResources.createTextView("F_Btn_Loading_White");
                break;
            }
            case TYPE_TOOLBAR_BUTTON_RED: {
                // A toolbar button with a location set keeps its existing background.
                if (mTypeLocation == 0) {
                    setBackgroundDrawable(ResourceHelper.getDrawable(mContext, DrawableRes.toolbar_button_red_selector));
                }
                contentView = ButtonResources.createToolbarColorTextView();
                break;
            }
            case TYPE_TOOLBAR_BUTTON_BLUE: {
                if (mTypeLocation == 0) {
                    setBackgroundDrawable(ResourceHelper.getDrawable(mContext, DrawableRes.toolbar_button_blue_selector));
                }
                contentView = ButtonResources.createToolbarColorTextView();
                break;
            }
            case TYPE_TOOLBAR_BUTTON_WHITE: {
                if (mTypeLocation == 0) {
                    setBackgroundDrawable(ResourceHelper.getDrawable(mContext, DrawableRes.toolbar_button_white_selector));
                }
                contentView = ButtonResources.createToolbarWhiteTextView();
                break;
            }
            default: {
                break;
            }
        }

        setPaddingAndText();
    }

    protected void setPaddingAndText() {
        // The 82dp minimum width applies to every style, disabled ones excepted.
        setMinimumWidth(DensityUtil.dipToPx(mContext, 82));
        int hpDip;
        int wpDip;

        // Example: blue (3) gives 3 & 0x10 = 0, so only 14dp side padding. Toolbar blue (19) gives
        // 16, so 16dp sides and 10.5dp top and bottom.
        if ((buttonType & 0x10) == 0) {
            hpDip = W_PADDING_DIP_BUTTON_NOMAL;
            hpDip = DensityUtil.dipToPx(mContext, hpDip);
            setPadding(hpDip, 0, hpDip, 0);
        } else {
            hpDip = DensityUtil.dipToPx(mContext, H_PADDING_DIP_BUTTON_LARGE);
            wpDip = DensityUtil.dipToPx(mContext, W_PADDING_DIP_BUTTON_LARGE);
            String name = "hPadding: " + hpDip + "wPadding: " + wpDip;
            setPadding(wpDip, hpDip, wpDip, hpDip);
        }

        if (contentView != null) {
            contentView.setSingleLine(true);
            contentView.setText(text);
            // Removing the previously shown view first keeps exactly one text view in the layout.
            if (displayedView != null) {
                removeView(displayedView);
            }
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            addView(contentView, params);

            displayedView = contentView;
        }
    }

    /**
     * 设置按钮显示样式。
     * 
     * @param type
     *            按钮显示样式。
     */
    public void setButtonByType(int type) {
        // Calls with the current type are ignored. Because buttonType starts at 0, the first
        // non-zero type always applies and type 0 never does.
        if (buttonType != type) {
            applyButtonType(type);
        }
    }

    /**
     * 获取按钮显示样式。
     * 
     * @return 按钮显示样式。
     */
    public int getButtonType() {
        return buttonType;
    }

    /**
     * 设置按钮显示的文本。
     * 
     * @param res
     *            按钮显示的文本。
     */
    public void setText(int res) {
        // Ids of 0 or below are ignored.
        if (res > 0)
            setText(ResourceHelper.getText(mContext, res));
    }

    public void setText(CharSequence text) {
        // Skips the update when the text is unchanged, while null always passes. displayedView
        // must exist, so a style must have been applied before this call.
        if (text == null || !text.equals(this.text)) {
            this.text = text;
            displayedView.setText(text);
        }
    }

    public CharSequence getText() {
        return text;
    }

    @Override
    public void setBackgroundResource(int resid) {
        // Non-positive ids are ignored instead of clearing the background, and the drawable is
        // loaded through ResourceHelper.
        if (resid > 0) {
            super.setBackgroundDrawable(ResourceHelper.loadDrawable(mContext, resid));
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Acts only on a real change. Re-enabling calls applyButtonType directly, bypassing
        // setButtonByType's equality check, so the normal style and a fresh text view return.
        if (isEnabled() != enabled) {
            super.setEnabled(enabled);
            if (enabled) {
                applyButtonType(buttonType);
            } else {
                applyDisabledStyle();
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void applyDisabledStyle() {
        // The local variable shadows the field, so the style's own contentView is kept for the
        // next enable.
        TextView contentView = null;

        int hpDip;
        int wpDip;
        // Like setPaddingAndText, bit 0x10 separates the content look from the toolbar look, but
        // this path sets no minimum width.
        if ((buttonType & 0x10) == 0) {
            setBackgroundDrawable(ResourceHelper.getDrawable(mContext, DrawableRes.button_disabled));
            contentView = ButtonResources.createDisabledTextView();
            hpDip = W_PADDING_DIP_BUTTON_NOMAL;
            hpDip = DensityUtil.dipToPx(mContext, hpDip);
            setPadding(hpDip, 0, hpDip, 0);
        } else {
            if (mTypeLocation == 0) {
                setBackgroundDrawable(ResourceHelper.getDrawable(mContext, DrawableRes.button_big_disabled));
            }
            contentView = ButtonResources.createDisabledLargeTextView();

            hpDip = DensityUtil.dipToPx(mContext, H_PADDING_DIP_BUTTON_LARGE);
            wpDip = DensityUtil.dipToPx(mContext, W_PADDING_DIP_BUTTON_LARGE);
            String name = "hPadding: " + hpDip + " wPadding: " + wpDip;
            setPadding(wpDip, hpDip, wpDip, hpDip);
        }

        if (contentView != null) {
            contentView.setSingleLine(true);
            contentView.setText(text);
            if (displayedView != null) {
                removeView(displayedView);
            }
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            addView(contentView, params);

            displayedView = contentView;
        }
    }

    /**
     * 设置按钮的运行状态。
     * 
     * @param isRunning
     *            如果需要使按钮执行旋转动画和loading提示则置为true，否则为false。
     */
    public void setRunning(boolean isRunning) {
        // Only an actual change of state starts or stops the indicator.
        if (running.booleanValue() != isRunning) {
            running = isRunning;

            if (isRunning) {
                startRunning();
            } else {
                stopRunning();
            }
        }
    }

    /**
     * 启动按钮运行状态。
     */
    public void startRunning() {
        // The indicator is created once and reused on later runs.
        if (loadingView == null) {
            loadingView = new QLoadingView(mContext, 3);
        }

        // Clearing all children and re-adding the text view lets the indicator be placed relative
        // to it.
        removeAllViews();

        // 添加按钮文本。
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The LEFT_OF rule below needs the text view to have an id.
        displayedView.setId(999);
        addView(displayedView, params);

        // 添加loading提示。
        LayoutParams p2 = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // The 5dp gap is added only when there is text to separate the spinner from.
        if (text != null && text.length() > 0) {
            p2.rightMargin = DensityUtil.dipToPx(mContext, W_MARGIN_LOADING);
        }
        p2.addRule(RelativeLayout.LEFT_OF, displayedView.getId());
        p2.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(loadingView, p2);

        // 启动旋转动画。
        loadingView.startRotationAnimation();

        // 禁用按钮点击事件。
        setClickable(false);
    }

    /**
     * 停止按钮运行状态。
     */
    public void stopRunning() {
        // If running never started there is no indicator, and clickability is left unchanged.
        if (loadingView != null) {
            loadingView.stopRotationAnimation();
            removeView(loadingView);

            setClickable(true);
        }
    }
}
