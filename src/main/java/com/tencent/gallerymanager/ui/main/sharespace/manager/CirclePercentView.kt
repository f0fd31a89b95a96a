/*
 * Draws a circular capacity gauge for a shared space: a grey background ring, one coloured arc per
 * member sized by that member's usage, the remaining capacity in the centre, and for type 0 data
 * an expiry line. setData stores the data, works out the expiry state and text, and calls
 * invalidate. onDraw then paints the ring, the arcs and the text, in that order, so the text sits
 * on top. Paints and rects are created once in the constructor and are mutated on every draw. The
 * preferred size is twice the radius.
 */
package com.tencent.gallerymanager.ui.main.sharespace.manager

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import com.tencent.gallerymanager.R
import com.tencent.gallerymanager.StyleableAttrs
import com.tencent.gallerymanager.ui.main.sharespace.ShareSpaceData
import com.tencent.gallerymanager.util.FileSizeUtil
import com.tencent.gallerymanager.util.GalleryActionUtils
import com.tencent.gallerymanager.util.TimelineDateUtil

class CirclePercentView : View {

    companion object {
        private val colorNormal = Color.parseColor("#FF6B6B6B")
        /**
         * Same grey as colorNormal, but with the alpha byte at 0x80, so about half opacity.
         */
        private val colorExpired = Color.parseColor("#806B6B6B")
        private val colorDark = Color.parseColor("#FF030303")
    }

    private val circleColor: Int

    private val ringWidth: Int//圆环的宽度

    /**
     * Outer radius in pixels. The background circle and the arcs are both inset by half of
     * ringWidth, so the outer edge of the stroke lands on this radius.
     */
    private val radius: Int//圆形半径

    private val infoIcon: Bitmap

    private val bgPaint: Paint//圆环背景色画笔
    private val arcPaint: Paint//圆弧画笔
    private val textPaint: Paint//文字画笔
    private val iconPaint: Paint//图标画笔

    private val arcRect: RectF
    private val mainTextBounds: Rect
    private val subTextBounds: Rect

