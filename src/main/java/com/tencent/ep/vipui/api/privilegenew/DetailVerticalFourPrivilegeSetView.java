/*
 * Renders a privilege set as a poster image with a vertical list of up to four rights laid over
 * it. init builds a RelativeLayout inside the inherited contentLayout that holds the poster and
 * the list. bind then loads the poster, checks the rights and installs a fresh adapter whose rows
 * are PrivilegeRightTagView cells. Row taps go to the PrivilegeActionListener with the set and the
 * right at that position.
 */
package com.tencent.ep.vipui.api.privilegenew;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import app.service.ServiceManager;
import app.sdk.core.common.service.contract.image.ImageLoader;

import com.tencent.gallerymanager.util.DisplayUtils;
import com.tencent.gallerymanager.util.ScreenUtils;
import com.tencent.ep.vipui.res.ColorIds;
import vip.pay.core.VipManager;

import com.tencent.ep.vip.api.privilegenew.PrivilegeRight;
import com.tencent.ep.vip.api.privilegenew.PrivilegeSet;
import com.tencent.ep.vipui.api.view.NestedListView;

import vip.pay.PrivilegeRightTagView;
import vip.pay.PrivilegeSetView;

import java.util.ArrayList;
import java.util.List;

public class DetailVerticalFourPrivilegeSetView extends PrivilegeSetView {

    private Context hostContext;
    private ImageView posterImage;
    private NestedListView privilegeList;

    public DetailVerticalFourPrivilegeSetView(Context context) {
        super(context);
        init(context);
    }

    public DetailVerticalFourPrivilegeSetView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DetailVerticalFourPrivilegeSetView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        hostContext = context;

        // Insets the content by 12dp on the left and right only, with no top or bottom padding.
        setPadding(DisplayUtils.dip2px(context, 12), 0,DisplayUtils.dip2px(hostContext, 12), 0);

        RelativeLayout container = new RelativeLayout(hostContext);
        contentLayout.addView(container);

        // 海报图
        posterImage = new ImageView(hostContext);
        // The poster is capped at the screen size. With adjustViewBounds on and a MATCH_PARENT
        // width, its height follows the image's aspect ratio.
        posterImage.setMaxHeight(ScreenUtils.getScreenHeight());
        posterImage.setMaxWidth(ScreenUtils.getScreenWidth());
        posterImage.setAdjustViewBounds(true);
        posterImage.setScaleType(ImageView.ScaleType.FIT_XY);

        RelativeLayout.LayoutParams posterImageParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        container.addView(posterImage,posterImageParams);


        privilegeList = new NestedListView(hostContext);
        privilegeList.setDividerHeight(0);
        // A fully transparent selector keeps row presses from drawing a highlight.
        privilegeList.setSelector(new ColorDrawable(Color.parseColor("#00000000")));
        privilegeList.setCacheColorHint(VipManager.getInstance().getAppContext().getResources().getColor(ColorIds.epvip_transparent));

        RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // The list starts 148dp from the left edge and is centered vertically in the same
        // RelativeLayout, so it sits over the poster rather than below it.
        listParams.leftMargin = DisplayUtils.dip2px(hostContext, 148);
        listParams.addRule(RelativeLayout.CENTER_VERTICAL);
        container.addView(privilegeList,listParams);
    }

    @Override
    public void bind(final PrivilegeSet set, final PrivilegeActionListener listener) {
        super.bind(set, listener);
        // The poster loads before the rights check, so a set with a poster URL but too few rights
        // still starts the load, even though the view is then hidden.
        if(!TextUtils.isEmpty(set.posterUrl)){
            ImageLoader loader = ServiceManager.getService(ImageLoader.class);
            Uri uri = Uri.parse(set.posterUrl);
            loader.loadUri(uri).resize(-1,-1).intoImageView(posterImage);
        }

        // Fewer than two rights, or a null list, hides the whole view and no adapter is set. For
        // example, a set with one right ends up GONE.
        List<PrivilegeRight> rights = set.rights;
        // 检查一下数据的合法性
        if(rights == null || rights.size() < 2){
            // 不合法，隐藏不展示
            setVisibility(View.GONE);
            return;
        }
        // 大于 4 个的，取排序靠前的4个
        if(set.rights.size() > 4){
            // subList is a view over the first four entries, not a copy. A set with 6 rights shows
            // indexes 0 to 3.
            rights = set.rights.subList(0, 4);
        }
        PrivilegeAdapter adapter = new PrivilegeAdapter(hostContext, rights);
        privilegeList.setAdapter(adapter);
        privilegeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This indexes set.rights rather than the trimmed list. It still lines up because
                // the shown rows are always a prefix of set.rights, so row 2 is set.rights.get(2).
                listener.onRightClick(set, set.rights.get(position));
            }
        });
    }

    /**
     * Carries the cell view on the row's tag, so a recycled convertView can be rebound without
     * building a new PrivilegeRightTagView.
     */
    public final class PrivilegeViewHolder {
        public PrivilegeRightTagView view;
    }

    /**
     * Feeds the trimmed rights to the list, one tag view per right. The click handler works from
     * the position alone, so getItem and getItemId are not relied on there.
     */
    public class PrivilegeAdapter extends BaseAdapter {

        private Context context;
        private List<PrivilegeRight> rights = new ArrayList<>();

        public PrivilegeAdapter(Context context, List<PrivilegeRight> rights) {
            this.context = context;
            this.rights = rights;
        }

        @Override
        public int getCount() {
            return rights.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PrivilegeViewHolder holder = null;
            if (convertView == null) {
                PrivilegeRightTagView privilegeTagView = new PrivilegeRightTagView(context);
                convertView = privilegeTagView;
                holder = new PrivilegeViewHolder();
                holder.view = privilegeTagView;
                convertView.setTag(holder);
            } else {
                // The cast assumes every recycled view came from this adapter, which sets the
                // holder as the tag when it creates a cell.
                holder = (PrivilegeViewHolder) convertView.getTag();
            }
            // Rebinds on every call, so a recycled cell shows the right for its new position.
            holder.view.bind(rights.get(position));

            return convertView;
        }
    }

}
