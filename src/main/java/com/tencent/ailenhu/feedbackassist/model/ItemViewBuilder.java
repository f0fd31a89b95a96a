/*
 * Turns a list of FeedbackItem entries into Android views for the feedback form. Each item of a
 * known type becomes one 60 dp horizontal row, with a title label taking 0.3 of the width and an
 * input taking 0.7. SPINNER items get a Spinner, EDIT items an EditText, and BUTTON items a status
 * text plus an upload button. A 1 dp grey divider follows every item, so an item of no known type
 * adds only the divider. The views come back in display order.
 */
package com.tencent.ailenhu.feedbackassist.model;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import lib.feedback.assist.core.Drawables;
import lib.feedback.assist.core.util.display.DisplayUtil;

import com.tencent.ailenhu.feedbackassist.fg.FeedbackConfig;

import java.util.ArrayList;

public class ItemViewBuilder {

    private Context context;
    private Resources resources;

    /**
     * resources supplies the spinner and button drawables, while context builds the views.
     */
    public ItemViewBuilder(Context context, Resources resources) {
        this.context = context;
        this.resources = resources;
    }

    /**
     * 功  能: 将eventItems转为布局视图，传入OnItemSelectedListener来设置选择事件
     */
    public ArrayList<View> buildItemViews(ArrayList<FeedbackItem> eventItems, AdapterView.OnItemSelectedListener selectedItemListener) {
        // i counts items from 1 and is raised before use; it becomes the control ids below.
        int i = 0;
        ArrayList<View> views = new ArrayList<>();
        for (FeedbackItem feedbackItem : eventItems) {
            i++;
            LinearLayout itemLayout = new LinearLayout(context);
            //Item为横向
            itemLayout.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            itemParams.weight = 1;
            itemParams.height = DisplayUtil.dpToPx(context, 60);
            itemLayout.setLayoutParams(itemParams);
            itemLayout.setGravity(Gravity.CENTER_VERTICAL);
            LinearLayout.LayoutParams wrapParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            if (feedbackItem.type == ItemType.SPINNER) {
                TextView textView = new TextView(context);
                // Width 0 with weights 0.3 and 0.7 splits the row's remaining width between label
                // and control.
                wrapParams.width = 0;
                wrapParams.weight = 0.3f;
                wrapParams.leftMargin = DisplayUtil.dpToPx(context, 20);
                textView.setLayoutParams(wrapParams);
                textView.setTextSize(16);
                textView.setTextColor(Color.rgb(77, 77, 77));
                textView.setText(feedbackItem.title);
                //用于Spinner显示的关键信息
                Spinner spinner = new Spinner(context, -1);
                spinner.setBackground(resources.getDrawable(Drawables.fbck_spinner_drop_down_shape));
                spinner.setAdapter(new OptionsAdapter(context, feedbackItem.options));
                spinner.setOnItemSelectedListener(selectedItemListener);
                // value holds the selected option index as text; if parsing or selecting fails,
                // the first option is selected.
                try {
                    spinner.setSelection(Integer.parseInt(feedbackItem.value));
                } catch (Exception e) {
                    spinner.setSelection(0);
                }
                textParams.width = 0;
                textParams.weight = 0.7f;
                textParams.rightMargin = DisplayUtil.dpToPx(context, 20);
                // The spinner's id is the item's zero-based position in eventItems, while EDIT and
                // BUTTON controls below get the one-based i.
                spinner.setId(i - 1);
                spinner.setLayoutParams(textParams);
                itemLayout.addView(textView);
                itemLayout.addView(spinner);
                views.add(itemLayout);
            } else if (feedbackItem.type == ItemType.EDIT) {
                TextView textView = new TextView(context);
                wrapParams.width = 0;
                wrapParams.weight = 0.3f;
                wrapParams.leftMargin = DisplayUtil.dpToPx(context, 20);
                textView.setLayoutParams(wrapParams);
                textView.setTextSize(16);
                textView.setTextColor(Color.rgb(77, 77, 77));
                textView.setText(feedbackItem.title);
                EditText editText = new EditText(context);
                editText.setText(feedbackItem.value);
                editText.setTextSize(14);
                editText.setGravity(Gravity.RIGHT);
                editText.setTextColor(Color.rgb(170, 170, 170));
                textParams.width = 0;
                textParams.weight = 0.7f;
                textParams.rightMargin = DisplayUtil.dpToPx(context, 20);
                editText.setLayoutParams(textParams);
                editText.setBackground(null);
                editText.setId(i);
                editText.addTextChangedListener(new ItemTextWatcher(feedbackItem));
                itemLayout.addView(textView);
                itemLayout.addView(editText);
                views.add(itemLayout);
            } else if (feedbackItem.type == ItemType.BUTTON) {
                TextView textView = new TextView(context);
                wrapParams.width = 0;
                wrapParams.weight = 0.3f;
                wrapParams.leftMargin = DisplayUtil.dpToPx(context, 20);
                textView.setLayoutParams(wrapParams);
                textView.setTextSize(16);
                textView.setTextColor(Color.rgb(255, 73, 0));
                textView.setText(feedbackItem.title);
                //显示目录操作信息
                TextView editText = new TextView(context);
                editText.setText("");
                editText.setTextSize(10);
                editText.setWidth(DisplayUtil.dpToPx(context, 100));
                editText.setHeight(DisplayUtil.dpToPx(context, 20));
                editText.setTextColor(Color.rgb(255, 73, 0));
                editText.setId(i);
                // The item's value is cleared each time its views are built, so toKeyValue yields
                // "key:" until something sets it.
                feedbackItem.value = "";
                //构造上传按钮
                Button button = new Button(context);
                button.setText("上传");

                // Here textParams gets only a right margin and no weight, so the button keeps the
                // 50 dp width set next rather than a share of the row.
                textParams.rightMargin = DisplayUtil.dpToPx(context,20);
                button.setLayoutParams(textParams);
                button.setWidth(DisplayUtil.dpToPx(context,50));
                button.setTextSize(14);
                button.setGravity(Gravity.CENTER);
                button.setTextColor(Color.rgb(255,255,255));
                button.setBackground(resources.getDrawable(Drawables.fbck_buttongreenshape));
                // Only the item titled 添加附件 gets an upload action; its listener receives i, the
                // same id as the row's status text.
                if (feedbackItem.title.equals("添加附件")) {
                    UploadClickListener testUploadClickListener = new UploadClickListener((Activity) context);
                    testUploadClickListener.setId(i);
                    button.setOnClickListener(testUploadClickListener);
                }
                itemLayout.addView(textView);
                itemLayout.addView(editText);
                itemLayout.addView(button);
                views.add(itemLayout);
            }
            // The divider is added after every item, even one whose type matched no branch and so
            // produced no row.
            TextView splitLine = new TextView(context);
            splitLine.setBackgroundColor(Color.rgb(238, 238, 238));
            // Divider width is FeedbackConfig.width used as pixels (240 by default), not converted
            // from dp.
            splitLine.setWidth(FeedbackConfig.getInstance().width);
            splitLine.setHeight(DisplayUtil.dpToPx(context, 1));
            views.add(splitLine);
        }
        return views;
    }
}
