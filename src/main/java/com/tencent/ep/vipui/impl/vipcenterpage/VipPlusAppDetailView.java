/*
 * Inflates the app detail layout, using the context that VipManager.resolveContext returns for the
 * host activity, and exposes its action button and privilege list container. Views are looked up
 * once in init, after the inflated layout is attached, and the getters return those references.
 */
package com.tencent.ep.vipui.impl.vipcenterpage;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.ep.vipui.res.LayoutIds;
import com.tencent.ep.vipui.res.ViewIds;
import vip.pay.core.VipManager;
import app.privilege.config.AppModel;
import app.privilege.config.PrivilegeModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VipPlusAppDetailView extends FrameLayout {

    private static final String TAG = "VIP-" + VipPlusAppDetailView.class.getSimpleName();
    /**
     * Static, so one map is shared by every instance.
     */
    public static Map<Integer, String> labels = new HashMap<Integer, String>();
    private Button actionButton;
    private AppModel appModel;
    private LinearLayout privilegeList;

    public VipPlusAppDetailView(@NonNull Activity activity) {
        super(activity);
        init(activity);
    }

    public VipPlusAppDetailView(@NonNull Activity activity, @Nullable AttributeSet attrs) {
        super(activity, attrs);
        init(activity);
    }

    public VipPlusAppDetailView(@NonNull Activity activity, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(activity, attrs, defStyleAttr);
        init(activity);
    }

    private void init(Activity activity) {
        Context context = VipManager.getInstance().resolveContext(activity);
        // Inflated with a null parent and then added, so the XML root's layout params are dropped
        // and the FrameLayout's defaults (match parent both ways) apply.
        View view = LayoutInflater.from(context).inflate(LayoutIds.epvip_vipplus_app_detail_view, null);
        addView(view);
        // findViewById searches the child just added, so these lookups must run after addView.
        ImageView logo = (ImageView) findViewById(ViewIds.app_detail_icon);
        TextView title = (TextView) findViewById(ViewIds.app_detail_name);
        actionButton = (Button) findViewById(ViewIds.app_detail_btn);
        privilegeList = (LinearLayout) findViewById(ViewIds.app_detail_privilege_list);
        TextView desc = (TextView) findViewById(ViewIds.app_detail_subtitle);
    }

    public AppModel getAppModel() {
        return appModel;
    }

    public View getButton() {
        return actionButton;
    }

    public View getPrivilegeViewArea() {
        return privilegeList;
    }

    /**
     * Reads privileges from appModel, so appModel must be non-null when this is called.
     */
    public List<PrivilegeModel> getShowPrivilegeModels() {
        return appModel.privileges;
    }
}
