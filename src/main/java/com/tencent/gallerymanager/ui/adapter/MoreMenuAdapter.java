/*
 * Builds and binds the bottom "more" menu from two lists of CountInfo entries, each made by
 * createMenuItem from an integer menu index: primaryItems are bound as header views and
 * secondaryItems as RecyclerView holders. Clicks from either kind of view, and calls to
 * onMenuItemClickById, all go through handleMenuClick. It first offers the click to the
 * MoreMenuListener and falls back to MoreMenuHandler when the listener declines it. After each
 * click, analytics are reported from the shared sceneType and sourceType, which moveItem sets.
 * Until moveItem is called both are 0, so the category code is 100 and no category event is
 * reported.
 */
package com.tencent.gallerymanager.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.promo.task.TaskManager;
import com.tencent.gallerymanager.model.CountInfo;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.ui.export.ExportRequest;
import com.tencent.gallerymanager.ui.export.MoreMenuHandler;
import com.tencent.gallerymanager.ui.main.account.LoginCallback;
import com.tencent.gallerymanager.ui.main.account.LoginPrompt;
import com.tencent.gallerymanager.ui.view.MoreMenuDialog;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ScreenUtils;

import java.util.ArrayList;

/**
 * 下方的【更多】菜单列表 Adapter
 */
public class MoreMenuAdapter extends PhotoAdapterBase<CountInfo> {
    /**
     * Items bound through bindHeaderView, addressed by position. They are appended by setSelected,
     * emptied by clearSelection, and their count is what getSelectedCount returns.
     */
    private ArrayList<CountInfo> primaryItems = new ArrayList<CountInfo>();
    /**
     * Items bound through bindHolder, addressed by position. They are appended by setHighlighted,
     * emptied by clearHighlight, and their count is what getColumnCount returns.
     */
    private ArrayList<CountInfo> secondaryItems = new ArrayList<CountInfo>();
    /**
     * Set only by moveItem. A match here decides the category code before sourceType is looked at,
     * and it is sent in every event as the first half of "scene;source".
     */
    private int sceneType;        //来源
    private int sourceType;       //类型

    private MoreMenuDialog.MoreMenuListener menuClickListener;
    private Context context;

    /**
     * Fallback built from the same listener. It runs only when the listener's onItemLongClick
     * returns false.
     */
    private final MoreMenuHandler actionHelper;

    /**
     * The context is kept for the login prompt of item 16. initMenus runs here, so both lists
     * already hold their defaults before any caller adds more.
     */
    public MoreMenuAdapter(Context context, MoreMenuDialog.MoreMenuListener menuListener) {
        menuClickListener = menuListener;
        this.context = context;
        actionHelper = new MoreMenuHandler(menuListener);
        initMenus();
    }

    /**
     * Records a task click only when the scene maps to code 3000, that is, scenes 111 and 112. All
     * other scenes, and a null item, record nothing.
     */
    private void reportClick(final CountInfo countInfo) {
        if (countInfo == null) {
            return;
        }
        if (getSceneCode() != 3000) {
            return;
        }
        TaskManager.getInstance().recordClick(3000);
    }

    /**
     * Any scene other than 111 or 112 yields -1, which reportClick treats as "do not record".
     */
    private int getSceneCode() {
        if (sceneType == 111 || sceneType == 112) {
            return 3000;
        }
        return -1;
    }

    //按类型取分类码，未匹配时为 100
    private int getSourceCode() {
        // Example: sourceType 2003 returns 102, sourceType 10030 returns 101, and an unlisted
        // value such as 0 falls to 100.
        switch (sourceType) {
            case 2001:
            case 2004:
            case 2005:
            case 2007:
            case 10001:
            case 10012:
            case 10020:
            case 10021:
            case 10022:
            case 10030:
            case 10031:
                return 101;
            case 2002:
            case 2003:
            case 2006:
            case 10002:
            case 10003:
            case 10010:
            case 10011:
            case 10023:
            case 10024:
                return 102;
            default:
                break;
        }
        return 100;
    }

    //先按来源取分类码，未匹配时再按类型取
    private int getCategoryCode() {
        // The scene is checked first, so scene 601 with source 2001 gives 102, not 101. With scene
        // 0 and source 2001 the switch misses, and getSourceCode returns 101.
        switch (sceneType) {
            case 101:
            case 111:
            case 112:
            case 113:
            case 114:
            case 120:
            case 121:
            case 122:
            case 130:
            case 131:
            case 132:
            case 133:
            case 134:
                return 101;
            case 601:
            case 602:
            case 603:
            case 604:
            case 610:
            case 611:
            case 620:
            case 621:
                return 102;
            default:
                break;
        }
        return getSourceCode();
    }

