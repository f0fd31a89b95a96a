/*
 * Shows face-cluster relation analysis results in a list, using two handlers: a main-looper
 * handler that updates views and a handler on a dedicated HandlerThread that polls the server and
 * sends correction reports. startAnalysis proceeds only once face clustering reports version 7 and
 * classification is finished; otherwise it shows a waiting message and relies on the event-bus
 * subscribers to call it again. After the relation upload succeeds, the work handler polls every
 * five seconds until a result list arrives, which the UI handler filters and hands to the adapter.
 * Row buttons either restart the analysis with that row's label or open a dialog whose chosen
 * relation index is reported as a correction.
 */
package com.tencent.gallerymanager.ui.main.relations;

import BELVELIA.GetRelationAnalysisResp;
import BELVELIA.RelationResult;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.business.facecluster.ClusterItem;
import com.tencent.gallerymanager.business.facecluster.FaceClusterFacade;
import com.tencent.gallerymanager.classify.ClassifyManager;
import com.tencent.gallerymanager.service.category.ClassifyEngine;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.components.twowayview.NCLinearLayoutManager;
import com.tencent.gallerymanager.ui.main.relations.groups.RelationListener;
import com.tencent.gallerymanager.ui.main.relations.groups.RelationReporter;
import com.tencent.gallerymanager.ui.view.TrafficLightLoading;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.event2.ClassifyEvent;
import com.tencent.gallerymanager.event2.FaceClusterEvent;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RelationTest2Activity extends BaseFragmentTintBarActivity implements ViewClickCallback {

    /**
     * Looper thread for workHandler; it is started in initViews and quit in onDestroy.
     */
    private HandlerThread workThread;

    /**
     * uiHandler handles codes 2 (top tip), 21 (loading view) and 23 (fill results); workHandler
     * handles 1 (poll) and 9 (send correction). Both are created in initViews, so they are null
     * until onCreate has run.
     */
    private Handler uiHandler;
    private Handler workHandler;

    /**
     * Indexed by RelationResult.relationType and also used as the dialog's item list, so a dialog
     * position is the same number as the relation type it names; the display assumes the server's
     * relationType values index this array.
     */
    private final String[] relationLabels = new String[]{"未知", "我", "爱人", "父亲", "母亲", "宝宝", "好朋友", "朋友", "同学", "同事", "亲戚"};

    private RecyclerView recyclerView;
    private View loadingLayout, dataLayout;
    private TextView loadingText;
    private TrafficLightLoading trafficLoading;
    private RelationAdapter adapter;

    /**
     * Callers must pass 0 to 10, the array's range; any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    private String getRelationLabel(int index) {
        return relationLabels[index];
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_relation_test2);
        initViews();

        // Registered before the first startAnalysis so that a later completion event can retry it;
        // the isRegistered check avoids EventBus's exception on registering the same subscriber
        // twice.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        // Label id 0 is used for the initial request and for event retries; row clicks pass the
        // row's label instead.
        startAnalysis(0);
    }

    private void initViews() {
        adapter = new RelationAdapter();
        adapter.setListener(this);
        loadingLayout = findViewById(R.id.loading_layout);
        dataLayout = findViewById(R.id.data_layout);
        loadingText = (TextView) findViewById(R.id.tv_loading);
        trafficLoading = (TrafficLightLoading) findViewById(R.id.traffic_loading);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        NCLinearLayoutManager layoutManager = new NCLinearLayoutManager(this);
        layoutManager.setModuleName("relation_test_2");
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Starting the thread here lets workThread.getLooper() below return a live looper for
        // workHandler.
        workThread = ThreadPoolManager.getInstance().newHandlerThread("relation_TEST2");
        workThread.start();
        uiHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 2: {
                        //弹出提示
                        Object object = msg.obj;
                        if (object instanceof String) {
                            String msgStr = (String) object;
                            if (!TextUtils.isEmpty(msgStr)) {
                                ToastUtils.showTopTip(msgStr, ToastUtils.TipType.TYPE_ORANGE);
                            }
                        }
                        break;
                    }
                    // No braces here, so object is declared in the switch's own scope and case 23
                    // reuses it by assignment.
                    case 21:
                        //显示进度条界面
                        Object object = msg.obj;
                        if (object instanceof String) {
                            String msgStr = (String) object;
                            // Empty strings are ignored, leaving the current layout untouched.
                            if (!TextUtils.isEmpty(msgStr)) {
                                loadingLayout.setVisibility(View.VISIBLE);
                                dataLayout.setVisibility(View.GONE);
                                loadingText.setText(msgStr);
                                trafficLoading.setVisibility(View.VISIBLE);
                            }
                        }
                        break;

                    case 23: {
                        //结果数据填充
                        object = msg.obj;
                        if (object != null && object instanceof ArrayList) {
                            ArrayList<RelationResult> items = (ArrayList<RelationResult>) object;
                            if (items.size() > 0) {
                                // Rows with empty labels are dropped because onBindViewHolder and
                                // onItemClick parse the label as an integer cluster id. Example:
                                // results labelled "4", "" and "9" leave two rows.
                                ArrayList<RelationResult> items2 = new ArrayList<>(items.size());
                                for (RelationResult relationResult : items) {
                                    if (!TextUtils.isEmpty(relationResult.label)) {
                                        items2.add(relationResult);
                                    }
                                }
                                if (items2.size() > 0) {
                                    showDataLayout();
                                    // Replaces the adapter's list reference rather than appending;
                                    // notifyDataSetChanged then rebinds every row.
                                    adapter.setItems2(items2);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    showErrorMessage("服务器数据有问题");
                                }
                            } else {
                                showErrorMessage("服务器返回数据空的");
                            }
                        }
                        break;
                    }
                }
            }
        };
        workHandler = new Handler(workThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1: {
                        //轮询
                        GetRelationAnalysisResp resp = RelationReporter.fetchRelationAnalysis();
                        if (resp != null) {
                            // Status 0 reschedules the poll; -1 ends polling with an upload error;
                            // any other status is treated as finished and its resultList is
                            // forwarded as code 23. A null response also ends polling.
                            if (resp.status == 0) {
                                //5秒后再来
                                workHandler.removeMessages(1);
                                workHandler.sendEmptyMessageDelayed(1, 5 * 1000);
                            } else if (resp.status == -1) {
                                showErrorMessage("上传资料失败");
                            } else {
                                //拿到数据了
                                Message fillMsg = new Message();
                                fillMsg.what = 23;
                                fillMsg.obj = resp.resultList;
                                uiHandler.sendMessage(fillMsg);
                            }
                        } else {
                            //请求未知错误
                            showErrorMessage("服务器错误");
                        }
                        break;
                    }
                    case 9: {
                        //报错
                        Object object = msg.obj;
                        // arg1 carries the position picked in showCorrectionDialog; the corrected
                        // copy keeps the original label and only swaps in that relation type.
                        // Example: choosing the fourth entry gives which 3, so
                        // correctedRR.relationType is 3.
                        if (object != null && object instanceof RelationResult) {
                            RelationResult relationResult = (RelationResult) object;
                            RelationResult correctedRR = new RelationResult();
                            correctedRR.label = relationResult.label;
                            correctedRR.relationType = msg.arg1;
                            RelationReporter.reportErrorLabel(relationResult, correctedRR);
                            // Sent as code 2, so the thanks appears in the same orange top tip
                            // used for errors.
                            showErrorMessage("我们已经收到你的纠正报告，谢谢");
                        }
                        break;
                    }
                }
            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        // quit stops workThread's looper so queued polls no longer run; both handlers are then
        // cleared so no delayed message reaches this destroyed activity.
        workThread.quit();
        uiHandler.removeCallbacksAndMessages(null);
        workHandler.removeCallbacksAndMessages(null);
    }

    private void startAnalysis(int labelId) {
        // Both conditions must hold; otherwise only a waiting message is shown, nothing is
        // uploaded, and the event subscribers call this again later.
        if (FaceClusterFacade.getInstance().getVersion() == 7
                && ClassifyManager.getInstance().getClassifyState() == ClassifyEngine.STATE_FINISHED) {
            showLoadingMessage("人脸聚类结果内容上传...");
        } else {
            showLoadingMessage("人脸聚类/分类引擎正在工作，请稍候...");
            return;
        }

        // Polling starts only from this callback, five seconds after a code of 0; any other code
        // shows an upload failure and schedules no poll.
        RelationReporter.reportRelations(false, labelId, new RelationListener() {
            @Override
            public void onIndexChanged(int code) {
                if (code == 0) {
                    workHandler.removeMessages(1);
                    workHandler.sendEmptyMessageDelayed(1, 5 * 1000);
                    showLoadingMessage("正在分析结果...");
                } else {
                    showErrorMessage("上传资料失败");
                }
            }
        });
    }

    /**
     * Uses INVISIBLE rather than GONE, so the loading views keep their layout space while hidden.
     */
    private void showDataLayout() {
        loadingLayout.setVisibility(View.INVISIBLE);
        dataLayout.setVisibility(View.VISIBLE);
        trafficLoading.setVisibility(View.INVISIBLE);
    }

    /**
     * Posting through uiHandler lets this be called from workThread or a callback thread while the
     * view changes still happen on the main looper.
     */
    private void showLoadingMessage(String msg) {
        Message message = uiHandler.obtainMessage();
        message.what = 21;
        message.obj = msg;
        uiHandler.sendMessage(message);
    }

    /**
     * Used for both errors and notices; the text is shown as an orange top tip by case 2 of
     * uiHandler.
     */
    private void showErrorMessage(String msg) {
        Message message = uiHandler.obtainMessage();
        message.what = 2;
        message.obj = msg;
        uiHandler.sendMessage(message);
    }

    @Override
    public void onItemClick(View v, int position) {
        // The range check rejects NO_POSITION (-1) from getLayoutPosition and positions left stale
        // after the list was replaced.
        if (position > -1 && position < adapter.getItemCount()) {
            if (v.getId() == R.id.is_me_btn) {
                RelationResult rr = adapter.getItems().get(position);
                if (rr != null && !TextUtils.isEmpty(rr.label)) {
                    try {
                        // Restarts the whole flow with this row's label; a label that is not an
                        // integer throws NumberFormatException, which is caught and only logged.
                        startAnalysis(Integer.valueOf(rr.label));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } else if (v.getId() == R.id.check_wrong_btn) {
                RelationResult rr = adapter.getItems().get(position);
                if (rr != null && !TextUtils.isEmpty(rr.label)) {
                    showCorrectionDialog(rr);
                }
            }
        }
    }

    /**
     * Event id 1 retries startAnalysis(0), which proceeds only if its gate conditions now hold.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ClassifyEvent event) {
        if (event != null) {
            if (event.eventId == 1) {
                startAnalysis(0);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FaceClusterEvent event) {
        if (event != null) {
            // Id 5 likewise retries startAnalysis(0), so whichever of the two events arrives last
            // can pass the gate.
            if (event.id == 5) {
                startAnalysis(0);
            }
        }
    }


    /**
     * Keeps no copy of its own: items is whatever list setItems2 last supplied, and button clicks
     * are forwarded to the activity through listener.
     */
    class RelationAdapter extends RecyclerView.Adapter<RelationAdapter.RelationViewHolder> {

        ArrayList<RelationResult> items;
        ViewClickCallback listener;

        @Override
        public int getItemCount() {
            // items stays null until the first result list arrives, so the count is 0 and nothing
            // binds before then.
            if (getItems() != null) {
                return getItems().size();
            }
            return 0;
        }

        public ArrayList<RelationResult> getItems() {
            return items;
        }

        @Override
        public void onBindViewHolder(RelationViewHolder holder, int position) {
            RelationResult relationResult = getItems().get(position);
            if (relationResult != null) {
                holder.labelText.setText(String.valueOf("Label:" + relationResult.label));
                holder.relationText.setText(getRelationLabel(relationResult.relationType));
                // The label was checked non-empty before reaching the adapter and is parsed as the
                // cluster id whose cover image becomes the avatar.
                ClusterItem clusterItem = FaceClusterFacade.getInstance().getClusterItem(Integer.valueOf(relationResult.label));
                // Clearing when no usable cover exists stops a recycled row from keeping the
                // previous row's image.
                if (clusterItem != null && clusterItem.itemId > 0 && !TextUtils.isEmpty(clusterItem.coverPath)) {
                    Glide.with(RelationTest2Activity.this).load(clusterItem.coverPath).into(holder.avatarView);
                } else {
                    Glide.with(RelationTest2Activity.this).clear(holder.avatarView);
                }
            }
        }

        @Override
        public RelationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RelationViewHolder(LayoutInflater.from(RelationTest2Activity.this).inflate(R.layout.activity_relation_test_item, parent, false));
        }

        public void setItems2(ArrayList<RelationResult> items) {
            this.items = items;
        }

        public void setListener(ViewClickCallback listener) {
            this.listener = listener;
        }

        class RelationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            TextView labelText, relationText;
            ImageView avatarView;
            Button wrongButton;
            Button isMeButton;

            public RelationViewHolder(View itemView) {
                super(itemView);
                labelText = (TextView) itemView.findViewById(R.id.textView1);
                relationText = (TextView) itemView.findViewById(R.id.textView2);
                avatarView = (ImageView) itemView.findViewById(R.id.imageview);
                wrongButton = (Button) itemView.findViewById(R.id.check_wrong_btn);
                isMeButton = (Button) itemView.findViewById(R.id.is_me_btn);
                // Both buttons share one listener; onItemClick tells them apart by view id.
                isMeButton.setOnClickListener(this);
                wrongButton.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, getLayoutPosition());
                }
            }
        }
    }

    /**
     * The dialog only posts code 9 to workHandler, so the report itself runs on workThread; b is
     * final so the anonymous listener can capture the row.
     */
    public void showCorrectionDialog(final RelationResult b) {
        if (b != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder
                    .setTitle("请选择你认为对的关系")
                    .setItems(relationLabels,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Message message1 = workHandler.obtainMessage();
                                    message1.what = 9;
                                    message1.obj = b;
                                    message1.arg1 = which;
                                    workHandler.sendMessage(message1);
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }
}
