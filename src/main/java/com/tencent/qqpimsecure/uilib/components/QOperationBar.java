/*
 * Lays out a horizontal row of equally weighted QButton views built from a list of ButtonModel
 * objects. Every way of supplying models (a constructor, setDataModel or notifyDataChanged) ends
 * in layoutButtons. That method discards every child and the buttons list, then rebuilds both from
 * dataModels, so buttons and models stay aligned by index. With two or more models, the first,
 * middle and last buttons get position codes and backgrounds chosen by position and button type.
 * Both getButton lookups read that index-aligned list.
 */
package com.tencent.qqpimsecure.uilib.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import com.tencent.qqpimsecure.res.ColorRes;
import com.tencent.qqpimsecure.res.DrawableRes;
import com.tencent.gallerymanager.util.DensityUtil;
import com.tencent.qqpimsecure.uilib.components.model.ButtonModel;
import com.tencent.qqpimsecure.uilib.frame.ResourceHelper;

import java.util.ArrayList;
import java.util.List;

public class QOperationBar extends LinearLayout {
    /**
     * The caller's list is kept as is, so later edits to it appear only after notifyDataChanged or
     * setDataModel.
     */
    private List<ButtonModel> dataModels;

    private Context mContext;

    /**
     * Rebuilt by layoutButtons in model order, so index i here matches index i in dataModels.
     */
    private ArrayList<QButton> buttons = new ArrayList<QButton>();

    public QOperationBar(Context context) {
        super(context);
        this.mContext = context;

        init(context, null);
    }

