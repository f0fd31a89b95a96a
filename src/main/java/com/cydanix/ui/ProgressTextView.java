/*
 * ImageView that draws one line of text centered across its width. The part left of a progress
 * fraction is white and the rest is a theme color. Each setter triggers a redraw, and onDraw
 * rebuilds the gradient every time.
 */
package com.cydanix.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.tencent.res.R;

@SuppressLint("NewApi")
public class ProgressTextView extends ImageView {
    public String text;
    public float textWhiteLength;
    public Paint paint;
    public String showText = "";
    public LinearGradient linearGradient;

    public ProgressTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public void setText(String newText) {
        text = newText;
        this.showText = newText;
        invalidate();
    }

    public void setTextWhiteLength(float progress) {
        textWhiteLength = progress;
        // Values at or below 0.05, including 0 and negatives, are raised to 0.05 so a small white
        // region always shows.
        if (textWhiteLength <= 0.05) {
            textWhiteLength = (float) 0.05;
        }
        invalidate();
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // Stops at 0.99 and 1 give a near-hard edge. With width 200 and progress 0.5 the gradient
        // ends at 100 px: pixels up to 99 are white, and CLAMP paints everything past 100 in the
        // second color.
        linearGradient = new LinearGradient(0,
                0,
                textWhiteLength * getWidth(),
                0,
                new int[] {
                        Color.WHITE,
                        getResources().getColor(R.color.model_recommend_text_color)
                },
                new float[] {
                        (float) 0.99,
                        1
                },
                Shader.TileMode.CLAMP);
        // On API 7 and below the shader is not used, and the text is drawn plain black.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR_MR1) {
            paint.setColor(Color.BLACK);
        } else {
            paint.setShader(linearGradient);
        }

        paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_size));

        float textWidth = paint.measureText(showText);

        // Center the text horizontally
        float x = (getWidth() - (int) textWidth) >> 1;

        // The baseline sits one text size below the top. For a width of 200 and text 60 px wide, x
        // is (200 - 60) >> 1 = 70.
        canvas.drawText(showText, x, getResources().getDimensionPixelSize(R.dimen.text_size), paint);


        try {
            canvas.restore();
        } catch (Throwable t) {
        }
    }
}
