/*
 * Draws a dimmed mask over the whole view with a rounded square window cut out near the top. It
 * then draws a thin border, four blue corner brackets and a blue bar that fades toward both ends
 * and sweeps down the window. onSizeChanged computes the frame rectangle and the bar's gradient,
 * and onDraw reads them on every frame. An endless animator, started on attach and cancelled on
 * detach, writes scanLinePosition and invalidates, which drives the sweep.
 */
package com.tencent.ep.scanner.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import kotlin.jvm.JvmOverloads

/**
 * 扫描框遮罩 View
 *
 * 功能：
 * 1. 水平居中的矩形扫描框（半透明白色边框）
 * 2. 四角蓝色高亮
 * 3. 扫描线动画（两端渐隐的蓝色渐变矩形）
 * 4. 背景遮罩
 */
class ScanOverlayView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    
    // 扫描框尺寸（dp）
    private val scanFrameSize = 260f.dp
    /**
     * Public and mutable, and set only in onSizeChanged; until the first layout it stays empty, so
     * anything drawn before then collapses to the origin. Example: w=1080, h=1920 at density 3
     * gives left 150, top 384, right 930, bottom 1164.
     */
    val scanFrameRect = RectF()
    
    // 圆角半径
    private val cornerRadius = 7f.dp
    
    // 四角属性
    private val cornerLength = 21.5f.dp  // 直线部分长度
    private val cornerWidth = 4f.dp      // 线条宽度
    
    // 扫描线属性
    private var scanLinePosition = 0f  // 扫描进度（0-1）
    /**
     * Null before attach and after detach; startScanAnimation replaces it and stopScanAnimation
     * clears it.
     */
    private var scanAnimator: ValueAnimator? = null
    
    // 画笔
    private val maskPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#80000000")  // 半透明黑色遮罩
        style = Paint.Style.FILL
    }
    
    private val clearPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.TRANSPARENT
        // CLEAR ignores the source color and zeroes destination pixels, so it only erases the mask
        // because onDraw applies it inside a saveLayer buffer.
        xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }
    
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#40FFFFFF")  // 半透明白色边框
        style = Paint.Style.STROKE
        strokeWidth = 1f.dp
    }
    
    // 曲线段的弧形半径
    private val cornerArcRadius = 7f.dp
    
    /**
     * Round caps soften the two open ends of each bracket; the stroke is centered on the frame
     * edge, so half of the 4dp width lies outside the frame.
     */
    private val cornerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#4B6AFF")  // 高亮蓝色
        style = Paint.Style.STROKE
        strokeWidth = cornerWidth
        strokeCap = Paint.Cap.ROUND
    }
    
    // Path 对象（避免重复创建）
    private val cornerPath = Path()
    
    private val scanLinePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
    }
    
    /**
     * The frame is not clamped: if w is smaller than the 260dp size, left becomes negative and the
     * frame overflows both sides, and on a short view the bottom can pass h.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // 计算水平居中的扫描框位置
        val left = (w - scanFrameSize) / 2
        val top = h * 0.2f  // 距顶部 20%
        val right = left + scanFrameSize
        val bottom = top + scanFrameSize
        // LinearGradient uses absolute x coordinates, so the shader must be rebuilt whenever the
        // rect moves; it is transparent at the frame edges and fully opaque at the horizontal
        // center.
        scanFrameRect.set(left, top, right, bottom)
        
        // 创建扫描线渐变（渐现渐隐）
        scanLinePaint.setShader(
            LinearGradient(
                scanFrameRect.left, 0f,
                scanFrameRect.right, 0f,
                intArrayOf(
                    Color.TRANSPARENT,  // 起点：完全透明
                    Color.parseColor("#4B6AFF"),  // 中点：蓝色（不透明）
                    Color.TRANSPARENT   // 终点：完全透明
                ),
                floatArrayOf(0f, 0.5f, 1f),
                Shader.TileMode.CLAMP
            )
        )
    }
    
    override fun onDraw(canvas: Canvas) {
        // The mask and the hole share one offscreen layer so CLEAR removes only the mask. The
        // border, corners and bar are drawn after restoreToCount so they are not erased and appear
        // on top.
        super.onDraw(canvas)
        
        // 离屏缓冲，确保颜色混合正确
        val saveCount = canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null)
        
        // 1. 绘制背景遮罩
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), maskPaint)
        
        // 2. 挖空中间扫描区域
        canvas.drawRoundRect(scanFrameRect, cornerRadius, cornerRadius, clearPaint)
        
        // 恢复画布，将离屏层内容混合到屏幕
        canvas.restoreToCount(saveCount)
        
        // 3. 绘制扫描框边框（在图层外，直接写到屏幕）
        canvas.drawRoundRect(scanFrameRect, cornerRadius, cornerRadius, borderPaint)
        
        // 4. 绘制四角高亮
        drawCorners(canvas)
        
        // 5. 绘制扫描线
        drawScanLine(canvas)
    }
    
    /**
     * 绘制四角高亮（圆角连接）
     */
    private fun drawCorners(canvas: Canvas) {
        val left = scanFrameRect.left
        val top = scanFrameRect.top
        val right = scanFrameRect.right
        val bottom = scanFrameRect.bottom
        // The radius matches cornerRadius, so each bracket follows the border's rounded corner;
        // quadTo with the rectangle corner as control point gives a close, but not circular,
        // curve.
        val r = cornerArcRadius  // 曲线段的弧形半径
        
        // 左上角：垂直段 + 弧形 + 水平段
        cornerPath.reset()
        // Each bracket runs from cornerLength along one edge, curves through the corner and ends
        // at cornerLength along the other edge, leaving 21.5dp - 7dp = 14.5dp of straight line per
        // side.
        cornerPath.moveTo(left, top + cornerLength)  // 起点：左侧垂直线起点
        cornerPath.lineTo(left, top + r)  // 垂直段到弧形起点
        cornerPath.quadTo(left, top, left + r, top)  // 弧形
        cornerPath.lineTo(left + cornerLength, top)  // 水平段
        // The one Path is reset and reused for all four brackets, so each drawPath must happen
        // before the next reset.
        canvas.drawPath(cornerPath, cornerPaint)
        
        // 右上角
        cornerPath.reset()
        cornerPath.moveTo(right - cornerLength, top)  // 起点：上方水平线起点
        cornerPath.lineTo(right - r, top)  // 水平段到弧形起点
        cornerPath.quadTo(right, top, right, top + r)  // 弧形
        cornerPath.lineTo(right, top + cornerLength)  // 垂直段
        canvas.drawPath(cornerPath, cornerPaint)
        
        // 左下角
        cornerPath.reset()
        cornerPath.moveTo(left, bottom - cornerLength)  // 起点：垂直线终点
        cornerPath.lineTo(left, bottom - r)  // 垂直段到弧形起点
        cornerPath.quadTo(left, bottom, left + r, bottom)  // 弧形
        cornerPath.lineTo(left + cornerLength, bottom)  // 水平段
        canvas.drawPath(cornerPath, cornerPaint)
        
        // 右下角
        cornerPath.reset()
        cornerPath.moveTo(right - cornerLength, bottom)  // 起点：水平线终点
        cornerPath.lineTo(right - r, bottom)  // 水平段到弧形起点
        cornerPath.quadTo(right, bottom, right, bottom - r)  // 弧形
        cornerPath.lineTo(right, bottom - cornerLength)  // 垂直段
        canvas.drawPath(cornerPath, cornerPaint)
    }
    
    /**
     * 绘制扫描线
     */
    private fun drawScanLine(canvas: Canvas) {
        // Example: position 0.5 with top 384 and height 780 gives lineY 774; at 0 and 1 half of
        // the 3dp bar sits outside the frame.
        val lineY = scanFrameRect.top + scanFrameRect.height() * scanLinePosition
        val lineHeight = 3f.dp
        
        // 绘制矩形扫描线
        canvas.drawRect(
            scanFrameRect.left + 10.dp,
            lineY - lineHeight / 2,
            scanFrameRect.right - 10.dp,
            lineY + lineHeight / 2,
            scanLinePaint
        )
    }
    
    /**
     * dp 转 px
     */
    private val Int.dp: Float
        get() = this * context.resources.displayMetrics.density
    
    /**
     * dp 转 px (Float 版本)
     */
    private val Float.dp: Float
        get() = this * context.resources.displayMetrics.density
    
    /**
     * 开始扫描动画
     */
    private fun startScanAnimation() {
        // Cancelling first keeps a repeated attach from leaving two animators both invalidating.
        scanAnimator?.cancel()
        // The value runs linearly from 0 to 1 over 2500ms and restarts at 0, so the bar jumps back
        // to the top each cycle instead of reversing.
        scanAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 2500L  // 2.5秒
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.RESTART
            interpolator = LinearInterpolator()  // 线性匀速
            // Each frame stores the fraction and calls invalidate, which schedules onDraw to
            // redraw the bar at its new height.
            addUpdateListener { animation ->
                scanLinePosition = animation.animatedValue as Float
                invalidate()
            }
            start()
        }
    }
    
    /**
     * 停止扫描动画
     */
    private fun stopScanAnimation() {
        scanAnimator?.cancel()
        scanAnimator = null
    }
    
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        startScanAnimation()
    }
    
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopScanAnimation()
    }
}
