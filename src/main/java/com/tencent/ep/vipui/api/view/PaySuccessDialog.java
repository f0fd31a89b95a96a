/*
 * Centered dialog, built from a PrivilegeState, that shows up to eight privileges in a grid and
 * reports stats when the state's pageIndex is 2. onCreate sets up the window and both buttons,
 * then loads the privilege config on a ThreadManager worker, flattens the privileges of every app
 * model, and posts the adapter back to the UI thread. onShow and the open button each report their
 * own stat, for pageIndex 2 only.
 */
package com.tencent.ep.vipui.api.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.GridView;

import app.privilege.config.AppModel;
import app.privilege.config.PrivilegeConfig;
import app.privilege.config.PrivilegeConfigLoader;
import app.privilege.manager.PrivilegeState;

import app.service.ServiceManager;
import app.service.contract.ThreadManager;

import com.tencent.gallerymanager.util.DisplayUtils;

import com.tencent.ep.vipui.res.ColorIds;
import com.tencent.ep.vipui.res.LayoutIds;
import com.tencent.ep.vipui.res.ViewIds;

import app.framework.core.ui.page.UiThreadRunner;

import com.tencent.ep.vipui.impl.view.EpBaseDialog;
import com.tencent.ep.vipui.impl.vipcenterpage.PrivilegeListAdapter;
import com.tencent.ep.vipui.impl.vipcenterpage.VipCenterPresenter;

import vip.pay.core.StatHelper;
import vip.pay.core.VipManager;

import java.util.ArrayList;
import java.util.List;

public class PaySuccessDialog extends EpBaseDialog {
    protected Activity mContext;
    private PrivilegeState mPayRespone;
    private GridView mGridView;
    private PrivilegeListAdapter mAdapter;


    public PaySuccessDialog(Activity context, PrivilegeState payRespone) {
        super(context);
        mContext = context;
        mPayRespone = payRespone;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);

        // Zero side padding plus MATCH_PARENT width lets the content span the whole window width.
        // The transparent decor background leaves only the layout's own drawing visible.
        int margin = DisplayUtils.dipToPx(mContext, 0);
        View decorView = window.getDecorView();
        decorView.setPadding(margin, 0, margin, 0);
        decorView.setBackgroundColor(Color.TRANSPARENT);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        VipManager vipManager = VipManager.getInstance();
        Context wrappedContext = vipManager.resolveContext(mContext);
        View contentView = LayoutInflater.from(wrappedContext).inflate(LayoutIds.epvip_plus_buy_success_page, null);
        mGridView = (GridView) contentView.findViewById(ViewIds.privilege_list);
        // A fully transparent selector and cache-color hint keep the grid from drawing a highlight
        // or fill behind pressed cells.
        mGridView.setSelector(new ColorDrawable(Color.parseColor("#00000000")));
        mGridView.setCacheColorHint(VipManager.getInstance().getAppContext().getResources().getColor((ColorIds.epvip_transparent)));
        contentView.findViewById(ViewIds.close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        contentView.findViewById(ViewIds.open_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mPayRespone.pageIndex == 2) {
                    // The params are the state's message plus, when productList is non-empty, the
                    // coupon code of its first product, so the list holds one or two entries.
                    ArrayList<String> params = new ArrayList<String>();
                    params.add(mPayRespone.message);
                    if (mPayRespone.productList != null && mPayRespone.productList.size() > 0) {
                        params.add(mPayRespone.productList.get(0).couponCode);
                    }
                    StatHelper.reportParams(276352, params);
                }
            }
        });

        super.setContentView(contentView);
        ThreadManager threadManager = ServiceManager.getService(ThreadManager.class);
        // Config loading runs on a worker thread. Only setAdapter is posted back, because views
        // must be changed on the UI thread.
        threadManager.addTask(new Runnable() {
            @Override
            public void run() {
                PrivilegeConfig config = PrivilegeConfigLoader.loadConfig(80003);
                // Grid order follows the app models as sortApps leaves them, with each model's
                // privileges kept in their own order.
                VipCenterPresenter.sortApps(config);
                if (config != null) {
                    List privileges = new ArrayList();
                    for (AppModel appModel : config.appModels) {
                        privileges.addAll(appModel.privileges);
                    }
                    // A null config or no privileges leaves the grid without an adapter. The list
                    // is capped at 8, so 11 privileges show the first 8 and 5 show all 5.
                    if (privileges.size() > 0) {
                        mAdapter = new PrivilegeListAdapter(mContext, privileges.size() >= 8 ? privileges.subList(0, 8) : privileges);
                        UiThreadRunner.post(new Runnable() {
                            @Override
                            public void run() {
                                mGridView.setAdapter(mAdapter);
                            }
                        });
                    }
                }
            }
        }, "update");
    }

    @Override
    protected void onShow() {
        super.onShow();
        // Reports with the same parameters the open button uses, but under a different event id.
        if (mPayRespone.pageIndex == 2) {
            ArrayList<String> params = new ArrayList<String>();
            params.add(mPayRespone.message);
            if (mPayRespone.productList != null && mPayRespone.productList.size() > 0) {
                params.add(mPayRespone.productList.get(0).couponCode);
            }
            StatHelper.reportParams(276351, params);
        }
    }


}
