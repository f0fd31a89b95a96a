/*
 * Shows a bottom-sheet consent dialog for the AI portrait feature and holds back a caller's action
 * until consent exists. requestAgreement checks two stored consent flags and runs the action at
 * once if consent is already there. Otherwise it fills in title and content, sets agreeListener
 * and shows the dialog. initView builds the body from subTitle followed by content, styles the
 * subTitle part, turns known agreement names into links, and sends both buttons through
 * agreeListener before dismissing. The action runs only after the agree button is tapped, and that
 * tap also writes the stored flags.
 */
package com.tencent.gallerymanager.ai.select

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView

import com.tencent.gallerymanager.R
import com.tencent.gallerymanager.prefs.PrefStore
import com.tencent.gallerymanager.ui.view.BaseBottomDialog
import com.tencent.gallerymanager.util.PicAiConfig
import com.tencent.gallerymanager.util.ResourceUtils
import com.tencent.gallerymanager.analytics.report.ReportFacade

import java.util.regex.Matcher
import java.util.regex.Pattern

class AigcAgreeDialog(private val activity: Activity) : BaseBottomDialog(activity) {
    var title: String = "AI写真服务声明"
    /**
     * Ends with a newline so content starts on its own line; initView also compiles it as a regex
     * to find and style this heading in the combined text.
     */
    val subTitle: String = "同意授权识别并上传人物照片用于AI写真服务\n"
    var content: String = ""
    /**
     * Receives true from the agree button and false from the close button; dismissing by a touch
     * outside goes through neither handler, so it is not called then.
     */
    var agreeListener: (Boolean) -> Unit = {}
    private lateinit var close: View
    private lateinit var agreeTitleView: TextView
    private lateinit var agreeLinkView: TextView
    private lateinit var agreeView: TextView
    override fun getContentViewId(): Int = R.layout.item_ai_agree_create

    override fun initView() {
        close = findViewById(R.id.more_menu_close)
        agreeTitleView = findViewById(R.id.tv_title)
        agreeLinkView = findViewById(R.id.tv_aigi_content)
        agreeView = findViewById(R.id.tv_agree_button)
        agreeTitleView.text = title
        // Plain text is set first so the SpannableString below and every matcher search work on
        // the same characters, which keeps match offsets valid for setSpan.
        agreeLinkView.text = "$subTitle$content"
        val spannableString = SpannableString(agreeLinkView.text)
        val findSubTitle = subTitle
        val pattern: Pattern = Pattern.compile(findSubTitle)
        val matcher: Matcher = pattern.matcher(agreeLinkView.text)
        while (matcher.find()) {
            val blackColorSpan = ForegroundColorSpan(Color.BLACK)
            val sizeSpan = AbsoluteSizeSpan(ResourceUtils.dpToPx(14F))
            spannableString.setSpan(blackColorSpan, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannableString.setSpan(sizeSpan, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        // With the content strings set by requestAgreement, only one of these four names occurs,
        // so each dialog gets one link; a name that does not occur adds no span.
        findLinkAgreement("《用户服务协议》", "https://rules.example/terms/user-service", agreeLinkView.text, spannableString)
        findLinkAgreement("《隐私政策》", "https://privacy.example/policy", agreeLinkView.text, spannableString)
        findLinkAgreement("《AI写真服务规范》", "https://rules.example/terms/ai-portrait", agreeLinkView.text, spannableString)
        findLinkAgreement("《AI写真（体验版）服务规范》", "https://rules.example/terms/ai-portrait", agreeLinkView.text, spannableString)
        agreeLinkView.text = spannableString
        // Without LinkMovementMethod the ClickableSpans would draw but not receive taps.
        agreeLinkView.movementMethod = LinkMovementMethod.getInstance()
        agreeView.setOnClickListener {
            agreeListener(true)
            dismiss()
        }
        close.setOnClickListener {
            agreeListener(false)
            dismiss()
        }
    }

    // Makes every occurrence of findSubTitle in agreeText a blue link that opens url
    private fun findLinkAgreement(findSubTitle: String, url: String, agreeText: CharSequence, spannableString: SpannableString) {
        val pattern: Pattern = Pattern.compile(findSubTitle)
        val matcher: Matcher = pattern.matcher(agreeText)
        while (matcher.find()) {
            spannableString.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    val uri = Uri.parse(url)
                    val it = Intent(Intent.ACTION_VIEW, uri)
                    activity.startActivity(it)
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = Color.BLUE
                    ds.isUnderlineText = false
                }

            }, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }


    companion object {
        // Runs agree directly when consent is already given, otherwise asks for it first
        fun requestAgreement(activity: Activity, isTemplate: Boolean, agree: () -> Unit) {
            val picAiAgreed = PicAiConfig.isFaceAgreed()
            // A template request skips the dialog when face consent alone is stored; any other
            // request needs the aigc_agree_key flag, which is checked next.
            if (isTemplate && picAiAgreed) {
                agree()
                return
            } else {
                if (PrefStore.getInstance().getBoolean("aigc_agree_key", false)) {
                    agree()
                    return
                }
                if (isTemplate) {
                    ReportFacade.report(85326)
                } else {
                    ReportFacade.report(85335)
                }
                AigcAgreeDialog(activity).apply {
                    // Title and content depend on whether face consent was already given; initView
                    // reads both, so they are set here before show().
                    title = if (!picAiAgreed) {
                        "AI写真服务声明"
                    } else {
                        "授权请求"
                    }
                    content = if (!picAiAgreed) {
                        "欢迎使用星光图库，我们需要使用您上传照片中的人像信息，以为您识别人像分类，并为您提供更好的视觉效果或生成动画形象，该信息为敏感个人信息，如不提供将无法使用本服务。您上传的照片将仅用于制作AI写真服务，不会用于其他用途。请您确保您拥有对前述照片合法权益方可上传，更多规则请您仔细阅读《AI写真（体验版）服务规范》。"
                    } else {
                        "欢迎使用星光图库，我们需要使用您上传照片中的人像信息用于制作AI写真服务，不会用于其他用途。请您确保您拥有对前述照片的合法权益方可上传，更多规则请您仔细阅读《AI写真服务规范》。"
                    }
                    agreeListener = {
                        if (isTemplate) {
                            ReportFacade.report(85327, if (it) "1" else "2")
                        } else {
                            ReportFacade.report(85336, if (it) "1" else "2")
                        }
                        if (it) {
                            // Face consent is written only when it was missing, and aigc_agree_key
                            // is set on every agreement, so a later call of either kind returns
                            // before showing the dialog.
                            if (!picAiAgreed) {
                                PicAiConfig.setFaceAgreed(true)
                            }
                            PrefStore.getInstance().putBoolean("aigc_agree_key", true)
                            agree()
                        }
                    }
                    setCanceledOnTouchOutside(true)
                    show()
                }
            }
        }
    }
}
