/*
 * A bottom dialog with close, refuse and confirm buttons, whose layout is named by
 * getContentViewId. initView attaches this object as the click handler of all three buttons. Close
 * dismisses the dialog directly. Confirm and refuse only forward the click to the listener set
 * through setConformButton or setRefuseButton and leave the dialog open, so a listener that wants
 * it closed must dismiss it. A button whose listener is unset does nothing.
 */
package com.tencent.gallerymanager.ui.main.classification;

import android.content.Context;
import android.view.View;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.view.BaseBottomDialog;

public class RecommendUpdateDialog extends BaseBottomDialog implements View.OnClickListener {
    private View.OnClickListener onConformClickListener;
    private View.OnClickListener onRefuseClickListener;

    /**
     * Being protected, this constructor can be called only from this package or a subclass.
     */
    protected RecommendUpdateDialog(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        View closeBtn = findViewById(R.id.recommend_update_close);
        View refuseBtn = findViewById(R.id.recommend_update_refuse);
        View okBtn = findViewById(R.id.recommend_update_ok);

        closeBtn.setOnClickListener(this);
        refuseBtn.setOnClickListener(this);
        okBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.recommend_update_close:
                dismiss();
                break;
            case R.id.recommend_update_ok:
                if(onConformClickListener != null){
                    onConformClickListener.onClick(v);
                }
                break;
            case R.id.recommend_update_refuse:
                if(onRefuseClickListener != null){
                    onRefuseClickListener.onClick(v);
                }
                break;
        }
    }

    public void setConformButton(View.OnClickListener listener) {
        onConformClickListener = listener;
    }

    public void setRefuseButton(View.OnClickListener listener) {
        onRefuseClickListener = listener;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.dialog_recommend_update;
    }
}
