/*
 * An abstract item of a privilege set, built inside PrivilegeSetView's content column under its
 * title row. It stacks a full-width background image and, on top of it, a row split between a text
 * column and a right-hand area. The text column holds a primary and a secondary line; the
 * right-hand area holds the view a subclass returns from getRightAreaView. bind first lets
 * PrivilegeSetView set the title, exposure stats and click handling. It then loads the background
 * and fills the texts, enlarging each digit of the primary text.
 */
package vip.pay;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.service.ServiceManager;
import app.sdk.core.common.service.contract.image.ImageLoader;
import com.tencent.gallerymanager.util.DisplayUtils;
import com.tencent.gallerymanager.util.ScreenUtils;
import com.tencent.ep.vip.api.privilegenew.PrivilegeSet;
import com.tencent.ep.vipui.api.privilegenew.PrivilegeActionListener;

/**
 * 权益集的一项
 */
public abstract class PrivilegeSetItemView extends PrivilegeSetView {

    private static final String TAG = "VIP-" + PrivilegeSetItemView.class.getSimpleName();

    /**
     * A separate copy of the context, since PrivilegeSetView's own field is private;
     * highlightNumbers needs it to size the digits.
     */
    protected Context context2;

    private ImageView iconView; // 图标

    private TextView primaryView; // 主文案, 数字放大显示

    private TextView secondaryView; // 副标题

    private FrameLayout rightArea; // 右侧视图

    public PrivilegeSetItemView(Context context) {
        super(context);
        init(context);
    }

    public PrivilegeSetItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PrivilegeSetItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Runs after PrivilegeSetView's constructor, so contentLayout already holds the title row and
     * everything added here sits below it.
     */
    private void init(Context context) {
        this.context2 = context;
        setPadding(DisplayUtils.dpToPx(context, 12), 0, DisplayUtils.dpToPx(this.context2, 12), 0);

        // In a FrameLayout later children draw on top, so the text row added after the image
        // overlays the background.
        FrameLayout allLayout = new FrameLayout(this.context2);
        contentLayout.addView(allLayout);

        iconView = new ImageView(this.context2);
        iconView.setMaxHeight(ScreenUtils.getScreenHeight());
        iconView.setMaxWidth(ScreenUtils.getScreenWidth());
        iconView.setAdjustViewBounds(true);
        iconView.setScaleType(ImageView.ScaleType.FIT_XY);
        FrameLayout.LayoutParams iconLp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        allLayout.addView(iconView, iconLp);

        LinearLayout layout2 = new LinearLayout(this.context2);
        layout2.setOrientation(LinearLayout.HORIZONTAL);
        layout2.setGravity(Gravity.CENTER_VERTICAL);
        allLayout.addView(layout2);

        LinearLayout llayout1 = new LinearLayout(this.context2);
        llayout1.setOrientation(LinearLayout.VERTICAL);
        llayout1.setGravity(Gravity.CENTER);
        primaryView = new TextView(this.context2);
        primaryView.setTextColor(Color.parseColor("#FF2E374D"));
        primaryView.setTextSize(10);
        primaryView.setEllipsize(TextUtils.TruncateAt.END);
        primaryView.setSingleLine();
        LinearLayout.LayoutParams l1 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        llayout1.addView(primaryView, l1);

        secondaryView = new TextView(this.context2);
        secondaryView.setTextColor(Color.parseColor("#FF2E374D"));
        secondaryView.setTextSize(10);
        secondaryView.setEllipsize(TextUtils.TruncateAt.END);
        secondaryView.setSingleLine();
        LinearLayout.LayoutParams l2 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        llayout1.addView(secondaryView, l2);

        LinearLayout.LayoutParams llp124 = new LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // Both children have width 0, so the row's width is shared 84 to 228: in a 312 px row the
        // text column gets 84 px and the right area 228 px, and the right area's 32 start padding
        // sits inside its share.
        llp124.weight = 84;
        layout2.addView(llayout1, llp124);

        rightArea = new FrameLayout(this.context2);
        // Called during construction, before a concrete subclass's own field initializers have
        // run, so implementations must not rely on their instance fields.
        rightArea.addView(getRightAreaView());
        rightArea.setPadding(DisplayUtils.dpToPx(this.context2, 32), 0, 0, 0);
        LinearLayout.LayoutParams llp121 = new LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        llp121.weight = 228;
        layout2.addView(rightArea, llp121);
    }

    protected abstract View getRightAreaView();

    @Override
    public void bind(PrivilegeSet set, PrivilegeActionListener listener) {
        // super.bind returning on null only leaves super.bind, so this method needs its own guard
        // below.
        super.bind(set, listener);
        if (set == null) {
            return;
        }

        if (!TextUtils.isEmpty(set.backgroundUrl)) {
            ServiceManager.getService(ImageLoader.class).loadUri(Uri.parse(set.backgroundUrl))
                    .resize(-1, -1)
                    .intoImageView(iconView);
        }

        // An empty primary text, secondary text or background URL leaves the previous content in
        // place.
        if (!TextUtils.isEmpty(set.primaryText)) {
            primaryView.setText(highlightNumbers(set.primaryText));
        }

        if (!TextUtils.isEmpty(set.secondaryText)) {
            secondaryView.setText(set.secondaryText);
        }
    }

    /**
     * Marks every ASCII digit (char codes 48 to 57) with its own AbsoluteSizeSpan of dpToPx(20)
     * pixels, leaving other characters at the view's size 10; full-width digits are not matched.
     * For "12 months", indexes 0 and 1 are enlarged. strTemp must be non-null.
     */
    public SpannableStringBuilder highlightNumbers(String strTemp) {
        SpannableStringBuilder spStr = new SpannableStringBuilder(strTemp);
        for (int i = 0; i < strTemp.length(); i++) {
            char cha = strTemp.charAt(i);
            if (cha >= 48 && cha <= 57) {
                spStr.setSpan(new AbsoluteSizeSpan(DisplayUtils.dpToPx(context2, 20)), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spStr;
    }
}
