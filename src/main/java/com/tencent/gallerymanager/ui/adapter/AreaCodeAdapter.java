/*
 * Lists area codes as checkable rows inside a dialog and reports the choice to its owner through a
 * Handler. A row click flips the entry's checked state, and the row's position then decides what
 * happens. Positions 1 onward send message 101 with the position in arg1. Position 0 opens an
 * input dialog, and its confirmed text is sent as message 102. The list dialog is dismissed on
 * both paths.
 */
package com.tencent.gallerymanager.ui.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.model.NamedToggle;
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager;
import com.tencent.gallerymanager.ui.dialog.InputDialog;

import java.util.ArrayList;

public class AreaCodeAdapter extends BaseAdapter {

    private final Context context;

    private final ArrayList<NamedToggle> itemList;


    /**
     * Target for message 101 (picked row) and message 102 (typed code).
     */
    private final Handler handler;
    /**
     * The dialog that hosts this list; every click dismisses it.
     */
    private final Dialog dialog;
    private final Activity activity;

    public AreaCodeAdapter(Activity activity, Context context, ArrayList<NamedToggle> list,
                           Handler handler, Dialog dialog) {
        super();
        this.context = context;
        this.itemList = list;
        this.handler = handler;
        this.dialog = dialog;
        this.activity = activity;

    }

    /**
     * Cached row views, stored as the row's tag so that recycled rows skip findViewById.
     */
    static class ViewHolder {
        private CheckBox checkBox;
        private TextView textView;
    }

    /**
     * Flips the model first and then copies its state to the checkbox, so the box always shows the
     * stored value.
     */
    private void onItemChecked(CheckBox checkBox, int position) {
        NamedToggle data = itemList.get(position);
        // A null entry ignores the click completely, and no message is sent.
        if (data == null) {
            return;
        }
        data.setChecked(!data.isChecked());
        checkBox.setChecked(data.isChecked());
        onItemClicked(position);

    }

    private void onItemClicked(int position) {
        // Position 0 is never sent as a code; it, like any out-of-range position, leads to manual
        // entry. For example, clicking the third row sends what=101 with arg1=2.
        if (position >= 1 && position < itemList.size()) {
            Message msg = handler.obtainMessage(101, position, 0);
            handler.sendMessage(msg);
            dialog.dismiss();
        } else {
            dialog.dismiss();
            // The input dialog is built for the activity; the ok action is wired as the negative
            // button and cancel as the positive one.
            DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
            builder.setTitleRes(R.string.area_code);
            builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The dialog passed in is cast to InputDialog, the same type that
                    // createDialog(15) is cast to below.
                    String inputStr = ((InputDialog) dialog).getInputText();
                    // Null or empty input shows a toast and leaves the dialog open; only non-empty
                    // text is sent, as message 102 with the text in obj.
                    if (inputStr == null || inputStr.equals("")) {
                        Toast.makeText(context, context.getString(R.string.area_code), Toast.LENGTH_SHORT).show();
                    } else {
                        Message msg = new Message();
                        msg.what = 102;
                        msg.obj = inputStr;
                        handler.sendMessage(msg);
                        dialog.dismiss();
                    }
                }
            });

            builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            InputDialog inputDialog = (InputDialog) builder.createDialog(15);
            inputDialog.show();
        }
    }

    @Override
    public int getCount() {
        if (itemList != null)
            return itemList.size();
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (itemList != null)
            return itemList.get(position);
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated with no parent, so the root layout params from the XML are not applied.
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_area_code,
                    null);
            holder = new ViewHolder();
            holder.textView = (TextView) convertView
                    .findViewById(R.id.btn_area);


            holder.checkBox = (CheckBox) convertView
                    .findViewById(R.id.area_icon);


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The current position is stored on the checkbox at every bind, so a recycled row reports
        // the position it shows now.
        holder.checkBox.setTag(position);
        NamedToggle item = itemList.get(position);
        if (item != null) {
            holder.checkBox.setChecked(item.isChecked());
            holder.textView.setText(item.getLabel());
        }

        // The listener is replaced at each bind and reads the holder and position from tags
        // instead of capturing them.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewHolder holder = (ViewHolder) v.getTag();
                onItemChecked(holder.checkBox, (int) holder.checkBox.getTag());
            }
        });

        return convertView;
    }

}
