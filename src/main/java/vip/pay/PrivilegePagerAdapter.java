/*
 * Supplies the pages of a ViewPager that shows privilege cards in one of two modes. The
 * four-argument constructor sets an AppModel section. Each page then shows one PrivilegeModel with
 * a gain button whose text and action depend on the PrivilegeConfig flags and on whether the
 * section's package is installed. The one-argument constructor leaves section null, and after
 * setRights each page shows one PrivilegeRight with the button hidden. getCount and
 * instantiateItem both pick the mode by checking section for null, and each page object is its own
 * view.
 */
package vip.pay;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import app.privilege.config.AppModel;
import app.privilege.config.PrivilegeModel;
import app.service.ServiceManager;
import app.sdk.core.common.service.contract.image.ImageLoader;
import com.tencent.ep.vipui.res.LayoutIds;
import com.tencent.ep.vipui.res.ViewIds;
import com.tencent.ep.vipui.api.privilege.PrivilegeConfig;
import vip.pay.core.StatHelper;
import vip.pay.core.VipManager;
import com.tencent.gallerymanager.util.DisplayUtils;
import com.tencent.ep.vip.api.privilegenew.PrivilegeRight;
import com.tencent.ep.vipui.api.privilegenew.detail.PrivilegeDetailPage;

import java.util.ArrayList;
import java.util.List;

public class PrivilegePagerAdapter extends PagerAdapter {
	private final static String  TAG = "VIP-" + PrivilegePagerAdapter.class.getSimpleName();
	private Context           context;
	private AppModel          section;
	private PrivilegeConfig.DismissListener callback;
	private PrivilegeConfig config;
	/** Detail-page mode (PrivilegeDetailPage): one page per right, set by setRights. */
	private List<PrivilegeRight> rights;
	private PrivilegeDetailPage.PrivilegeDetailConfig detailConfig;
	private boolean member;

	public PrivilegePagerAdapter(Context context) {
		this.context = context;
	}

	/** Shows one page per right; the description comes from the page config when it has one. */
	public void setRights(List<PrivilegeRight> rights, PrivilegeDetailPage.PrivilegeDetailConfig config, boolean isMember) {
		// A null list becomes empty, so getCount and instantiateItem never see null once this has
		// run.
		this.rights = rights != null ? rights : new ArrayList<PrivilegeRight>();
		this.detailConfig = config;
		this.member = isMember;
	}

	public PrivilegePagerAdapter(Context context, AppModel section, PrivilegeConfig.DismissListener callbacKk, PrivilegeConfig config) {
		this.section = section;
		this.context = context;
		this.callback = callbacKk;
		this.config = config;
	}

	/**
	 * Removes the page's view from the pager, undoing the addView in instantiateItem.
	 */
	@Override
	public void destroyItem(View arg0, int arg1, Object arg2) {
		((ViewGroup) arg0).removeView((View) arg2);
	}

	@Override
	public int getCount() {
		// Section mode wins whenever section is set; without a section and before setRights, the
		// pager has no pages.
		if (section == null) {
			return rights != null ? rights.size() : 0;
		}
		return section.privileges.size();
	}

