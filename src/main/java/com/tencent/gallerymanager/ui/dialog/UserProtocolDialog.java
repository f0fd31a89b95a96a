/*
 * Shows a consent dialog for the user privacy protocol, with a tappable protocol title, an agree
 * button and a disagree button. Agreeing stores a preference key that needShow reads, so the
 * dialog is not offered again, and notifies every registered ActionListener. Disagreeing finishes
 * the host Activity, on the first press when the test type is 0 and otherwise on the second press
 * after a toast. Listeners live in one list shared by register, unregister, the agree click and
 * onBackPressed, and each walk iterates a copy.
 */
package com.tencent.gallerymanager.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.ui.dialog.Base.BaseDialog;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ToastUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UserProtocolDialog extends BaseDialog{

    private static final String LINCESE = "<font color='#00beff'>《用户隐私保护协议》</font>";

    /**
     * Read only by onBackPressed and written by the overridden setCancelable. The constructor sets
     * it to false, so a back press cancels only if a caller later passes true.
     */
    private boolean mCancelable = true;
    /**
     * Chooses the disagree behaviour: 0 finishes the Activity on the first press, and any other
     * value (default -1) needs two presses.
     */
    private int mTestType = -1;
    private List<ActionListener> mOnActionListeners = new ArrayList<>();
    /**
     * Also cast to Activity when the user disagrees, so the dialog must be built with an Activity
     * context.
     */
    private Context mContext;
    private TextView mTextView;

    /**协议字串：<<用户隐私保护协议>> */
    private static final String USER_LIVENSE = "<br>我们将通过本 %s帮助您了解我们收集、使用、储存和共享个人信息的情况，以及您所享有的相关权利。"
            + "\n<br><br>您可以在相关界面访问、更正、删除您的个人信息并管理您的授权。";
    /**
     * Counts disagree presses that only showed the toast; a press that finds the count already at
     * 1 finishes the Activity.
     */
    private int disAgreeCount;

    public interface ActionListener{
        void onAgree();
        void onBackPressed();
    }

    /**
     * installContent must run before initView, since initView looks its views up in the inflated
     * layout. The two report items are logged on every construction, whether or not show is
     * called.
     */
    public UserProtocolDialog(Context context) {
        super(context);
        mContext = context;
        installContent();
        initView();

        ReportFacade.addItem(84013);
        ReportFacade.addItem(83544);
    }

    private void initView() {
        // Goes through the override below, so this only clears mCancelable.
        setCancelable(false);

        mButtonPositive = (Button) findViewById(R.id.dialog_button_button1);
        mButtonPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once this key is true, needShow returns false.
                PrefStore.getInstance().putBoolean("U_P_D_H_S", true);
                // The dialog is dismissed before listeners run. The listeners are walked over a
                // copy, as one may register or unregister inside onAgree.
                UserProtocolDialog.this.dismiss();

                ReportFacade.addItem(84014);
                ReportFacade.addItem(83545);

                if (mOnActionListeners != null && !mOnActionListeners.isEmpty()) {
                    for (ActionListener it : new ArrayList<>(mOnActionListeners)) {
                        if (it != null) it.onAgree();
                    }
                }
            }
        });

        mButtonNegative = (Button) findViewById(R.id.dialog_button_button2);
        mButtonNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportFacade.addItem(84015);
                ReportFacade.addItem(83546);
                // With mTestType -1, the first press raises disAgreeCount from 0 to 1 and shows
                // the toast. The second press sees 1, cancels the dialog and finishes the
                // Activity.
                if (mTestType == 0) {
                    UserProtocolDialog.this.cancel();
                    ((Activity) mContext).finish();
                } else {
                    if(disAgreeCount >= 1) {
                        UserProtocolDialog.this.cancel();
                        ((Activity) mContext).finish();
                    } else {
                        disAgreeCount++;
                        ToastUtils.showTopTipByRes(R.string.protocol_reject_toast, ToastUtils.TipType.TYPE_ORANGE);
                    }
                }
            }
        });

        mTextView = (TextView) findViewById(R.id.text_view_user_pro);
        final SpannableString string1 = new SpannableString("我们将通过本" + "《用户隐私保护协议》");
        final SpannableString string2 = new SpannableString("帮助您了解我们收集、使用、储存和共享个人信息的情况，以及您所享有的相关权利。");
        final SpannableString string3 = new SpannableString("您可以在相关界面访问、更正、删除您的个人信息并管理您的授权。");

        // AbsoluteSizeSpan(38) sets the size in pixels, so all three parts render at the same
        // fixed pixel size whatever the TextView's own text size is.
        string1.setSpan(new AbsoluteSizeSpan(38), 0, string1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        string2.setSpan(new AbsoluteSizeSpan(38), 0, string2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        string3.setSpan(new AbsoluteSizeSpan(38), 0, string3.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 6..16 covers the protocol title inside string1
        string1.setSpan(new ForegroundColorSpan(GalleryActionUtils.getColorCompat(R.color.light_blue)), 6, 16, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A tap sends the protocol page address to whatever app handles ACTION_VIEW for it.
        string1.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                jumpWeb("https://privacy.example/document/user-protocol");
            }
        }, 6, 16, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Builds the body as a newline, then string1 and string2 on one line, two newlines, then
        // string3; append keeps each part's spans.
        mTextView.append("\n");
        mTextView.append(string1);
        mTextView.append(string2);
        mTextView.append("\n");
        mTextView.append("\n");
        mTextView.append(string3);

        // LinkMovementMethod is what delivers taps to the ClickableSpan, and the transparent
        // highlight hides the colour flash on tap.
        mTextView.setMovementMethod(LinkMovementMethod.getInstance());
        mTextView.setHighlightColor(Color.TRANSPARENT);

    }

    private void installContent(){
        setContentView(R.layout.dialog_user_protocol);
    }

    private void jumpWeb(String url) {
        // Any failure, such as no app able to handle the intent, is swallowed, so a tap may do
        // nothing.
        try {
            Uri uri = Uri.parse(url);
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            mContext.startActivity(it);
        }catch (Exception e){}
    }

    /**
     * True only when U_P_S is true (default true) and U_P_D_H_S is false (default false). With
     * empty prefs that is true && !false = true; after agreeing it becomes false.
     */
    public static boolean needShow(){
        boolean libShow = PrefStore.getInstance().getBoolean("U_P_S", true);
        boolean createShow = PrefStore.getInstance().getBoolean("U_P_D_H_S", false);
        return libShow && ! createShow;
    }

    @Override
    public void onBackPressed() {
        // Listeners hear about the back press before any cancel, and also when the dialog stays
        // open.
        if (mOnActionListeners != null && !mOnActionListeners.isEmpty()) {
            for (ActionListener it : new ArrayList<>(mOnActionListeners)) {
                if (it != null) it.onBackPressed();
            }
        }

        if (mCancelable) cancel();
    }

    /**
     * There is no duplicate or null check: a listener added twice is called twice, and null
     * entries are skipped when the list is walked.
     */
    public void registerOnActionListener(ActionListener listener) {
        mOnActionListeners.add(listener);
    }

    @Override
    public void setCancelable(boolean cancelable) {
        mCancelable = cancelable;
    }

    public void setTestType(int type) {
        mTestType = type;
    }

    /**
     * Removes every entry identical (==) to the listener, so duplicates all go, and drops null
     * entries in the same pass. Removing through the Iterator avoids a
     * ConcurrentModificationException.
     */
    public void unregisterOnActionListener(ActionListener listener) {
        Iterator<ActionListener> it = mOnActionListeners.iterator();
        while (it.hasNext()) {
            ActionListener next = it.next();
            if (next == null) {
                it.remove(); // also clean up any null listeners
            } else if (next == listener) {
                it.remove();
            }
        }
    }
}
