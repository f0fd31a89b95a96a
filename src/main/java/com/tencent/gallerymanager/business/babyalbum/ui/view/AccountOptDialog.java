/*
 * Bottom dialog that asks the user to pick one baby account for a delete, correct or add-photo
 * operation, and hands the chosen account to a listener. initView sets a title for the operation
 * type. initData then fills the content layout with one clickable row per account from
 * BabyAlbumManager. Each row is tagged with its BabyAccount so onClick can recover it. With
 * exactly one account the choice is made at once, the dialog is cancelled, and hasShow stops
 * show() from displaying it.
 */
package com.tencent.gallerymanager.business.babyalbum.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.babyalbum.BabyAlbumManager;
import com.tencent.gallerymanager.business.babyalbum.bean.BabyAccount;
import com.tencent.gallerymanager.ui.view.BaseBottomDialog;

import java.util.ArrayList;

public class AccountOptDialog extends BaseBottomDialog implements View.OnClickListener {
    /**
     * These are the operation types passed as the constructor's type. Only OPT_TYPE_DELETE shows
     * the delete mark on each row, and each of the three picks its own title in initView.
     */
    public static final int OPT_TYPE_DELETE = 0;
    public static final int OPT_TYPE_CORRECT = 1;
    public static final int OPT_TYPE_ADD_PHOTO = 2;

    private int mType;

    private LinearLayout mContentView;
    private TextView mTitleView;

    /**
     * Cleared when the single account was chosen automatically; show() checks it so the dialog is
     * not displayed with nothing to choose.
     */
    private boolean hasShow = true;

    public interface OnAccountSelectedListener {
        void onAccountSelected(BabyAccount b);
    }

    private AccountOptDialog.OnAccountSelectedListener mOnDialogItemClickListner;

    public AccountOptDialog(@NonNull Context context, int type, AccountOptDialog.OnAccountSelectedListener listner) {
        super(context);
        mType = type;
        mOnDialogItemClickListner = listner;
    }

    /**
     * A null account list returns before removeAllViews, so earlier rows stay. An empty list
     * reaches the loop and leaves the content empty.
     */
    private void initData() {
        ArrayList<BabyAccount> items = BabyAlbumManager.getInstance().getBabyAccounts();
        if (items == null) {
            return;
        }
        mContentView.removeAllViews();
        if (items.size() == 1) {
            // Only one account: select it directly without showing the dialog
            if (null != mOnDialogItemClickListner) {
                mOnDialogItemClickListner.onAccountSelected(items.get(0));
            }
            hasShow = false;
            cancel();
        } else {
            for (BabyAccount item : items) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.baby_account_opt_item, null);
                initItem(view, item);
                if (mContentView != null) {
                    // Every row gets weight 1, so rows share the layout's spare space equally.
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.weight = 1;
                    mContentView.addView(view, lp);
                }
            }
        }
    }

    private void initItem(View view, BabyAccount b) {
        ImageView headView = view.findViewById(R.id.baby_account_dialog_head);
        View deleteView = view.findViewById(R.id.baby_account_dialog_delete);
        if (mType != OPT_TYPE_DELETE) {
            deleteView.setVisibility(View.GONE);
        } else {
            deleteView.setVisibility(View.VISIBLE);
        }
        // The head image's id is replaced by the baby id, so lookups by its layout id no longer
        // find it afterwards.
        headView.setId(b.babyId);
        view.setTag(b);
        view.setOnClickListener(this);
        // The portrait load is posted to the head view's queue, so it runs after the current pass.
        // Glide shows the default head until the image arrives, cropped to a circle.
        headView.post(new Runnable() {
            @Override
            public void run() {
                Glide.with(getContext())
                        .load(b.portrait)
                        .placeholder(R.mipmap.account_default)
                        .apply(RequestOptions.circleCropTransform())
                        .into(headView);
            }
        });

    }


    @Override
    protected int getContentViewId() {
        return R.layout.baby_account_opt_dialog;
    }


    @Override
    protected void initView() {
        mContentView = findViewById(R.id.baby_account_content);
        mTitleView = findViewById(R.id.baby_account_title);

        switch (mType) {
            case OPT_TYPE_DELETE:
                mTitleView.setText("想要删除哪个宝宝帐号？");
                break;
            case OPT_TYPE_CORRECT:
                mTitleView.setText("哪个宝宝帐号想要找茬？");
                break;
            case OPT_TYPE_ADD_PHOTO:
                mTitleView.setText("要添加哪个宝宝的照片？");
                break;
            default:
        }
        initData();
    }

    @Override
    public void onClick(View v) {
        // Only rows built by initItem carry a BabyAccount tag; clicks on anything else are ignored
        // and do not close the dialog.
        if (v != null && v.getTag() != null && v.getTag() instanceof BabyAccount) {
            BabyAccount b = (BabyAccount) v.getTag();
            ReportFacade.addItem(84350);
            if (null != mOnDialogItemClickListner) {
//            将选择的宝宝回调出去   并 关闭底部dialog
                mOnDialogItemClickListner.onAccountSelected(b);
            }

            // Cancelled after the listener runs, whether or not a listener was set.
            cancel();
        }
    }

    @Override
    public void show() {
        if (hasShow)
            super.show();
    }
}