    /**
     * setSelected and setHighlighted append, so these defaults keep the first positions in each
     * list. Header position 0 is item 2, and holder position 0 is item 16.
     */
    private void initMenus() {
        setSelected(2, 3, 4, 5, 11); //备份、分享、制作视频、删除、更多
        setHighlighted(16, 6, 7); //加入到、收藏、锁定
    }

    /**
     * Any exception from handling or reporting is printed and dropped, so it does not leave the
     * click listener. If it is thrown before the report calls, that click is not reported.
     */
    private void onMenuItemClick(View view, CountInfo countInfo) {
        try {
            handleMenuClick(view, countInfo, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * isSelectable is false for clicks on the bound views and true for onMenuItemClickById. It
     * reaches both the listener and MoreMenuHandler through the ExportRequest, which is keyed by
     * the menu index.
     */
    private void handleMenuClick(final View view, final CountInfo countInfo, boolean isSelectable) {
        if (menuClickListener != null) {
            final ExportRequest request = new ExportRequest(countInfo.index);
            request.isSelectable = isSelectable;
            // A true result means the listener takes the item itself through onItemChildClick. A
            // false result hands the same request to actionHelper.
            boolean overrided = menuClickListener.onItemLongClick(view, countInfo.index, request);
            if (overrided) {
                //“加入到”需先弹出登录提示
                if (countInfo.index == 16) {
                    LoginPrompt prompt = LoginPrompt.fromContextWithType(context, LoginPrompt.DisplayType.TYPE_SMALL_VIEW);
                    prompt.setTitle(context.getString(R.string.dialog_login_msg));
                    prompt.show(new LoginCallback() {
                        @Override
                        public void onLoginResult(boolean success) {
                            // Runs after the prompt returns, whatever the value of success.
                            menuClickListener.onItemChildClick(view, countInfo);
                        }
                    });
                } else {
                    menuClickListener.onItemChildClick(view, countInfo);
                }
            } else {
                if (actionHelper != null) {
                    // The fallback gets both types, so moveItem must have run for it to see the
                    // real source and scene.
                    actionHelper.onMenuItemClick(request, sourceType, sceneType);
                }
            }
        }
        // Reporting runs after handling, even when no listener is set. reportMenuItem sends
        // category events, and reportClick records the task click.
        reportMenuItem(countInfo);
        reportClick(countInfo);
    }

    /**
     * Extra items are added only for scene 603. Scene 603 always maps to category 102, and every
     * reportCode call sits in a 102 branch, so those branches are the only path to this call.
     */
    private void reportCode(int reportCode) {
        if (sceneType == 603) {
            ReportFacade.addItem(reportCode);
        }
    }

    /**
     * Each menu index maps to one event per category. Category 100 reports nothing, and indexes
     * 10, 11, 12, 14, 15 and 17 are never reported. Example: share (3) in scene 601 sends 84741
     * with "601;<sourceType>" and adds no code item. The same click in scene 603 also adds 84748.
     */
    private void reportMenuItem(CountInfo menuItem) {
        if (menuItem == null) {
            return;
        }
        switch (menuItem.index) {
            case 1: { //导出
                if (getCategoryCode() == 102) {
                    reportEvent(84740);
                    reportCode(84747);
                }
            }
            break;
            case 2: { //备份
                if (getCategoryCode() == 101) {
                    reportEvent(84731);
                }
            }
            break;
            case 3: { //分享
                switch (getCategoryCode()) {
                    case 101:
                        reportEvent(84732);
                        break;
                    case 102:
                        reportEvent(84741);
                        reportCode(84748);
                        break;
                    default:
                        break;
                }
            }
            break;
            case 4: { //制作视频
                switch (getCategoryCode()) {
                    case 101:
                        reportEvent(84733);
                        break;
                    case 102:
                        reportEvent(84742);
                        reportCode(84749);
                        break;
                    default:
                        break;
                }
            }
            break;
            case 5: { //删除
                switch (getCategoryCode()) {
                    case 101:
                        reportEvent(84734);
                        break;
                    case 102:
                        reportEvent(84743);
                        reportCode(84750);
                        break;
                    default:
                        break;
                }
            }
            break;
            case 6: { //收藏
                if (getCategoryCode() == 101) {
                    reportEvent(84736);
                }
            }
            break;
            case 7: { //锁定
                switch (getCategoryCode()) {
                    case 101:
                        reportEvent(84737);
                        break;
                    case 102:
                        reportEvent(84745);
                        reportCode(84752);
                        break;
                    default:
                        break;
                }
            }
            break;
            case 8: { //美化
                if (getCategoryCode() == 101) {
                    reportEvent(84738);
                }
            }
            break;
            case 9: { //设为壁纸
                if (getCategoryCode() == 101) {
                    reportEvent(84739);
                }
            }
            break;
            case 13: { //移除
                if (getCategoryCode() == 102) {
                    reportEvent(84746);
                    reportCode(84753);
                }
            }
            break;
            case 16: { //加入到...
                switch (getCategoryCode()) {
                    case 101:
                        reportEvent(84735);
                        break;
                    case 102:
                        reportEvent(84744);
                        reportCode(84751);
                        break;
                    default:
                        break;
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * The value joins both types with a semicolon, for example scene 111 and source 2001 give
     * "111;2001".
     */
    private void reportEvent(int event) {
        ReportFacade.addParamValues(event, sceneType + ";" + sourceType);
    }

    /**
     * Appends one new item per index in argument order, without removing existing entries, so
     * repeated indexes show twice. Null or empty arguments change nothing. An index createMenuItem
     * does not know adds a null entry.
     */
    @Override
    public void setSelected(int... menuItems) {
        if (menuItems != null && menuItems.length > 0) {
            for (int i = 0; i < menuItems.length; i++) {
                primaryItems.add(createMenuItem(menuItems[i]));
            }
        }
    }

    /**
     * Appends in the same way as setSelected, but to secondaryItems.
     */
    @Override
    public void setHighlighted(int... menuItems) {
        if (menuItems != null && menuItems.length > 0) {
            for (int i = 0; i < menuItems.length; i++) {
                secondaryItems.add(createMenuItem(menuItems[i]));
            }
        }
    }

    /**
     * Empties only primaryItems; secondaryItems keep their entries.
     */
    @Override
    public void clearSelection() {
        primaryItems.clear();
    }

    @Override
    public void clearHighlight() {
        secondaryItems.clear();
    }

    /**
     * feed is not used here. Every call inflates a new, unattached item_main_menu_content view.
     */
    @Override
    public View createHeaderView(int feed, ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_menu_content, parent, false);
    }

    /**
     * Every holder uses item_menu_content, whatever viewType is.
     */
    @Override
    public RecyclerView.ViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu_content, parent, false);
        return new MenuViewHolder(view);
    }

    @Override
    public int getSelectedCount() {
        return primaryItems.size();
    }

    /**
     * position indexes primaryItems only. A value outside 0 to getSelectedCount()-1 throws
     * IndexOutOfBoundsException.
     */
    @Override
    public CountInfo getItemAt(int position) {
        return primaryItems.get(position);
    }

    /**
     * id is a menu index, not a position. primaryItems are searched before secondaryItems, so when
     * an index is in both lists the primary entry is returned.
     */
    @Override
    public CountInfo getItemAtOrNull(int id) {
        if (primaryItems != null) {
            for (CountInfo item : primaryItems) {
                if (item.getIndex() == id) {
                    return item;
                }
            }
        }
        if (secondaryItems != null) {
            for (CountInfo item : secondaryItems) {
                if (item.getIndex() == id) {
                    return item;
                }
            }
        }
        return null;
    }

    @Override
    public int getColumnCount() {
        return secondaryItems.size();
    }

    /**
     * Binds primaryItems[feed]. getWidth is used as the icon resource and getHeight as the view
     * id, which matches the argument order in createMenuItem.
     */
    @Override
    public void bindHeaderView(int feed, View convertView) {
        final CountInfo countInfo = primaryItems.get(feed);
        ImageView menuIcon = convertView.findViewById(R.id.more_main_item_icon);
        TextView menuName = convertView.findViewById(R.id.more_main_item_name);

        convertView.setId(countInfo.getHeight());
        menuIcon.setImageResource(countInfo.getWidth());
        menuName.setText(countInfo.getLabel());

        // Items marked selected, which are 4 and 12 from createMenuItem, show the icon without a
        // label.
        if (countInfo.isSelected()) {
            menuName.setVisibility(View.GONE);
        } else {
            menuName.setVisibility(View.VISIBLE);
        }
        // The tag carries the item to the click listener, which reads it back instead of capturing
        // countInfo.
        convertView.setTag(countInfo);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag() != null && (v.getTag() instanceof CountInfo)) {
                    onMenuItemClick(v, (CountInfo) v.getTag());
                }
            }
        });
        // isLocked drives the selected state of the row, icon and label together.
        convertView.setSelected(countInfo.isLocked());
        menuIcon.setSelected(countInfo.isLocked());
        menuName.setSelected(countInfo.isLocked());
        // getCount is passed straight to setVisibility, so it has to hold one of View.VISIBLE,
        // INVISIBLE or GONE.
        convertView.setVisibility(countInfo.getCount());
        // isVisible acts as the enabled flag. A disabled item is drawn at 30% opacity and is set
        // disabled, so it does not react to taps.
        if (countInfo.isVisible()) {
            convertView.setAlpha(1f);
            convertView.setEnabled(true);
        } else {
            convertView.setAlpha(0.3f);
            convertView.setEnabled(false);
        }
    }

