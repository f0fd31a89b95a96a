/*
 * Draws one day of the sign row: a round background, a detail line, a number line and a check
 * hook, all styled by a SignType. XML attributes choose the checked and unchecked backgrounds, the
 * icon size and the detail text. setState then picks the background, text and colour for each
 * type, and setDetail supplies the reward text shown on the number line. Tapping the item that is
 * in the today state reports the sign task.
 */
package com.tencent.goldsystem.baopi.sign

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import app.ads.GoldManager
import com.tencent.gallerymanager.R
import com.tencent.gallerymanager.StyleableAttrs
import com.tencent.gallerymanager.analytics.report.ReportFacade
import com.tencent.gallerymanager.util.GalleryActionUtils
import com.tencent.goldsystem.baopi.GoldSystemMainActivity
import android.widget.ImageView
import android.widget.TextView

class SignItemView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs), View.OnClickListener {
    /**
     * All four views are looked up by id on every access, so they can only be used after the
     * layout is inflated in init.
     */
    private val iv_item_sign_background: ImageView get() = findViewById(R.id.iv_item_sign_background)
    private val iv_item_sign_hook: View get() = findViewById(R.id.iv_item_sign_hook)
    private val tv_item_sign_detail: TextView get() = findViewById(R.id.tv_item_sign_detail)
    private val tv_item_sign_number: TextView get() = findViewById(R.id.tv_item_sign_number)

    /**
     * Stays TYPE_DEFAULT until setState is called. onClick and setDetail both branch on it.
     */
    private var state: SignType = SignType.TYPE_DEFAULT

    private var checkedResId = R.drawable.bg_round_orange_check
    private var uncheckedResId = R.drawable.bg_round_orange_uncheck

    /**
     * Reward text shown on the number line in the default, today and signed states. setDetail
     * replaces it.
     */
    private var detailText = "+3"

    init {
        LayoutInflater.from(context).inflate(R.layout.item_sign, this, true)
        // Runs after inflation because readAttributes writes to the child views.
        readAttributes(context, attrs)

        setOnClickListener(this)
    }

    private fun readAttributes(context: Context, attrs: AttributeSet) {
        val typedArray = context.obtainStyledAttributes(attrs, StyleableAttrs.SignItemView)
        // Values are read by index into the styleable array, so these indexes must match its
        // order. Missing attributes fall back to the orange drawables and 27 dp.
        checkedResId = typedArray.getResourceId(0, R.drawable.bg_round_orange_check)
        uncheckedResId = typedArray.getResourceId(2, R.drawable.bg_round_orange_uncheck)
        val iconSize = typedArray.getFloat(1, 27f)
        val detail = typedArray.getString(3)

        // Recycled once every value has been read and before any of them is applied.
        typedArray.recycle()

        setIconSize(iconSize)

        tv_item_sign_detail.text = detail
        iv_item_sign_background.setImageResource(uncheckedResId)
    }

    /**
     * Converts the same dp value into both width and height, so the icon is square. No layout is
     * requested here, so the new size waits for the next layout pass.
     */
    fun setIconSize(value: Float) {
        val layoutParams = iv_item_sign_background.layoutParams as FrameLayout.LayoutParams
        layoutParams.width = GalleryActionUtils.dpToPxNoActivity(value)
        layoutParams.height = GalleryActionUtils.dpToPxNoActivity(value)
    }

    override fun onClick(v: View) {
        // Only an item in TYPE_TODAY reports the sign, but every tap sets the rewarded flag.
        if (state == SignType.TYPE_TODAY) {
            GoldManager.getInstance().accomplishTaskNotify(200001, true)
            ReportFacade.addItem(83179)
        }
        GoldSystemMainActivity.rewarded = true
    }

    fun setDetail(text: String) {
        // Items in the make-up or signed-today state ignore reward updates. The text is not stored
        // either, so a later switch to another state shows the previous detailText.
        if (state != SignType.TYPE_RESIGN && state != SignType.TYPE_SIGNED_TODAY) {
            detailText = text
            tv_item_sign_number.text = detailText
        }
    }

    fun setState(type: SignType) {
        state = type

        // The hook is hidden first, so only TYPE_SIGNED_TODAY ends up showing it.
        iv_item_sign_hook.visibility = View.GONE

        when (type) {
            SignType.TYPE_DEFAULT, SignType.TYPE_TODAY -> {
                iv_item_sign_background.setImageResource(uncheckedResId)
                tv_item_sign_number.text = detailText
                tv_item_sign_number.setTextColor(ContextCompat.getColor(context, R.color.sign_bg_item_deep))
            }
            SignType.TYPE_SIGNED -> {
                iv_item_sign_background.setImageResource(checkedResId)
                tv_item_sign_number.text = detailText
                tv_item_sign_number.setTextColor(ContextCompat.getColor(context, R.color.standard_white))
            }
            SignType.TYPE_RESIGN -> {
                iv_item_sign_background.setImageResource(uncheckedResId)
                tv_item_sign_number.text = "\u8865"
                tv_item_sign_number.setTextColor(ContextCompat.getColor(context, R.color.sign_bg_item_deep))
            }
            SignType.TYPE_SIGNED_TODAY -> {
                iv_item_sign_background.setImageResource(checkedResId)
                // The text colour is left as it was, since the number is cleared and the hook is
                // shown instead.
                tv_item_sign_number.text = ""
                iv_item_sign_hook.visibility = View.VISIBLE
            }
        }
    }
}
