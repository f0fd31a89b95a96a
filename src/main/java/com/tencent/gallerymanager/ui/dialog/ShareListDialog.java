/*
 * Shows a list of share targets in a dialog and reports the tapped one to a registered listener.
 * The constructor stores the list, sets the content layout and only then wires the views, because
 * setupView looks them up in that layout. ShareAdapter reads the same list the dialog holds, and
 * the item-click handler indexes that list by the clicked position, so row positions and list
 * indices match. The cancel view only dismisses the dialog; nothing reaches the listener in that
 * case.
 */
package com.tencent.gallerymanager.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.dialog.Base.BaseDialog;
import com.tencent.gallerymanager.util.share.ShareHelper;

import java.util.List;

/**
 *  分享列表选择
 */

public class ShareListDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Callback for the chosen row; it receives the list element at the clicked position.
     */
    public interface ShareItemListener {
        void onShareItemSelected(ShareHelper.ShareItem item);
    }

    private List<ShareHelper.ShareItem> mShareInfos;
    private ListView mListView;
    private ShareItemListener mShareItemListener;

    /**
     * The list is stored as given; a null list leaves the adapter with zero rows.
     */
    public ShareListDialog(Context context, List<ShareHelper.ShareItem> shareInfos) {
        super(context);
        mShareInfos = shareInfos;
        installContent();
        setupView();
    }

    private void installContent() {
        mWindow.setContentView(R.layout.dialog_share_list);
    }

    private void setupView() {
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        mListView = (ListView) findViewById(R.id.lv_share);
        ShareAdapter adapter = new ShareAdapter();
        mListView.setAdapter(adapter);
        // The listener field is read at click time, so setShareItemListener may be called after
        // construction; clicks with no listener set are ignored.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mShareItemListener != null) {
                    mShareItemListener.onShareItemSelected(mShareInfos.get(position));
                }
            }
        });
    }


    public class ShareAdapter extends BaseAdapter {
        public ShareAdapter() {

        }

        @Override
        public int getCount() {
            // Null and empty lists both give 0 rows, so the ListView never asks getView for a row
            // and getView never touches a null list.
            if (mShareInfos != null && mShareInfos.size() > 0) {
                return mShareInfos.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            if (mShareInfos != null && position >= 0 && position < mShareInfos.size()) {
                return mShareInfos.get(position);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A recycled row keeps its ViewHolder in its tag, so the two findViewById lookups run
            // only when a fresh row is inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_share, null);
                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.tv_share_text);
                holder.icon = (ImageView) convertView.findViewById(R.id.iv_share_icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The position is written to the title view's tag on every bind, because a recycled
            // row moves to a new position.
            holder.title.setTag(position);
            ShareHelper.ShareItem itemBean = mShareInfos.get(position);
            if (itemBean != null) {
                holder.icon.setImageResource(itemBean.iconRes);
                holder.title.setText(itemBean.label);
            }
            return convertView;
        }

    }

    static class ViewHolder {
        private TextView title;
        private ImageView icon;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // Only the cancel view registers this dialog as its click listener, so this is the
            // only case handled.
            case R.id.tv_cancel:
                dismiss();
                break;
        }
    }

    public void setShareItemListener(ShareItemListener shareItemListener) {
        mShareItemListener = shareItemListener;
    }
}
