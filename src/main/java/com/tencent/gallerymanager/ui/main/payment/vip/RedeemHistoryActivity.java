/*
 * Lists order records returned by OrderApi.queryOrders. onCreate first calls initViews, which
 * attaches HistoryAdapter to an empty records list, hides both the list and the empty view and
 * shows a loading indicator. It then calls loadHistory, which queries orders for
 * VipSdkConfig.defaultScene on a worker thread. The result is posted to handler, which refills
 * records, shows either the list or the empty view, dismisses the loading indicator and notifies
 * the adapter. HistoryAdapter reads records straight from the outer activity.
 */
package com.tencent.gallerymanager.ui.main.payment.vip;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class RedeemHistoryActivity extends BaseFragmentTintBarActivity implements View.OnClickListener {
    private ListView listView;
    private HistoryAdapter adapter;
    /**
     * Read by HistoryAdapter and changed only inside the runnable that loadHistory posts.
     */
    private ArrayList<vip.order.OrderInfo> records;
    private View emptyView;

    private void initViews() {
        emptyView = findViewById(R.id.empty_view);
        listView = findViewById(R.id.listview);
        adapter = new HistoryAdapter(this);
        records = new ArrayList<>();
        listView.setAdapter(adapter);
        // Both views stay hidden until the first result picks one of them.
        listView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        findViewById(R.id.main_title_back_new_btn).setOnClickListener(this);
        showLoading(getString(R.string.loading));
        onViewsReady();
    }

    private void loadHistory() {
        ThreadPoolManager.getInstance().submitCommon(new Runnable() {
            @Override
            public void run() {
                vip.order.OrderApi.queryOrders(VipSdkConfig.defaultScene, new vip.order.OrderListCallback() {

                    @Override
                    public int getErrorCode() {
                        return VipPlusManager.Companion.getVipAccountType();
                    }

                    @Override
                    public void onFail() {
                    }

                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onOrdersLoaded(int retCode, final List<vip.order.OrderInfo> orders) {
                        String message = "onResult retCode:" + retCode + ";list:" + orders;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Cleared first so that a repeated result replaces the list rather
                                // than appending to it. Null entries are dropped, so a list
                                // holding only nulls still takes the non-empty branch and shows an
                                // empty list view.
                                records.clear();
                                if (orders != null && orders.size() > 0) {
                                    for (vip.order.OrderInfo entity : orders) {
                                        if (entity != null) {
                                            records.add(entity);
                                        }
                                    }
                                    listView.setVisibility(View.VISIBLE);
                                    emptyView.setVisibility(View.GONE);
                                } else {
                                    emptyView.setVisibility(View.VISIBLE);
                                    listView.setVisibility(View.GONE);
                                }
                                // Only this path dismisses the loading indicator; onFail,
                                // onSuccess and onCancel leave it showing.
                                dismissLoadingDialog();
                                // Runs after records is refilled, so the list is redrawn from the
                                // new contents.
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                });
            }
        }, "showData");
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.main_title_back_new_btn) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem_history);
        initViews();
        // Runs after initViews, because the callback uses the records, listView, emptyView and
        // adapter created there.
        loadHistory();
    }

    private void onViewsReady() {
    }

    class HistoryAdapter extends BaseAdapter {
        private Context context;

        public HistoryAdapter(Context context) {
            this.context = context;
        }

        /**
         * createTime is in seconds, so it is multiplied by 1000 to get the milliseconds
         * SimpleDateFormat expects; for example, 90 becomes 90000. The pattern is rendered in the
         * default time zone.
         */
        String formatTime(long timeInSecond) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(timeInSecond * 1000);
        }

        @Override
        public int getCount() {
            // A null records gives zero rows, so getView is not asked for any row.
            return records == null ? 0 : records.size();
        }

        @Override
        public Object getItem(int i) {
            if (records == null) {
                return null;
            }
            return records.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            // Rows are recycled. A new row is inflated and its three text views are kept in a
            // ViewHolder stored as the tag, and a reused row gets its holder back from that tag.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_redeem_history_item, null);
                holder = new ViewHolder();
                holder.title = convertView.findViewById(R.id.title);
                holder.exchangeTime = convertView.findViewById(R.id.exchange_time);
                holder.code = convertView.findViewById(R.id.code);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            vip.order.OrderInfo entity = (vip.order.OrderInfo) getItem(i);
            // A null entry leaves the row's text as it was.
            if (entity != null) {

                holder.title.setText(entity.description);
                holder.exchangeTime.setText(formatTime(entity.createTime));
                holder.code.setText(entity.orderId);
            }
            return convertView;
        }
    }

    private class ViewHolder {
        TextView title;
        TextView exchangeTime;
        TextView code;
    }
}