    /**
     * Does the same binding as bindHeaderView, but from secondaryItems. Holders of other types are
     * skipped.
     */
    @Override
    public void bindHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder == null || !(holder instanceof MenuViewHolder)) {
            return;
        }
        MenuViewHolder menuViewHolder = (MenuViewHolder) holder;
        final CountInfo countInfo = secondaryItems.get(position);
        menuViewHolder.nameView.setText(countInfo.getLabel());
        menuViewHolder.iconView.setImageResource(countInfo.getWidth());
        menuViewHolder.itemView.setId(countInfo.getHeight());

        if (countInfo.isSelected()) {
            menuViewHolder.nameView.setVisibility(View.GONE);
        } else {
            menuViewHolder.nameView.setVisibility(View.VISIBLE);
        }
        menuViewHolder.itemView.setSelected(countInfo.isLocked());
        menuViewHolder.iconView.setSelected(countInfo.isLocked());
        menuViewHolder.nameView.setSelected(countInfo.isLocked());
        menuViewHolder.itemView.setVisibility(countInfo.getCount());
        // The listener captures countInfo directly, so a click reports the item bound at this
        // time.
        menuViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMenuItemClick(v, countInfo);
            }
        });
        //设置是否可用
        if (countInfo.isVisible()) {
            menuViewHolder.itemView.setAlpha(1f);
            menuViewHolder.itemView.setEnabled(true);
        } else {
            menuViewHolder.itemView.setAlpha(0.3f);
            menuViewHolder.itemView.setEnabled(false);
        }
    }

    /**
     * Sets both types in parameter order (source, then scene). Call it before any click so that
     * reports and MoreMenuHandler see the right values.
     */
    @Override
    public void moveItem(int sourceType, int sceneType) {
        this.sceneType = sceneType;
        this.sourceType = sourceType;
    }

    /**
     * Holds the icon background, icon and label of one holder row.
     */
    static class MenuViewHolder extends RecyclerView.ViewHolder {
        private final View iconBackground;
        private final ImageView iconView;
        private final TextView nameView;

        public MenuViewHolder(@NonNull View itemView) {
            super(itemView);
            iconBackground = itemView.findViewById(R.id.more_item_icon_bg);
            iconView = itemView.findViewById(R.id.more_item_icon);
            nameView = itemView.findViewById(R.id.more_item_name);

            // The icon background is a square a quarter of the screen width less 60 dp. Example:
            // on a 1080 px screen where 60 dp gives 180 px, the side is (1080 - 180) / 4 = 225 px.
            int width = (ScreenUtils.getScreenWidth() - GalleryActionUtils.dpToPxNoActivity(60.0F)) / 4;
            ViewGroup.LayoutParams lp = iconBackground.getLayoutParams();
            lp.width = width;
            lp.height = width;
            iconBackground.setLayoutParams(lp);
        }
    }

    /**
     * Builds a CountInfo from the index, label, icon and view id. Indexes 4 and 12 are marked
     * selected, so bind hides their labels. Item 12 reuses item 11's label. Items 16 and 17 take
     * bottom_bar_menu_id_17 and _19, so view ids do not follow the index. Any index outside 1 to
     * 17 returns null.
     */
    public CountInfo createMenuItem(int index) {
        switch (index) {
            case 1:
                //导出
                return new CountInfo(1,
                        GalleryActionUtils.getStringRes(R.string.album_detail_menu_export),
                        R.drawable.btn_download, R.id.bottom_bar_menu_id_1);
            case 2:
                //备份
                return new CountInfo(2,
                        GalleryActionUtils.getStringRes(R.string.local_big_photo_back_up),
                        R.mipmap.title_icon_upload, R.id.bottom_bar_menu_id_2);
            case 3:
                //分享
                return new CountInfo(3,
                        GalleryActionUtils.getStringRes(R.string.cloud_big_photo_share),
                        R.mipmap.title_icon_share_pre, R.id.bottom_bar_menu_id_3);
            case 4:
                //制作视频
                CountInfo menuItem = new CountInfo(4,
                        GalleryActionUtils.getStringRes(R.string.local_big_photo_make_video),
                        R.mipmap.moment_photo_btn, R.id.bottom_bar_menu_id_4);
                menuItem.setSelected(true);
                return menuItem;
            case 5:
                //删除
                return new CountInfo(5,
                        GalleryActionUtils.getStringRes(R.string.cloud_big_photo_delete),
                        R.mipmap.list_icon_delete_def, R.id.bottom_bar_menu_id_5);
            case 6:
                //收藏
                return new CountInfo(6,
                        GalleryActionUtils.getStringRes(R.string.local_big_photo_save),
                        R.drawable.favorite_btn_selector, R.id.bottom_bar_menu_id_6);
            case 7:
                //锁定
                return new CountInfo(7,
                        GalleryActionUtils.getStringRes(R.string.cloud_big_photo_lock),
                        R.mipmap.title_icon_unlock_def, R.id.bottom_bar_menu_id_7);
            case 8:
                //美化
                return new CountInfo(8,
                        GalleryActionUtils.getStringRes(R.string.local_big_photo_beauty),
                        R.drawable.btn_beauty_gray, R.id.bottom_bar_menu_id_8);
            case 9:
                //设为壁纸
                return new CountInfo(9,
                        GalleryActionUtils.getStringRes(R.string.local_big_photo_bizhi),
                        R.drawable.btn_bizhi_gray, R.id.bottom_bar_menu_id_9);
            case 10:
                //时光轴
                return new CountInfo(10,
                        GalleryActionUtils.getStringRes(R.string.local_big_photo_timeline),
                        R.mipmap.title_icon_timeline_def, R.id.bottom_bar_menu_id_10);
            case 11:
                //更多
                return new CountInfo(11,
                        GalleryActionUtils.getStringRes(R.string.local_big_photo_more),
                        R.mipmap.btn_title_more_new, R.id.bottom_bar_menu_id_11);
            case 12:
                //gif
                menuItem = new CountInfo(12,
                        GalleryActionUtils.getStringRes(R.string.local_big_photo_more),
                        R.mipmap.gif_photo_btn, R.id.bottom_bar_menu_id_12);
                menuItem.setSelected(true);
                return menuItem;
            case 13:
                //移除
                return new CountInfo(13,
                        GalleryActionUtils.getStringRes(R.string.remove),
                        R.mipmap.bottom_bar_remove_black, R.id.bottom_bar_menu_id_13);
            case 14:
                //复制
                return new CountInfo(14,
                        GalleryActionUtils.getStringRes(R.string.copy),
                        R.mipmap.icon_list_transfer_to_cloud, R.id.bottom_bar_menu_id_14);
            case 15:
                //上传
                return new CountInfo(15,
                        GalleryActionUtils.getStringRes(R.string.upload),
                        R.mipmap.icon_list_transfer_upload, R.id.bottom_bar_menu_id_15);
            case 16:
                return new CountInfo(16,
                        GalleryActionUtils.getStringRes(R.string.add_to),
                        R.mipmap.icon_bottom_menu_add_to, R.id.bottom_bar_menu_id_17);
            case 17:
                return new CountInfo(17,
                        GalleryActionUtils.getStringRes(R.string.add_to_share_album),
                        R.mipmap.icon_bottom_menu_add_to_share_album, R.id.bottom_bar_menu_id_19);
            default:
                break;
        }
        return null;
    }

    /**
     * menuId is a menu index, searched in both lists. An unknown index does nothing and reports
     * nothing. Unlike view clicks, this path is not wrapped in try/catch, so exceptions reach the
     * caller.
     */
    public void onMenuItemClickById(View view, int menuId) {
        CountInfo countInfo = getItemAtOrNull(menuId);
        if (countInfo != null) {
            handleMenuClick(view, countInfo, true);
        }
    }
}
