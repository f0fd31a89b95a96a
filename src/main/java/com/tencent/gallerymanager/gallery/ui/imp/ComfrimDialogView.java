/*
 * Shows a full-screen overlay over the activity's content frame. The overlay holds either a
 * delete-confirmation bar or a grid of share targets. The static factories create the view, make
 * it focusable with a back-key listener, store the two listeners, then call an inflate-and-attach
 * method and request focus. A touch release not consumed by a child, or a back-key release,
 * detaches the view and calls the cancel listener. The delete button detaches it and calls the
 * click listener. Share entries launch a fixed activity in a detected package, or a chooser over
 * the remaining handlers.
 */
package com.tencent.gallerymanager.gallery.ui.imp;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.gallery.app.imp.PhotoPage;
import com.tencent.gallerymanager.gallery.data.MediaItem;
import com.tencent.gallerymanager.service.AppInstallChecker;
import com.tencent.qqpimsecure.uilib.components.QOperationBar;
import com.tencent.qqpimsecure.uilib.components.model.ButtonModel;
import com.tencent.tmsecure.log.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ComfrimDialogView extends FrameLayout
{
	/**
	 * Loaded only in the single-argument constructor, which both factories use. It is started on
	 * the btn_container child once the layout is inflated.
	 */
	private Animation enterAnimation;

	/**
	 * Invoked only by the delete button, with a null dialog and BUTTON_POSITIVE, after the overlay
	 * has already been removed.
	 */
	public DialogInterface.OnClickListener mClickLs;

	/**
	 * Invoked with null after every dismissal through hiddenUserTips, which touch release and back
	 * release both reach.
	 */
	public DialogInterface.OnCancelListener mCancelLs;

	public ComfrimDialogView(Context paramContext)
	{
		super(paramContext);
		enterAnimation = AnimationUtils.loadAnimation(paramContext, R.anim.actionbar_bottom_up);
	}
	
	public ComfrimDialogView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * The android.R.id.content frame found from the root of parentView; this view is added to it
	 * as a MATCH_PARENT child so it covers the whole content area.
	 */
	private ViewGroup contentView;

	/**
	 * Inflates resId into this view, then overlays it on the content frame. If the root has no
	 * content frame, the view is inflated but never attached.
	 */
	public void addTipsInner(View parentView, int resId)
	{
		setVisibility(View.VISIBLE);

		View.inflate(getContext(), resId, this);

		contentView = (ViewGroup) parentView.getRootView().findViewById(android.R.id.content);

		if (contentView != null)
		{
			contentView.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		}
	}

	/**
	 * Precondition: the view must currently have a parent, because getParent() is cast and
	 * dereferenced without a check.
	 */
	private void removeSelf()
	{
		((ViewGroup) getParent()).removeView(this);
		setVisibility(View.GONE);
	}

	/**
	 * Shared dismissal path: the view is detached first, so the cancel listener sees it already
	 * gone.
	 */
	public void hiddenUserTips()
	{
		removeSelf();
		if(mCancelLs != null){
			mCancelLs.onCancel(null);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Only ACTION_UP dismisses, so a tap closes on release. Returning true for ACTION_DOWN as
		// well keeps the gesture routed here until the up event arrives.
		if(event.getAction() == MotionEvent.ACTION_UP){
		     hiddenUserTips(); 
		}
	
		return true;
	}
	
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children still get the event through super, but always returning true reports every
        // touch as handled, so touches never fall through to views beneath the overlay.
        super.dispatchTouchEvent(ev);
        return true;
    }
	
	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event) {
		// A back release dismisses before any input method sees it. Returning true for every key
		// consumes all keys at this pre-IME stage.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
	     hiddenUserTips(); 
		
		 return true;
	 }
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Checks the event's own key code rather than the keyCode parameter; every key-up is
		// reported as handled.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
		     hiddenUserTips(); 
		
		return true;
	}

	/**
	 * Attaches like the simpler overload and then fills in the title and a single footer button.
	 * The title and footer are only set up when the content frame was found, but the enter
	 * animation runs either way.
	 */
	public void addTipsInner(View parentView, int resId, int btnRes,int number,boolean checkCountInTitle)
	{
		setVisibility(View.VISIBLE);

		View.inflate(getContext(), resId, this);

		contentView = (ViewGroup) parentView.getRootView().findViewById(android.R.id.content);

		if (contentView != null)
		{
			contentView.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

			TextView numberTv = (TextView) findViewById(R.id.select_mode_title);
			// Title is prefix + number + unit; for number 3 it reads has_selected_pic_num + "3" +
			// pic_measure_unit.
			numberTv.setText((getContext().getString(R.string.has_selected_pic_num) + number + getContext().getString(R.string.pic_measure_unit)));

			if(!checkCountInTitle)
				numberTv.setVisibility(View.GONE);
			
			QOperationBar footBar = (QOperationBar) findViewById(R.id.albumpage_select_footbar);

			footBar.setBackgroundResource(com.tencent.gallerymanager.R.drawable.operationbar_color);

			// The button removes the overlay before notifying, and it never calls the cancel
			// listener, so a caller sees exactly one of the two callbacks per dismissal.
			ButtonModel deleteBtn = new ButtonModel(getContext().getString(btnRes),
					21,
					new OnClickListener() {

						@Override
						public void onClick(View v)
						{
							 removeSelf();
							 if(mClickLs != null)
							    mClickLs.onClick(null, DialogInterface.BUTTON_POSITIVE);
						}
					});

			if (footBar != null)
			{
				ArrayList<ButtonModel> buttonList = new ArrayList<ButtonModel>();
				buttonList.add(deleteBtn);

				footBar.setDataModel(buttonList);
			}
		}

		View btnContainer = findViewById(R.id.btn_container);
		if(btnContainer != null){
			  btnContainer.startAnimation(enterAnimation);
		}
	}
	
    /**
     * Listeners are stored before addTipsInner so the button closure and dismissal paths see them.
     * requestFocus runs after attachment so the newly added view can take focus and receive the
     * back key. Returns the overlay so the caller may keep a reference.
     */
    public static View addDeleteConfrimView(View parentView,DialogInterface.OnClickListener clickLs,DialogInterface.OnCancelListener cancelLs, int number,boolean checkCountInTitle)
	{
		final ComfrimDialogView dialog = new ComfrimDialogView(parentView.getContext());
		// Focusable in touch mode lets requestFocus succeed while the device is in touch mode;
		// without it, key events would not reach this view.
		dialog.setFocusable(true);
		dialog.setFocusableInTouchMode(true);
		dialog.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP){
					dialog.hiddenUserTips();
				}

				// Returning true for every key means this listener consumes all keys reaching the
				// focused overlay, not only back.
				return true;
			}
		});
		dialog.mClickLs = clickLs;
		dialog.mCancelLs = cancelLs;
		
		dialog.addTipsInner(parentView, R.layout.gallery_confrim_view, R.string.delete_photo,number, checkCountInTitle);
		dialog.requestFocus();
		
		return dialog;
	}
    

    
    /**
     * Builds the grid menu as one map per entry, keyed by two resource strings. Each installed
     * package adds its entries in a fixed order, and the "more" entry is always last. For example,
     * with only the second and third packages installed, the grid shows three items.
     */
    public void addShareInner(View parentView, int resId, int btnRes, final ArrayList<MediaItem> picList)
 	{
 		setVisibility(View.VISIBLE);

 		View.inflate(getContext(), resId, this);

 		contentView = (ViewGroup) parentView.getRootView().findViewById(android.R.id.content);

 		if (contentView != null)
 		{
 			contentView.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

 			// Looked up without a null check, so the layout must contain this grid.
 			GridView gridview = (GridView) findViewById(R.id.photopage_share_footbar_select);
 			//去掉点击时的选中背景
 			gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
 			
 			ArrayList<HashMap<String, Object>> menuList = new ArrayList<HashMap<String,Object>>();
 			
 			AppInstallChecker appInstallCheck = AppInstallChecker.getInstance();
 			
 			// This package contributes two entries, a chat target and a timeline target, because
 			// both activities live in the same package.
 			if (appInstallCheck.isInstalled("com.tencent.mm")) {
 				HashMap<String, Object> map = new HashMap<String, Object>();
 				map.put(getContext().getResources().getString(
 						R.string.share_image_icon),
 						R.drawable.share_icon_wechat);
 				map.put(getContext().getResources().getString(
 								R.string.share_image_text),
 								getContext().getResources().getString(
 												R.string.share_weixin));
 				menuList.add(map);

 				HashMap<String, Object> map1 = new HashMap<String, Object>();
 				map1.put(getContext().getResources().getString(
 						R.string.share_image_icon),
 						R.drawable.share_icon_moment);
 				map1.put(getContext().getResources().getString(
 								R.string.share_image_text),
 								getContext().getResources().getString(
 												R.string.share_moment));
 				menuList.add(map1);
			}

 			if (appInstallCheck.isInstalled("com.tencent.mobileqq")) {
 				HashMap<String, Object> map = new HashMap<String, Object>();
 				map.put(getContext().getResources().getString(
 						R.string.share_image_icon),
 						R.drawable.share_icon_qq);
 				map.put(getContext().getResources().getString(
 								R.string.share_image_text),
 								getContext().getResources().getString(
 												R.string.share_qq));
 				menuList.add(map);
			}

 			if (appInstallCheck.isInstalled("com.sina.weibo")) {
 				HashMap<String, Object> map = new HashMap<String, Object>();
 				map.put(getContext().getResources().getString(
 						R.string.share_image_icon),
 						R.drawable.share_icon_weibo);
 				map.put(getContext().getResources().getString(
 								R.string.share_image_text),
 								getContext().getResources().getString(
 												R.string.share_weibo_sina));
 				menuList.add(map);
			}

 			HashMap<String, Object> mapmore = new HashMap<String, Object>();
 			mapmore.put(getContext().getResources().getString(
 					R.string.share_image_icon),
 					R.drawable.share_icon_more);
 			mapmore.put(getContext().getResources().getString(
 							R.string.share_image_text),
 							getContext().getResources().getString(
 											R.string.share_more));
 			menuList.add(mapmore);

 			// The map keys are the resolved share_image_icon and share_image_text strings. The
 			// same strings are used as the adapter's from-keys and in the click lookup, so all
 			// three must stay in step.
 			final SimpleAdapter mSchedule = new SimpleAdapter(getContext(), menuList, R.layout.gallery_photopage_share_item,
 							new String[] {
 									getContext().getResources().getString(
 											R.string.share_image_icon),
 									getContext().getResources().getString(
 											R.string.share_image_text) }, 
 											new int[] { R.id.share_image_icon,
 									R.id.share_image_text });

 			gridview.setAdapter(mSchedule);
 			gridview.setOnItemClickListener(new AdapterView.OnItemClickListener()
 			{
 				@SuppressWarnings("unchecked")
 				@Override
 				public void onItemClick(AdapterView<?> parent, View v,
 						int position, long id)
 				{
 					// With a null or empty list, taps do nothing. Otherwise only the first item is
 					// ever shared, even when several are passed.
 					if(picList == null || picList.isEmpty()){
 						return;
 					}
 					
 					HashMap<String, Object> item = (HashMap<String, Object>) parent
 							.getItemAtPosition(position);
 					// The stored drawable id identifies the tapped entry, so the switch compares
 					// it against drawable resource ids rather than positions.
 					int icon = (Integer) item.get(getContext().getResources()
 							.getString(R.string.share_image_icon));

 					Intent intent = null;

 					switch (icon)
 					{
 					case R.drawable.share_icon_wechat:
 						intent = PhotoPage.createShareIntent(picList.get(0).getContentUri());
 						// Targets a fixed activity by class name. If that activity does not exist,
 						// the catch shows share_app_not_found and logs the exception instead of
 						// crashing.
 						intent.setClassName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
 						try
 						{
 							getContext().startActivity(intent);
 						} catch (ActivityNotFoundException e)
 						{
 							Toast.makeText(getContext(),
 									R.string.share_app_not_found,
 									Toast.LENGTH_LONG).show();
 							DebugLog.d("ComfrimDialogView", e.toString());
 						}
 						break;
 					case R.drawable.share_icon_moment:
 						intent = PhotoPage.createShareIntent(picList.get(0).getContentUri());
 						intent.setClassName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
 						try
 						{
 							getContext().startActivity(intent);
 						} catch (ActivityNotFoundException e)
 						{
 							Toast.makeText(getContext(),
 									R.string.share_app_not_found,
 									Toast.LENGTH_LONG).show();
 							DebugLog.d("ComfrimDialogView", e.toString());
 						}
 						break;
 					case R.drawable.share_icon_qq:
 						intent = PhotoPage.createShareIntent(picList.get(0).getContentUri());
 						intent.setClassName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
 						try
 						{
 							getContext().startActivity(intent);
 						} catch (ActivityNotFoundException e)
 						{
 							Toast.makeText(getContext(),
 									R.string.share_app_not_found,
 									Toast.LENGTH_LONG).show();
 							DebugLog.d("ComfrimDialogView", e.toString());
 						}
 						break;

 					case R.drawable.share_icon_weibo:
 						intent = PhotoPage.createShareIntent(picList.get(0).getContentUri());
 						intent.setClassName("com.sina.weibo", "com.sina.weibo.EditActivity");
 						try
 						{
 							getContext().startActivity(intent);
 						} catch (ActivityNotFoundException e)
 						{
 							Toast.makeText(getContext(),
 									R.string.share_app_not_found,
 									Toast.LENGTH_LONG).show();
 							DebugLog.d("ComfrimDialogView", e.toString());
 						}
 						break;
 					case R.drawable.share_icon_more:
 						// The "more" branch asks the package manager for every activity that can
 						// handle the share intent. It skips the three packages that already have
 						// their own entries and builds one intent per remaining activity.
 						intent = PhotoPage.createShareIntent(picList.get(0).getContentUri());
						
						final PackageManager mPackageManager = getContext().getPackageManager();
						List<ResolveInfo> infos = mPackageManager.queryIntentActivities(intent, 0);
						
						if(!infos.isEmpty()){
							
							List<Intent> targetIntents = new ArrayList<Intent>();
							for(ResolveInfo info : infos){
								ActivityInfo activityInfo = info.activityInfo;
								if(activityInfo.packageName.equals("com.tencent.mm")
									|| activityInfo.packageName.equals("com.sina.weibo")
									|| activityInfo.packageName.equals("com.tencent.mobileqq"))
									continue;
								
								Intent targetIntent = new Intent(intent);
								// Example: a package with two matching activities, A and B, gets
								// an explicit class name in each intent. A package with a single
								// match gets only setPackage, and the system resolves the
								// activity.
								boolean needExplicit = false;
								for(ResolveInfo pkgAppsInfo : infos){
									
									//another activity of the same package also matches, so target this one by class name
									if( activityInfo.packageName.equals(pkgAppsInfo.activityInfo.packageName)
											&& !activityInfo.name.equals(pkgAppsInfo.activityInfo.name)){
										needExplicit = true;
										break;
									}
								}
								
								if(needExplicit)
									targetIntent.setClassName(activityInfo.packageName, activityInfo.name);
								else
									targetIntent.setPackage(activityInfo.packageName);
								
								targetIntents.add(targetIntent);
							}
							
							//set chooser 
							if(!targetIntents.isEmpty()){
								// The first intent becomes the chooser's main target, and the rest
								// are passed as EXTRA_INITIAL_INTENTS so they appear as extra
								// choices. If every handler was filtered out or none exist,
								// nothing happens and no toast is shown.
								Intent chooserIntent = Intent.createChooser(targetIntents.remove(0),getContext().getResources().getString(R.string.share));
								if(chooserIntent != null){
									chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,  
											targetIntents.toArray(new Parcelable[] {}));
									try
									{
										getContext().startActivity(chooserIntent);
										
									} catch (ActivityNotFoundException e)
									{
										Toast.makeText(getContext(),R.string.share_app_not_found,Toast.LENGTH_SHORT).show();
										
									}
								}
							}
						}
 						break;
 					}
 				}
 			});

 			// The cancel button is built with no click listener. Closing the overlay is left to
 			// touch release and the back key.
 			QOperationBar footBar = (QOperationBar) findViewById(R.id.photopage_share_footbar_cancel);

 			ArrayList<ButtonModel> buttons = new ArrayList<ButtonModel>();

 			ButtonModel cancelBtn = new ButtonModel(getResources().getString(R.string.cancel),
 					17, null);

 			buttons.add(cancelBtn);
 			footBar.setBackgroundResource(com.tencent.gallerymanager.R.drawable.operationbar_color);

 			footBar.setDataModel(buttons);
 			
 			// Unlike the delete overlay, the animation here runs only when the content frame was
 			// found.
 			View btnContainer = findViewById(R.id.btn_container);
 			if(btnContainer != null){
 				  btnContainer.startAnimation(enterAnimation);
 			}
 		}
 	}
 	
     /**
      * Same setup as the delete factory. Launching a share target leaves the overlay attached, and
      * clickLs is stored but not invoked on this path.
      */
     public static View addShareConfrimView(View parentView,DialogInterface.OnClickListener clickLs,DialogInterface.OnCancelListener cancelLs, ArrayList<MediaItem> picList)
    {
     	final ComfrimDialogView dialog = new ComfrimDialogView(parentView.getContext());
     	dialog.setFocusable(true);
     	dialog.setFocusableInTouchMode(true);
     	dialog.setOnKeyListener(new OnKeyListener() {
     		
     		@Override
     		public boolean onKey(View v, int keyCode, KeyEvent event)
     		{
     			if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP){
     				dialog.hiddenUserTips();
     			}

     			return true;
     		}
     	});
     	dialog.mClickLs = clickLs;
     	dialog.mCancelLs = cancelLs;
     	
     	dialog.addShareInner(parentView, R.layout.gallery_photopage_share_footbar, R.string.delete_photo, picList);
     	dialog.requestFocus();
     	
     	return dialog;
    }
}
