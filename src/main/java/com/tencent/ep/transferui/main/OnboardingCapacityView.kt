/*
 * Draws one centred row that shows a release size: a drawable prefix, a number, a unit and a
 * drawable asterisk, all on a shared baseline. bindTotal splits a byte count with
 * ReleaseSizeFormat into number and unit text, refreshes the content description and requests
 * layout; after release() it ignores new totals. onMeasure first measures the four children at
 * full size. If the row does not fit a bounded width or height, it measures them again with one
 * shrink factor applied to every size. onLayout centres the row inside the padding and places each
 * child by its baseline, pushing the two drawable labels down by fixed density offsets.
 */
package com.tencent.ep.transferui.main

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.tencent.ep.transferui.R
import com.tencent.ep.transferui.util.ReleaseSizeFormat
import kotlin.math.roundToInt

internal class OnboardingCapacityView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : ViewGroup(context, attrs) {

    private val prefix: DrawableLabel
    private val value: TextView
    private val unit: TextView
    private val asterisk: DrawableLabel
    private val labels: List<View>

    // Extra downward shift for the drawable labels so they line up visually with the text.
    private val visualVerticalOffsets: Map<DrawableLabel, Int>

    /**
     * Results of the last measureLabels pass: onMeasure reads them for the final size and onLayout
     * for placement, so layout depends on a measure having run first.
     */
    private var prefixGap = 0
    private var rowWidth = 0
    private var rowHeight = 0
    private var rowBaseline = 0
    /**
     * Set by release(); only bindTotal checks it, so the view still measures and draws its last
     * text.
     */
    private var released = false