    private var spaceInfo: ShareSpaceData? = null
    private var expireText: String? = null
    private var expired = false//共享空间容量是否到期

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    @SuppressLint("Recycle")
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    ) {
        // Indices 1, 2 and 3 are positions in the StyleableAttrs.CirclePercentView array. When an
        // attribute is absent, the defaults are a 16dp ring and a 100dp radius.
        val ta = context.obtainStyledAttributes(attrs, StyleableAttrs.CirclePercentView, defStyleAttr, 0)
        this.circleColor = ta.getColor(1, Color.parseColor("#FFEEEEEE"))
        this.ringWidth = ta.getDimensionPixelSize(
            3,
            GalleryActionUtils.dpToPx(context, 16f)
        )
        this.radius = ta.getDimensionPixelSize(
            2,
            GalleryActionUtils.dpToPx(context, 100f)
        )
        ta.recycle()

        // Decoded once here and drawn beside the expiry text only when the space has expired.
        this.infoIcon = BitmapFactory.decodeResource(resources, R.mipmap.s_icon_info)

        //圆环背景色画笔
        this.bgPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        this.bgPaint.style = Paint.Style.STROKE
        this.bgPaint.color = this.circleColor
        this.bgPaint.strokeWidth = this.ringWidth.toFloat()

        this.arcPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        this.arcPaint.style = Paint.Style.STROKE
        this.arcPaint.strokeWidth = this.ringWidth.toFloat()
        // Round caps extend each arc by half the stroke width past both ends of its sweep, so
        // neighbouring arcs overlap. The draw order in drawArcs decides which one shows on top.
        this.arcPaint.strokeCap = Paint.Cap.ROUND//画笔为圆形

        this.textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        this.textPaint.style = Paint.Style.FILL_AND_STROKE

        this.iconPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        this.iconPaint.isFilterBitmap = true //抗锯齿
        this.iconPaint.isDither = true //抖动

        this.arcRect = RectF()
        this.mainTextBounds = Rect()
        this.subTextBounds = Rect()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        //获取卡片的宽、高
        val width = measureSize(widthMeasureSpec)
        val height = measureSize(heightMeasureSpec)
        setMeasuredDimension(width, height)
    }

    override fun onDraw(canvas: Canvas) {
        //画底圈
        canvas.drawCircle(width / 2f, height / 2f, radius - ringWidth / 2f, this.bgPaint)
        //画进度圈
        drawArcs(canvas)
        //绘制数字文字
        drawCapacityText(canvas)
    }

    /**
     * EXACTLY keeps the given size. AT_MOST takes the smaller of 2*radius and the limit. Any other
     * mode takes 2*radius. For example, a 300px radius under AT_MOST 500 gives 500.
     */
    private fun measureSize(measureSpec: Int): Int {
        var result: Int
        val mode = MeasureSpec.getMode(measureSpec)
        val size = MeasureSpec.getSize(measureSpec)
        result = size
        when (mode) {
            MeasureSpec.EXACTLY -> {
                result = size
            }
            MeasureSpec.AT_MOST -> {
                val expandSize = radius * 2
                result = expandSize.coerceAtMost(size)
            }
            else -> {
                result = radius * 2
            }
        }
        return result
    }

    /**
     * @param data 共享空间容量信息
     */
    fun setData(data: ShareSpaceData) {
        this.spaceInfo = data
        // A remainTime of zero or less counts as expired and shows a fixed string instead of a
        // date.
        if (data.remainTime <= 0) {
            //已过期
            expired = true
            expireText = GalleryActionUtils.getStringRes(R.string.share_space_circle_outdated)
        } else {
            //未过期
            this.expireText = TimelineDateUtil.formatWithPattern(data.expiredTime * 1000, "yyyy-MM-dd")
            this.expired = false
        }
        // Forces onDraw to run again with the new data and expiry state.
        invalidate()
    }

    //画进度圈
    private fun drawArcs(canvas: Canvas) {
        // Nothing is drawn until setData has supplied data.
        spaceInfo?.let {
            var used = 0L
            val total = it.total.toFloat()
            val shapes = mutableListOf<Triple<Int, Float, Float>>()
            it.members.forEach { member ->
                val startPos = (used * 360 / total) - 90f
                used += member.used
                shapes.add(Triple(member.color, startPos, (used * 360 / total) - 90f - startPos))
            }
            // Same inset as the background circle, so the arcs lie exactly on top of it.
            val left = (width / 2 - radius).toFloat() + ringWidth / 2f
            val top = (height / 2 - radius).toFloat() + ringWidth / 2f
            val right = (width / 2 + radius).toFloat() - ringWidth / 2f
            val bottom = (height / 2 + radius).toFloat() - ringWidth / 2f
            arcRect.set(left, top, right, bottom)

            // Drawing in reverse puts the first member's arc last, so its round caps overlap the
            // arcs that follow it.
            shapes.reversed().forEach { shape ->
                this.arcPaint.color = shape.first
                canvas.drawArc(arcRect, shape.second, shape.third, false, this.arcPaint)
            }
        }
    }

    //绘制数字文字
    private fun drawCapacityText(canvas: Canvas) {
        spaceInfo?.let {
            val mainText: String
            val unitText: String
            val remain = it.total - it.used
            // Overuse is clamped to zero, so the centre never shows a negative remainder.
            val sizeText = FileSizeUtil.formatFileSize(if (remain < 0L) 0L else remain, false)
            // The last character of the formatted size is treated as the unit and the rest as the
            // number. A string such as "1.5G" would split into "1.5" and " G".
            mainText = sizeText.substring(0, sizeText.length - 1)
            unitText = " ${sizeText.last()}"
            // If setData has not set a text, an empty time string is used.
            val time = expireText ?: ""
            val spaceSmall: Int = GalleryActionUtils.dpToPx(context, 12.5f)
            val spaceLarge: Int = GalleryActionUtils.dpToPx(context, 20f)
            val infoIconWidth: Int = GalleryActionUtils.dpToPx(context, 15f)
            //绘制“剩余容量”文字
            textPaint.color = colorDark
            textPaint.typeface = Typeface.DEFAULT_BOLD
            // The unit is measured at its 17sp draw size first, because its width is needed to
            // centre the 30sp number and the unit as a single group.
            textPaint.textSize = GalleryActionUtils.spToPx(context, 17f).toFloat()
            textPaint.getTextBounds(unitText, 0, unitText.length, subTextBounds)
            textPaint.textSize = GalleryActionUtils.spToPx(context, 30f).toFloat()
            textPaint.getTextBounds(mainText, 0, mainText.length, mainTextBounds)
            // The baseline sits at height/2 plus half the number's height, which centres the
            // number vertically. The unit shares this baseline.
            canvas.drawText(
                mainText,
                width / 2 - (mainTextBounds.width() + subTextBounds.width()) / 2.0f,
                height / 2 + mainTextBounds.height() / 2f,
                textPaint
            )
            textPaint.textSize = GalleryActionUtils.spToPx(context, 17f).toFloat()
            // The unit starts where the centred group starts plus the number's width, so it
            // follows the number directly.
            canvas.drawText(
                unitText,
                (width / 2 - (mainTextBounds.width() + subTextBounds.width()) / 2
                    + mainTextBounds.width()).toFloat(),
                height / 2 + mainTextBounds.height() / 2f,
                textPaint
            )
            textPaint.color = colorNormal
            textPaint.typeface = Typeface.DEFAULT
            textPaint.textSize = GalleryActionUtils.spToPx(context, 12f).toFloat()
            // The label is centred horizontally, and its baseline sits spaceSmall above the top of
            // the number.
            textPaint.getTextBounds("剩余容量", 0, "剩余容量".length, subTextBounds)
            canvas.drawText(
                "剩余容量",
                width / 2 - subTextBounds.width() / 2f,
                height / 2 - mainTextBounds.height() / 2f - spaceSmall,
                textPaint
            )
            textPaint.textSize = GalleryActionUtils.spToPx(context, 10f).toFloat()
            // Only type 0 data shows the expiry line. Other types show just the ring and the
            // capacity text.
            if (it.type == 0) {
                textPaint.getTextBounds(time, 0, time.length, subTextBounds)
                if (expired) {
                    textPaint.color = colorNormal
                } else {
                    textPaint.color = colorExpired
                }
                // The date's baseline is spaceLarge below the bottom of the number, plus the
                // date's own height.
                canvas.drawText(
                    time,
                    width / 2 - subTextBounds.width() / 2f,
                    height / 2 + mainTextBounds.height() / 2f + spaceLarge + subTextBounds.height(),
                    textPaint
                )
                if (expired) {
                    // The icon's left edge is infoIconWidth to the left of where the time text
                    // starts. Its top lines up with the top of the expiry line.
                    canvas.drawBitmap(
                        infoIcon,
                        (width / 2 - subTextBounds.width() / 2).toFloat() - infoIconWidth,
                        height / 2 + mainTextBounds.height() / 2f + spaceLarge,
                        iconPaint
                    )
                } else {
                    // subTextBounds is reused here for the label. The 2.2 factor places its
                    // baseline roughly one line below the date.
                    textPaint.getTextBounds("容量到期", 0, "容量到期".length, subTextBounds)
                    canvas.drawText(
                        "容量到期",
                        width / 2 - subTextBounds.width() / 2f,
                        height / 2 + mainTextBounds.height() / 2f + spaceLarge + subTextBounds.height() * 2.2f,
                        textPaint
                    )
                }
            }
        }
    }
}
