/*
 * Draws a two-option selector with a label and a tappable icon on each side of a thin vertical
 * divider; all five children are built in the constructor from styled attributes and placed by
 * hand in onLayout. Each side is centred at a quarter or three quarters of the width, pushed
 * outward by a quarter of the divider width, with the labels near the top and the icons below
 * them. Tapping an icon first reports a Direction to the optional listener. It then sets the
 * drawables so the tapped icon shows leftIconRes and the other icon shows rightIconRes.
 */
package com.tencent.gallerymanager.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.gallerymanager.R;

public class FrequencySelectorView extends FrameLayout {

    /**
     * Label texts come from attributes and are null when an attribute is absent; the matching
     * label then gets no text, size or colour.
     */
    private String leftText;
    private String rightText;

    /**
     * px
     */
    private int lineWidth;

    /**
     * px
     */
    private int thumbSize;

    /**
     * Pixel size, applied with COMPLEX_UNIT_PX so the TextView does not scale it again; 0 when the
     * attribute is missing.
     */
    private int textSize;

    /**
     * The icon tapped last shows leftIconRes and the other shows rightIconRes; before any tap, the
     * left icon shows leftIconRes.
     */
    private int leftIconRes;
    private int rightIconRes;

    private TextView leftLabel;
    private TextView rightLabel;
    private View divider;
    private ImageView leftIcon;
    private ImageView rightIcon;

    public enum Direction {
        LEFT, RIGHT
    }

    public interface OnSelectListener {
        void onSelect(Direction direction);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Positions come from this view's measured size, not from the left/top arguments. Example:
        // width 400, height 200 and lineWidth 4 give centerX 200, a divider from x 198 to 202, the
        // left column centred at x 99 and the right column at x 301.
        int width = getMeasuredWidth();
        int centerX = width / 2;
        int height = getMeasuredHeight();
        // Keeps the divider's layout params height equal to this view's height, so its next
        // measure matches the bounds set below.
        if (null != divider) {
            ViewGroup.LayoutParams layoutParams = divider.getLayoutParams();
            layoutParams.height = height;
            divider.setLayoutParams(layoutParams);
        }
        divider.layout(centerX - lineWidth / 2, 0, centerX + lineWidth / 2, height);
        // Labels are centred a quarter of the way down, plus 15 px; with height 200, a label's
        // centre sits at y 65.
        leftLabel.layout(width / 4 - lineWidth / 4 - leftLabel.getMeasuredWidth() / 2,
                height / 4 - leftLabel.getMeasuredHeight() / 2 + 15, width / 4 - lineWidth / 4 + leftLabel.getMeasuredWidth() / 2,
                height / 4 + leftLabel.getMeasuredHeight() / 2 + 15);      //调节文字和选框的相对位置

        rightLabel.layout(width * 3 / 4 + lineWidth / 4 - rightLabel.getMeasuredWidth() / 2,
                height / 4 - rightLabel.getMeasuredHeight() / 2 + 15, width * 3 / 4 + lineWidth / 4 + rightLabel.getMeasuredWidth() / 2,
                height / 4 + rightLabel.getMeasuredHeight() / 2 + 15);      //调节文字和选框的相对位置

        // Icons are top-aligned at three fifths of the height (y 120 for height 200) and keep
        // their measured width and height.
        leftIcon.layout(width / 4 - lineWidth / 4 - leftIcon.getMeasuredWidth() / 2,
                height * 3 / 5, width / 4 - lineWidth / 4 + leftIcon.getMeasuredWidth() / 2,
                height * 3 / 5 + leftIcon.getMeasuredHeight());

        rightIcon.layout(width * 3 / 4 + lineWidth / 4 - rightIcon.getMeasuredWidth() / 2,
                height * 3 / 5, width * 3 / 4 + lineWidth / 4 + rightIcon.getMeasuredWidth() / 2,
                height * 3 / 5 + rightIcon.getMeasuredHeight());
    }

    private OnSelectListener selectListener;

    /**
     * With no listener set, taps still change the icon drawables.
     */
    public void setSelectListener(OnSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public FrequencySelectorView(@NonNull Context context) {
        this(context, null);
    }

    public FrequencySelectorView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public FrequencySelectorView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Each index must match the attribute's position in the FrequencySelectorView styleable
        // array, so reordering that declaration changes which value is read here.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FrequencySelectorView);
        leftText = typedArray.getString(1);
        rightText = typedArray.getString(3);
        lineWidth = typedArray.getDimensionPixelSize(2, 0);
        thumbSize = typedArray.getDimensionPixelSize(0, 0);
        textSize = typedArray.getDimensionPixelSize(5, 0);
        leftIconRes = typedArray.getResourceId(4, R.mipmap.icon_color_orange_pre);
        rightIconRes = typedArray.getResourceId(6, R.mipmap.icon_color_orange_def);
        typedArray.recycle();
        // The fields are still null while the constructor runs, so each child is created here
        // exactly once.
        if (null == leftLabel) {
            leftLabel = new TextView(context);
            if (null != leftText) {
                leftLabel.setText(leftText);
                leftLabel.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                leftLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                leftLabel.setTextColor(getResources().getColor(R.color.standard_black));
            }
        }
        if (null == rightLabel) {
            rightLabel = new TextView(context);
            if (null != rightText) {
                rightLabel.setText(rightText);
                rightLabel.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                rightLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                rightLabel.setTextColor(getResources().getColor(R.color.standard_black));
            }
        }
        if (null == divider) {
            divider = new View(context);
            divider.setBackgroundColor(getResources().getColor(R.color.standard_font_sub_color));
        }
        if (null == leftIcon) {
            leftIcon = new ImageView(context);
            leftIcon.setLayoutParams(new MarginLayoutParams(thumbSize, thumbSize));
            leftIcon.setBackgroundResource(leftIconRes);
        }
        if (null == rightIcon) {
            rightIcon = new ImageView(context);
            rightIcon.setLayoutParams(new MarginLayoutParams(thumbSize, thumbSize));
            rightIcon.setBackgroundResource(rightIconRes);
        }

        leftIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called before the drawables change, so inside onSelect the icons
                // still show the previous choice.
                if (null != selectListener) {
                    selectListener.onSelect(Direction.LEFT);
                }
                leftIcon.setBackgroundResource(leftIconRes);
                rightIcon.setBackgroundResource(rightIconRes);
            }
        });
        rightIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != selectListener) {
                    selectListener.onSelect(Direction.RIGHT);
                }
                // A right tap swaps the drawables, so the right icon now shows leftIconRes, the
                // look of the chosen side.
                leftIcon.setBackgroundResource(rightIconRes);
                rightIcon.setBackgroundResource(leftIconRes);
            }
        });

        addView(leftLabel);
        addView(rightLabel);
        addView(divider);
        addView(leftIcon);
        addView(rightIcon);
    }
}
