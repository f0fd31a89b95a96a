/*
 * Draws a filled rounded card over a same-sized shadow shape that is shifted and optionally
 * blurred. Both rectangles are computed once per bounds change. draw paints the shadow first and
 * the card over it. Alpha and colour filters apply to both paints together.
 */
package com.tencent.ep.transferui.util

import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable

/**
 * 圆角矩形纯色填充 + 阴影的绘制 Drawable。
 *
 *   - 阴影画在卡片底下，按 shadowDx / shadowDy 偏移，可设模糊半径；
 *   - 阴影用 BlurMaskFilter 模糊。
 *
 * 本类不依赖任何第三方库。
 *
 * @param bgColor 卡片填充色。
 * @param cornerRadius 卡片圆角半径，单位 px。
 * @param shadowColor 阴影颜色。
 * @param shadowBlurRadius 阴影模糊半径，单位 px；≤0 关闭模糊。
 * @param shadowDx 阴影相对卡片的水平偏移，单位 px。
 * @param shadowDy 阴影相对卡片的垂直偏移，单位 px。
 */
internal class RoundShadowDrawable(
    bgColor: Int,
    private val cornerRadius: Float,
    shadowColor: Int,
    shadowBlurRadius: Float,
    private val shadowDx: Float,
    private val shadowDy: Float
) : Drawable() {

    private val cardPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = bgColor
    }

    private val shadowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = shadowColor
        if (shadowBlurRadius > 0f) {
            maskFilter = BlurMaskFilter(shadowBlurRadius, BlurMaskFilter.Blur.NORMAL)
        }
    }

    private val cardRect = RectF()
    private val shadowRect = RectF()
    /**
     * This margin is kept around the card so the blur fringe does not spill outside the bounds; it
     * is 0 when blur is off.
     */
    private val shadowInset = if (shadowBlurRadius > 0f) shadowBlurRadius else 0f

    /**
     * These alphas come from the constructor colours, so setAlpha scales them rather than
     * replacing them.
     */
    private val cardBaseAlpha = cardPaint.alpha
    private val shadowBaseAlpha = shadowPaint.alpha

    override fun draw(canvas: Canvas) {
        val oldFilter = canvas.drawFilter
        // Forces anti-aliasing and bitmap filtering on both paints for this draw. The previous
        // filter is restored afterwards so other drawing on the canvas is unaffected.
        canvas.drawFilter = PaintFlagsDrawFilter(
            0,
            Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG
        )
        canvas.drawRoundRect(shadowRect, cornerRadius, cornerRadius, shadowPaint)
        canvas.drawRoundRect(cardRect, cornerRadius, cornerRadius, cardPaint)
        canvas.drawFilter = oldFilter
    }

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        // The card is inset by the blur radius and the offset so the shadow stays inside the bounds.
        cardRect.set(
            bounds.left + shadowInset + maxOf(0f, -shadowDx),
            bounds.top + shadowInset + maxOf(0f, -shadowDy),
            bounds.right - shadowInset - maxOf(0f, shadowDx),
            bounds.bottom - shadowInset - maxOf(0f, shadowDy)
        )
        // Example: bounds 0,0,100,100 with blur 8, dx 0 and dy 4 give card 8,8,92,88 and shadow
        // 8,12,92,92, so the shadow's lower edge sits one blur radius inside the bounds.
        shadowRect.set(
            cardRect.left + shadowDx,
            cardRect.top + shadowDy,
            cardRect.right + shadowDx,
            cardRect.bottom + shadowDy
        )
    }

    override fun setAlpha(alpha: Int) {
        // Example: a base alpha of 64 with alpha 128 gives 64*128/255 = 32, and alpha 255 restores
        // the base value.
        cardPaint.alpha = (cardBaseAlpha * alpha / 255)
        shadowPaint.alpha = (shadowBaseAlpha * alpha / 255)
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        cardPaint.colorFilter = colorFilter
        shadowPaint.colorFilter = colorFilter
    }

    @Suppress("DEPRECATION")
    override fun getOpacity(): Int {
        // 卡片是纯色圆角矩形 + 模糊阴影，整体有透明边缘，按 TRANSLUCENT 处理。
        return PixelFormat.TRANSLUCENT
    }
}