    init {
        prefix = createDrawableLabel(
            viewId = R.id.transferui_v2_size_prefix,
            drawableRes = R.drawable.transferui_text_release,
        )
        value = createLabel(R.id.transferui_v2_size_value, Color.rgb(0x49, 0x66, 0xfe))
        unit = createLabel(R.id.transferui_v2_size_unit, Color.rgb(0x49, 0x66, 0xfe))
        asterisk = createDrawableLabel(
            viewId = View.NO_ID,
            drawableRes = R.drawable.transferui_text_asterisk,
        )
        // The order of this list is the left-to-right order in onLayout and the order of the width
        // sum in measureLabels.
        labels = listOf(prefix, value, unit, asterisk)
        visualVerticalOffsets = mapOf(
            prefix to (6f * resources.displayMetrics.density).roundToInt(),
            asterisk to (8f * resources.displayMetrics.density).roundToInt(),
        )
        // The view itself is the accessibility node; every child is marked not important, so
        // screen readers speak only the contentDescription built from releaseSize.
        importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_YES
        value.text = "--"
        unit.text = "GB"
        // These wrap-content params do not limit the children, because measureLabels always
        // measures them with UNSPECIFIED specs.
        labels.forEach { addView(it, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)) }
        updateContentDescription()
    }

    fun release() {
        released = true
    }

    fun bindTotal(totalBytes: Long) {
        if (released) return
        val parts = ReleaseSizeFormat.split(totalBytes)
        // Skips the update when the split text is unchanged, which saves a layout pass for
        // repeated totals.
        if (value.text.toString() == parts.first && unit.text.toString() == parts.second) {
            return
        }
        value.text = parts.first
        unit.text = parts.second
        updateContentDescription()
        requestLayout()
    }

    val releaseSize: String
        get() = "${value.text} ${unit.text}"

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Measures at natural size first so rowWidth and rowHeight give the unscaled size of the
        // content.
        measureLabels(1f)
        // The smaller factor wins so the row fits both ways. With an AT_MOST width of 300 px, 20
        // px of horizontal padding and a natural rowWidth of 400, the width factor is
        // (300-20-2)/400 = 0.695. The height factor is 1, so the labels are measured again at
        // 0.695.
        val fitScale = minOf(
            fitToMeasureSpec(widthMeasureSpec, paddingLeft + paddingRight, rowWidth),
            fitToMeasureSpec(heightMeasureSpec, paddingTop + paddingBottom, rowHeight),
        )
        if (fitScale < 1f) {
            measureLabels(fitScale)
        }
        // resolveSize returns the spec size for EXACTLY, caps the content size at the spec size
        // for AT_MOST, and returns the content size unchanged for UNSPECIFIED.
        setMeasuredDimension(
            resolveSize(rowWidth + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize(rowHeight + paddingTop + paddingBottom, heightMeasureSpec),
        )
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // Centres the row horizontally. For a width of 400, no padding and a rowWidth of 300, the
        // first label starts at x = 50.
        var cursor = paddingLeft + (width - paddingLeft - paddingRight - rowWidth) / 2
        // Despite its name, this is the y of the shared baseline: the centred row top plus
        // rowBaseline. Each label is then shifted so its own baseline lands on it.
        val rowTop = paddingTop + (height - paddingTop - paddingBottom - rowHeight) / 2 + rowBaseline
        labels.forEach { label ->
            val labelTop = rowTop - label.baseline +
                (visualVerticalOffsets[label] ?: 0)
            label.layout(
                cursor,
                labelTop,
                cursor + label.measuredWidth,
                labelTop + label.measuredHeight,
            )
            // Only the prefix is followed by a gap; the other labels touch.
            cursor += label.measuredWidth + if (label === prefix) prefixGap else 0
        }
    }

    private fun measureLabels(fitScale: Float) {
        // The prefix always uses the fixed width-and-height branch of DrawableLabel.onMeasure. The
        // asterisk gets only a width, so its height follows the drawable's aspect ratio.
        prefix.fixedWidthDp = 50f * fitScale
        prefix.fixedHeightDp = 30f * fitScale
        asterisk.widthDp = 11f * fitScale
        value.setTextSize(TypedValue.COMPLEX_UNIT_SP, 52f * fitScale)
        unit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28f * fitScale)
        val unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        labels.forEach { it.measure(unspecified, unspecified) }

        // The gap shrinks by the same factor, so the whole row scales evenly.
        prefixGap = (12f * resources.displayMetrics.density * fitScale).roundToInt()
        rowWidth = labels.sumOf(View::getMeasuredWidth) + prefixGap
        rowBaseline = labels.map(View::getBaseline).maxOrNull() ?: 0
        // The height is the tallest part above the baseline plus the deepest part below it. This
        // keeps a drawable whose baseline is its bottom edge and text with descenders inside the
        // row.
        rowHeight = rowBaseline + labels.map { view ->
            view.measuredHeight - view.baseline
        }.maxOrNull().orZero()
    }

    private fun fitToMeasureSpec(measureSpec: Int, padding: Int, contentSize: Int): Float {
        // An UNSPECIFIED spec sets no limit, so it never forces a shrink.
        if (MeasureSpec.getMode(measureSpec) == MeasureSpec.UNSPECIFIED) return 1f
        val available = (MeasureSpec.getSize(measureSpec) - padding - 2).coerceAtLeast(0)
        // The result is capped at 1, so content is never enlarged. Raising the content size to at
        // least 1 avoids dividing by zero.
        return minOf(1f, available.toFloat() / contentSize.coerceAtLeast(1))
    }

    /**
     * Reads releaseSize, so it must run after value and unit text are set.
     */
    private fun updateContentDescription() {
        contentDescription = context.getString(
            R.string.transferui_onboarding_capacity_description,
            releaseSize,
        )
    }

    private fun createLabel(viewId: Int, color: Int): TextView {
        return TextView(context).apply {
            id = viewId
            setTextColor(color)
            typeface = Typeface.create("sans-serif-medium", Typeface.BOLD)
            // Turning off font padding and view padding keeps each label's measured height and
            // baseline close to the glyph metrics.
            includeFontPadding = false
            isSingleLine = true
            setPadding(0, 0, 0, 0)
            importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
        }
    }

    private fun createDrawableLabel(viewId: Int, drawableRes: Int): DrawableLabel {
        // A missing drawable throws during construction instead of drawing an empty label later.
        val drawable = context.getDrawable(drawableRes)
            ?: throw IllegalStateException("Missing drawable $drawableRes")
        return DrawableLabel(drawable).apply {
            id = viewId
            importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
        }
    }

    /**
     * Sizes itself in one of three modes, in order: fixed dp width and height when both are
     * positive; dp width with the height from the aspect ratio; otherwise sp height with the width
     * from the aspect ratio.
     */
    private inner class DrawableLabel(private val drawable: Drawable) : View(context) {
        var widthDp = 0f
        var fixedWidthDp = 0f
        var fixedHeightDp = 0f
        var heightSp = 0f

        /**
         * Reporting the full height as the baseline puts the bottom edge of the drawable on the
         * text baseline; visualVerticalOffsets then moves it lower.
         */
        override fun getBaseline(): Int = measuredHeight

        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            val width: Int
            val height: Int
            when {
                fixedWidthDp > 0f && fixedHeightDp > 0f -> {
                    width = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        fixedWidthDp,
                        resources.displayMetrics,
                    ).roundToInt()
                    height = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        fixedHeightDp,
                        resources.displayMetrics,
                    ).roundToInt()
                }

                widthDp > 0f -> {
                    width = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        widthDp,
                        resources.displayMetrics,
                    ).roundToInt()
                    // Example: widthDp 11 at density 2 gives a width of 22 px. A drawable with an
                    // intrinsic size of 20×40 then gets a height of 44 px. Raising the divisor to
                    // at least 1 guards against a drawable with no intrinsic width.
                    height = (
                        width.toFloat() * drawable.intrinsicHeight /
                            drawable.intrinsicWidth.coerceAtLeast(1)
                        ).roundToInt()
                }

                else -> {
                    height = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_SP,
                        heightSp,
                        resources.displayMetrics,
                    ).roundToInt()
                    width = (
                        height.toFloat() * drawable.intrinsicWidth /
                            drawable.intrinsicHeight.coerceAtLeast(1)
                        ).roundToInt()
                }
            }
            // Both the bounds and the measured size are at least 1 px, even when every size field
            // is 0.
            drawable.setBounds(0, 0, width.coerceAtLeast(1), height.coerceAtLeast(1))
            setMeasuredDimension(width.coerceAtLeast(1), height.coerceAtLeast(1))
        }

        override fun onDraw(canvas: Canvas) {
            drawable.draw(canvas)
        }
    }

    /**
     * Turns the null from maxOrNull on an empty list into 0.
     */
    private fun Int?.orZero(): Int = this ?: 0
}