    public QOperationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        // The attribute set is not read for button data; a bar inflated from XML stays empty until
        // setDataModel is called.
        init(context, null);
    }

    public QOperationBar(Context context, List<ButtonModel> dataModel) {
        super(context);
        this.mContext = context;
        init(context, dataModel);
    }

    private void init(Context context, List<ButtonModel> dataModel) {

        // 初始化背景颜色
        setBackgroundColor(ResourceHelper.getColor(context, ColorRes.toolbar_bg));
        // 设置排版内边距
        int padding = DensityUtil.dipToPx(context, 10.0f);

        // Buttons are centred vertically; the 10dp side padding and the 66.7dp minimum height
        // apply whether or not models are given.
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(padding, 0, padding, 0);
        setMinimumHeight(DensityUtil.dipToPx(context, 66.7f));

        setDataModel(dataModel);
    }

    @Override
    public void setBackgroundResource(int resid) {
        // Resolves the id through ResourceHelper rather than the framework's resources.
        super.setBackgroundDrawable(ResourceHelper.getDrawableById(mContext, resid));
    }

    /**
     * 获取第i个按钮
     */
    public QButton getButton(int i) {
        // Indexes into the buttons from the last layout and throws IndexOutOfBoundsException
        // outside 0 to size-1.
        return buttons.get(i);
    }

    /**
     * 获取模型对应的按钮，找不到时返回null
     */
    public QButton getButton(ButtonModel model) {
        // Matches the model with equals through indexOf and uses the same index in buttons.
        // dataModels must already be set, and the method returns null when the model is absent.
        int index = dataModels.indexOf(model);
        return index >= 0 ? getButton(index) : null;
    }

    /**
     * 通知数据改变
     */
    public void notifyDataChanged() {
        // Loops over the existing buttons, so dataModels needs at least that many entries; each
        // button receives the model at its index before the whole row is rebuilt.
        int buttonsSize = buttons.size();

        for (int i = 0; i < buttonsSize; i++) {
            QButton button = buttons.get(i);
            ButtonModel model = dataModels.get(i);
            button.setModel(model);
        }
        layoutButtons(QOperationBar.this);
    }

    /**
     * 设置数据模型
     */
    public void setDataModel(List<ButtonModel> dataModel) {
        // A null list leaves the current buttons in place, because layoutButtons returns early.
        this.dataModels = dataModel;
        layoutButtons(QOperationBar.this);
    }

    /**
     * 布局按钮
     */
    protected void layoutButtons(LinearLayout layout) {
        // With no models nothing changes, not even buttons laid out earlier.
        if (dataModels == null) {
            return;
        }

        // Views and the buttons list are cleared together so their indexes keep matching
        // dataModels.
        layout.removeAllViews();
        layout.setOrientation(HORIZONTAL);
        buttons.clear();

        int dataModelSize = dataModels.size();
        // 排列按钮背景
        for (int i = 0; i < dataModelSize; i++) {
            // With exactly one model, the location and background steps below are skipped and the
            // button keeps what QButton gives it. With three models the location codes come out as
            // 1, 2 and 3; with two, as 1 and 3.
            QButton button = new QButton(mContext, dataModels.get(i));

            // 判断按钮数量
            if (dataModelSize >= 2) {
                // 左
                if (i == 0) {
                    // 设置按钮位置为左边
                    button.mTypeLocation = 1;
                    // Button types other than 0x13, 0x15 and 0x11 keep their own background but
                    // still get a location code.
                    if (button.getButtonType() == 0x13) { // 蓝
                        button.setBackgroundDrawable(ResourceHelper.getDrawable(mContext,
                                DrawableRes.operationbar_button_left_bule));
                    } else if (button.getButtonType() == 0x15) {// 红
                        button.setBackgroundDrawable(ResourceHelper.getDrawable(mContext,
                                DrawableRes.operationbar_button_left_red));
                    } else if (button.getButtonType() == 0x11) {// 白
                        button.setBackgroundDrawable(ResourceHelper.getDrawable(mContext,
                                DrawableRes.operationbar_button_left_white));
                    }
                }
                // 右
                else if (i == dataModelSize - 1) {// 右
                    // 设置按钮位置为右边
                    button.mTypeLocation = 3;
                    if (button.getButtonType() == 0x13) { // 蓝
                        button.setBackgroundDrawable(ResourceHelper.getDrawable(mContext,
                                DrawableRes.operationbar_button_right_bule));
                    } else if (button.getButtonType() == 0x15) { // 红
                        button.setBackgroundDrawable(ResourceHelper.getDrawable(mContext,
                                DrawableRes.operationbar_button_right_red));
                    } else if (button.getButtonType() == 0x11) { // 白
                        button.setBackgroundDrawable(ResourceHelper.getDrawable(mContext,
                                DrawableRes.operationbar_button_right_white));
                    }
                }
                // 中
                else {
                    // 设置按钮位置为中间
                    button.mTypeLocation = 2;
                    if (button.getButtonType() == 0x13) { // 蓝
                        button.setBackgroundDrawable(ResourceHelper.getDrawable(mContext,
                                DrawableRes.operationbar_button_middle_bule));
                    } else if (button.getButtonType() == 0x15) { // 红
                        button.setBackgroundDrawable(ResourceHelper.getDrawable(mContext,
                                DrawableRes.operationbar_button_middle_red));
                    } else if (button.getButtonType() == 0x11) {// 白
                        button.setBackgroundDrawable(ResourceHelper.getDrawable(mContext,
                                DrawableRes.operationbar_button_middle_white));
                    }
                }
            }
            // The margin resolves to 0 pixels, so adjacent buttons sit flush against each other.
            int buttonMargin = DensityUtil.dipToPx(mContext, 0);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

            // Equal weights of 1 with fill-parent width give each button an equal share of the
            // space inside the padding, so four buttons each get a quarter.
            layoutParams.weight = 1;

            layoutParams.leftMargin = buttonMargin;
            layoutParams.rightMargin = buttonMargin;
            layoutParams.topMargin = 0;
            layoutParams.bottomMargin = 0;

            layout.addView(button, layoutParams);
            buttons.add(button);
        }
    }

    /**
     * Returns the stored list itself, or null if none was set.
     */
    public List<ButtonModel> getDataModel() {
        return dataModels;
    }

}