	@Override
	public Object instantiateItem(View arg0, int position) {
		if (section == null) {
			// Detail mode: setRights must have run, since getCount only reports pages for a
			// non-null list.
			return instantiateRight((ViewGroup) arg0, rights.get(position));
		}
		final PrivilegeModel item = section.privileges.get(position);

		// 卡片
		View view = LayoutInflater.from(VipManager.getInstance().resolveContext(context))
				.inflate(LayoutIds.epvip_viewpager_item_privilege, null);

		// 标题图片
		ImageView iconImage = (ImageView) view.findViewById(ViewIds.icon);
		
		ServiceManager.getService(ImageLoader.class)
        .loadUri(Uri.parse(item.sLogo))
        .resize(-1, -1)
        .intoImageView(iconImage);

		TextView nameText = (TextView) view.findViewById(ViewIds.title);
		// Line breaks are stripped, so a multi-line title shows on one line.
		nameText.setText(item.title.replace("\n", ""));

		TextView desText = (TextView) view.findViewById(ViewIds.des);
		desText.setText(item.desc);

		// 卡片背景
		if(config.index > 0){
			view.findViewById(ViewIds.header_card).setBackgroundDrawable(VipManager.getInstance().getAppContext().getResources().getDrawable(config.index));
		}

		// 大图
		ImageView bigImage = (ImageView) view.findViewById(ViewIds.big_pic);
		
		
		ServiceManager.getService(ImageLoader.class)
        .loadUri(Uri.parse(item.bLogo))
        .resize(-1, -1)
        .intoImageView(bigImage);

		// 去开通
		int radius = DisplayUtils.dpToPx(context, 6);
		LinearLayout openLayout = (LinearLayout) view.findViewById(ViewIds.vip_gain);
		openLayout.setBackgroundDrawable(new GradientBorderDrawable(Color.parseColor("#FFF3C8"), Color.parseColor("#FFC071"), false, true, false, true, radius));
		TextView openText = (TextView) view.findViewById(ViewIds.vip_gain_text);
		// With showTitle false the button invites the user to join and calls a config click
		// handler; with it true the button opens or installs the section's app.
		if(!config.showTitle){
			openText.setText("开通会员体验");
			
			openLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					// showClose picks which handler runs: primary when false, secondary when true.
					// Either way, the dismiss callback and the stat report follow.
					if(!config.showClose){
						if(config.onPrimaryClick != null){
							config.onPrimaryClick.onClick(arg0);
						}
					}else{
						if(config.onSecondaryClick != null){
							config.onSecondaryClick.onClick(arg0);
						}
					}
					if(callback != null){
						callback.dismiss();
					}
					
					ArrayList<String> info = new ArrayList<String>();
					info.add(config.title);
					info.add(item.title);
					
					// Only app ids 3, 30 and 1 map to a stat action, so other app ids
					// report nothing. The report lists the config title first, then the privilege
					// title.
					int action = 0;
					if(section.appId == 3) {
						action = 276326;
					} else if(section.appId == 30) {
						action = 276335;
					} else if(section.appId == 1) {
						action = 276317;
					}
					if(action > 0){
						StatHelper.reportParams(action, info);
					}
				}
			});
			
		}else {
			// 已经安装
			if (PackageUtils.isInstalled(context, section.packageName)) {
				openText.setText("立即前往");
				openLayout.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						PackageUtils.launchApp(context, section.packageName);
						if(callback != null){
							callback.dismiss();
						}
						
						ArrayList<String> info = new ArrayList<String>();
						info.add(config.title);
						info.add(item.title);
						
						int action = 0;
						if(section.appId == 3) {
							action = 276326;
						} else if(section.appId == 30) {
							action = 276335;
						} else if(section.appId == 1) {
							action = 276317;
						}
						if(action > 0){
							StatHelper.reportParams(action, info);
						}
					}
				});

			}
			// 未安装
			else {
				openText.setText("点击安装");
				// In the not-installed case the listener sits on the label rather than on the
				// whole button, and nothing is dismissed; the click starts a download through
				// config.model.
				openText.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						config.model.startDownload(section.packageName);
						
						ArrayList<String> info = new ArrayList<String>();
						info.add(config.title);
						info.add(item.title);
						int action = 0;
						if(section.appId == 3) {
							action = 276326;
						} else if(section.appId == 30) {
							action = 276335;
						} else if(section.appId == 1) {
							action = 276317;
						}
						if(action > 0){
							StatHelper.reportParams(action, info);
						}
					}
				});
			}
		}
		// The button is shown only for full-height configs, though its listener is set up either
		// way.
		openLayout.setVisibility(config.fullHeight ? View.VISIBLE : View.GONE);

		((ViewGroup) arg0).addView(view);

		return view;
	}

	private View instantiateRight(ViewGroup container, PrivilegeRight right) {
		View view = LayoutInflater.from(VipManager.getInstance().resolveContext(context))
				.inflate(LayoutIds.epvip_viewpager_item_privilege, null);
		ServiceManager.getService(ImageLoader.class)
				.loadUri(Uri.parse(right.iconUrl))
				.resize(-1, -1)
				.intoImageView((ImageView) view.findViewById(ViewIds.icon));
		((TextView) view.findViewById(ViewIds.title)).setText(right.title);
		// The page config's description wins; if the config is absent or returns null, the right's
		// subtitle is used.
		String description = detailConfig != null ? detailConfig.getRightDescription(right, member) : null;
		((TextView) view.findViewById(ViewIds.des)).setText(description != null ? description : right.subtitle);
		ServiceManager.getService(ImageLoader.class)
				.loadUri(Uri.parse(right.imageUrl))
				.resize(-1, -1)
				.intoImageView((ImageView) view.findViewById(ViewIds.big_pic));
		// The detail page has its own gain button below the pager.
		view.findViewById(ViewIds.vip_gain).setVisibility(View.GONE);
		container.addView(view);
		return view;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// Pages are identified by the view that instantiateItem returned.
		return arg0 == arg1;
	}

	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {
	}

	@Override
	public Parcelable saveState() {
		// No adapter state is saved, so pages are always rebuilt from the current data.
		return null;
	}

	@Override
	public void startUpdate(View arg0) {
	}

	@Override
	public void finishUpdate(View collection) {
	}

}
