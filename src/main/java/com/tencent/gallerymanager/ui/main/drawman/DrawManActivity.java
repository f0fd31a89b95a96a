/*
 * Runs an image markup screen where the user draws arrows, rectangles, text or mosaic over a
 * picture, crops it, and saves the merged result. The launch helpers put the image path and a
 * source code into the intent, and onCreate copies the path into BuilderCache. The drawing view
 * then reports readiness, undo depth, selection and new paths through the listener and callback
 * methods, and editing stays locked until setSelectable(true) sets canEdit. The tool buttons,
 * color popup and delete button all share currentPathType, selectedPath, pathSelectMode and the
 * Integer tag on colorSelector. Saving passes the merged bitmap to BuilderCache.applyBitmap and
 * finishes from its callback.
 */
package com.tencent.gallerymanager.ui.main.drawman;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.report.BeaconReporter;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.report.log.ReportKeys;
import com.tencent.gallerymanager.event2.ImageListEvent;
import com.tencent.gallerymanager.event2.TextEvent;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.photobeauty.ui.view.DrawManView;
import com.tencent.gallerymanager.portrait.BuilderCache;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.smartbeauty.AsyncBeautyProcessor;
import com.tencent.gallerymanager.ui.base.BaseFragmentActivity;
import com.tencent.gallerymanager.ui.components.cropper.cropwindow.CropOverlayView;
import com.tencent.gallerymanager.ui.components.cropper.cropwindow.edge.CropEdge;
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager;
import com.tencent.gallerymanager.ui.dialog.DrawShareDialog;
import com.tencent.gallerymanager.ui.dialog.LoadingDialog;
import com.tencent.gallerymanager.ui.main.drawman.base.DrawCallback;
import com.tencent.gallerymanager.ui.main.drawman.base.DrawPath;
import com.tencent.gallerymanager.ui.main.drawman.base.ShapeType;
import com.tencent.gallerymanager.ui.main.score.RatePrompt;
import com.tencent.gallerymanager.ui.main.screenshotfloatwindow.guide.AccessHelper;
import com.tencent.gallerymanager.ui.main.screenshotfloatwindow.guide.DeskGuideActivity;
import com.tencent.gallerymanager.ui.main.screenshotfloatwindow.guide.solution.OemGuide;
import com.tencent.gallerymanager.ui.view.CustomLoadingView;
import com.tencent.gallerymanager.ui.view.TuoxiePopupView;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ScreenUtils;
import com.tencent.gallerymanager.util.ToastUtils;
import common.foundation.platform.app.base.context.AppContextHolder;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/*
页面修改涂鸦
 */
public class DrawManActivity extends BaseFragmentActivity implements View.OnClickListener,
		DrawStateListener, DrawCallback {

	/**
	 * Path from the "extra_image_path" extra; a null extra leaves it null. The saved-image event
	 * compares against it.
	 */
	private String imagePath;
	/**
	 * Modal saving dialog, created in onCreate. It is separate from loadingView, the overlay shown
	 * while the image loads.
	 */
	private LoadingDialog loadingDialog5;

	private CropOverlayView cropView;
	private DrawManView drawView;
	private View returnButton;
	private View undoButton;
	private View shareButton;
	private View shareOkButton;
	private ViewGroup topBar;
	private ViewGroup bottomBar;
	private View arrowButton;
	private View colorSelector;
	private View cutButton;
	private View rectangleButton;
	private View textButton;
	private View mosaicButton;
	private View deleteButton;

	private PopupWindow mosaicSizePopup;
	/**
	 * Levels map to mosaic widths in showMosaicSizeMenu: 2→20, 3→40, 4→60, 5→80. The popup reads
	 * the level only to mark which size is selected.
	 */
	private int mosaicLevel = 3;  // [2,5]
	private DrawShareDialog shareDialog;

	/**
	 * Set only by setSelectable. While false, every tool, undo, save and crop click returns early.
	 */
	private boolean canEdit = false;
	/**
	 * True until the first setSelectable(false). Until then each setSelectable(true) reapplies the
	 * default tool selection.
	 */
	private boolean initialSelect = true;

	private boolean toggled = false;
	/**
	 * Cleared by markEdited on the first selection, undo-depth change or save. While still true,
	 * confirmAbort closes the screen without asking.
	 */
	private boolean untouched = true;

	/**
	 * Tool used for new paths. refreshToolSelection and onClear restore the highlight and the
	 * view's tool from this value.
	 */
	private ShapeType currentPathType = ShapeType.mosaic;
	private Toast guideToast;

	private CustomLoadingView loadingView;

	/**
	 * Read from "key_from" with default 6. Values 6 and 7 choose different report ids, and 32
	 * makes the crop tool the first one opened.
	 */
	private int sourceType = 6;

	private TuoxiePopupView colorPopup = null;

	/**
	 * True while the drawing view reports a selection. Color picks then go to selectedPath instead
	 * of the current drawing color.
	 */
	private boolean pathSelectMode = false;
	private DrawPath selectedPath = null;
	/**
	 * onPause turns wasActive into shouldReport, and onResume uses it up to fire RatePrompt once.
	 */
	private boolean wasActive = false;
	private boolean shouldReport = false;

	/**
	 * 有进入的统计
	 *
	 * @param activity
	 * @param requestCode 进入Activity的requestcode
	 * @param imagePath   涂鸦图片的路径
	 * @param type        来源类型
	 */
	public static void startWithPath(Activity activity, int requestCode, String imagePath, int type) {
		// Records free memory at launch under index 0. onDestroy records index 1 and reports
		// against the start value set on the next line.
		ReportFacade.addParamValues(80289, ReportKeys.buildTimedKey(0, Runtime.getRuntime().freeMemory()));
		BeaconReporter.setStartTime(Runtime.getRuntime().freeMemory());

		Intent intent = new Intent(activity, DrawManActivity.class);
		intent.putExtra("extra_image_path", imagePath);
		intent.putExtra("key_from", type);
		// A failed launch is printed and swallowed, so the caller gets no result for requestCode.
		try {
			activity.startActivityForResult(intent, requestCode);
			// Launches with no transition; the finish override also drops the exit transition.
			activity.overridePendingTransition(0, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Carries no image path, so the screen works on whatever path BuilderCache already holds.
	 */
	public static void startFrom(Activity activity, int requestCode, int from) {
		ReportFacade.addParamValues(80289, ReportKeys.buildTimedKey(0, Runtime.getRuntime().freeMemory()));
		BeaconReporter.setStartTime(Runtime.getRuntime().freeMemory());

		Intent intent = new Intent(activity, DrawManActivity.class);
		intent.putExtra("key_from", from);
		try {
			activity.startActivityForResult(intent, requestCode);
			activity.overridePendingTransition(0, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Message 1 carries a path string in obj. The result intent returns it under "R_K_N_P_A_E" and
	 * the screen closes, but only while the activity is alive.
	 */
	@Override
	public void handleMessage2(Message msg) {
		switch (msg.what) {

			case 1:
				if (isActivityAlive()) {
					if (loadingDialog5 != null) {
						dismissLoading();
						Intent intent = new Intent();
						intent.putExtra("R_K_N_P_A_E", (String) msg.obj);
						DrawManActivity.this.setResult(Activity.RESULT_OK, intent);
						DrawManActivity.this.finish();
					}
				}
				break;
		}
	}


	@Override
	public void onCancel5() {

	}

	/**
	 * Resets the drawing view to the tool the buttons currently show.
	 */
	@Override
	public void onClear() {
		if (drawView != null) {
			drawView.setCurrentPathType(currentPathType);
		}
	}

	/**
	 * Entering selection shows the delete button. Leaving it recomputes the color indicator from
	 * the highlighted tool, because a selection may have changed the indicator's color.
	 */
	@Override
	public void onStateChanged(boolean flag) {
		pathSelectMode = flag;
		if (flag) {
			deleteButton.setVisibility(View.VISIBLE);

		} else {
			updateColorVisibility();
			deleteButton.setVisibility(View.INVISIBLE);
		}
	}


	/**
	 * Selecting a path counts as an edit, and the indicator switches to that path's color.
	 */
	@Override
	public void onPathSelected(DrawPath path) {
		selectedPath = path;
		markEdited();
		updateColorIcon(path.getColor2());
	}

	/**
	 * Only arrow, text and rectangle paths become the selection and show their color; mosaic has
	 * no color indicator. Every added path is reported.
	 */
	@Override
	public void onPathAdded(DrawPath path) {
		ShapeType type = path.getPathType();
		if (type.equals(ShapeType.arrow) || type.equals(ShapeType.text) || type.equals(ShapeType.rectangle)) {
			selectedPath = path;
			showColorIndicator(path.getColor2());
		}
		reportPathStat(path);
	}

	@Override
	public void onPathCancelled(DrawPath path) {
	}

	/**
	 * Flips toggled and passes the new value on.
	 */
	@Override
	public void onFinish() {
		onToggled(toggled = !toggled);
	}

	/**
	 * Reloads the image from BuilderCache. A null or empty path closes the screen.
	 */
	@Override
	public void onUpdate() {
		if (!TextUtils.isEmpty(BuilderCache.getInstance().getImagePath())) {
			drawView.init(BuilderCache.getInstance().getImagePath(), this);
		} else {
			finish();
		}
	}

	/**
	 * Marks the edit and leaves crop mode, which also restores the tool highlight.
	 */
	@Override
	public void onSave() {
		markEdited();
		setCropMode(false);
	}

	private void onToggled(boolean toggled) {
	}

	/**
	 * num is the undo depth. The button shows only when at least one step can be undone, and any
	 * running animation is cleared first so it does not override the new visibility.
	 */
	@Override
	public void onIndexChanged(int num) {
		markEdited();
		int visible = undoButton.getVisibility();
		undoButton.clearAnimation();
		String chan = "visible = " + visible;

		if (num > 0) {
			undoButton.setVisibility(View.VISIBLE);
		} else {
			undoButton.setVisibility(View.GONE);
		}
	}


	/**
	 * canEdit is set before the default selection because performClick on the cut button goes
	 * through onClick, which ignores clicks while canEdit is false. The color popup is built here,
	 * not in onCreate, so it exists only once the image is ready.
	 */
	@Override
	public void setSelectable(boolean b) {
		if (b) {
			canEdit = true;
			setLoadingVisible(false);
			if (initialSelect) {
				initColorPopup();
				if (sourceType == 32) {
					cutButton.performClick();
				} else {
					if (!mosaicButton.isSelected()) {
						clearToolSelection();
						mosaicButton.setSelected(true);
					}
				}
			}
			// The crop overlay starts with an empty rect in onCreate. This gives it the loaded
			// image bounds.
			drawView.setCurrentPathType(currentPathType);
			cropView.setBitmapRect(drawView.getImageRect());
		} else {
			if (initialSelect) {
				initialSelect = false;
			}
			canEdit = false;
		}
	}

	/**
	 * Every way out of the screen passes through here, so none of them plays an exit animation.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, 0);
	}

	/**
	 * One-way switch. Nothing sets untouched back to true.
	 */
	private void markEdited() {
		if (untouched) {
			untouched = false;
		}
	}

	/**
	 * Built once. The menu starts invisible and appears only through showColorPopup.
	 */
	private void initColorPopup() {
		if (colorPopup == null) {
			// 1. init colorMenu
			View colorMenu = findViewById(R.id.color_select_menu);
			colorMenu.clearAnimation();
			colorMenu.setVisibility(View.INVISIBLE);

			// 2. init listener
			View.OnClickListener listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reporting runs before the switch so it compares the tap against the tag that
					// still holds the previous color.
					reportColorChange(v.getId());
					switch (v.getId()) {

						case R.id.color_1:
							// In selection mode the tap updates the selected path and redraws its
							// panels, or shows a tip when nothing is selected. Otherwise it sets
							// the color for new paths.
							if (pathSelectMode) {
								if (selectedPath != null) {
									selectedPath.setSize(-16777216);
									drawView.refreshPanels(selectedPath.getPathType());
									updateColorIcon(Color.BLACK);
								} else {
									ToastUtils.showBottomTipByRes(R.string.str_drawman_draw_no_select_path,
											ToastUtils.TipType.TYPE_ORANGE);
								}
							} else {
								drawView.setCurrentColor(Color.BLACK);
								updateColorIcon(Color.BLACK);
							}
							break;

						case R.id.color_2:
							if (pathSelectMode) {
								if (selectedPath != null) {
									selectedPath.setSize(-8531168);
									drawView.refreshPanels(selectedPath.getPathType());
									updateColorIcon(-8531168);
								} else {
									ToastUtils.showBottomTipByRes(R.string.str_drawman_draw_no_select_path,
											ToastUtils.TipType.TYPE_ORANGE);
								}
							} else {
								drawView.setCurrentColor(-8531168);
								updateColorIcon(-8531168);
							}
							break;

						case R.id.color_3:
							if (pathSelectMode) {
								if (selectedPath != null) {
									selectedPath.setSize(-677853);
									drawView.refreshPanels(selectedPath.getPathType());
									updateColorIcon(-677853);
								} else {
									ToastUtils.showBottomTipByRes(R.string.str_drawman_draw_no_select_path,
											ToastUtils.TipType.TYPE_ORANGE);
								}
							} else {
								drawView.setCurrentColor(-677853);
								updateColorIcon(-677853);
							}
							break;

						case R.id.color_4:
							if (pathSelectMode) {
								if (selectedPath != null) {
									selectedPath.setSize(-439993);
									drawView.refreshPanels(selectedPath.getPathType());
									updateColorIcon(-439993);
								} else {
									ToastUtils.showBottomTipByRes(R.string.str_drawman_draw_no_select_path,
											ToastUtils.TipType.TYPE_ORANGE);
								}
							} else {
								drawView.setCurrentColor(-439993);
								updateColorIcon(-439993);
							}
							break;

						default:
							break;
					}
					// Every tap closes the menu, including taps on its background.
					colorPopup.dismiss(null);
				}
			};
			View color1 = colorMenu.findViewById(R.id.color_1);
			View color2 = colorMenu.findViewById(R.id.color_2);
			View color3 = colorMenu.findViewById(R.id.color_3);
			View color4 = colorMenu.findViewById(R.id.color_4);


			// The background shares the listener, but its id falls to the default cases, so a tap
			// there only closes the menu without reporting.
			colorMenu.setOnClickListener(listener);
			color1.setOnClickListener(listener);
			color2.setOnClickListener(listener);
			color3.setOnClickListener(listener);
			color4.setOnClickListener(listener);

			colorPopup = TuoxiePopupView.attach(colorMenu, this);
			colorPopup.setDismissListener(new TuoxiePopupView.DismissListener() {
				@Override
				public void onDismiss(final TuoxiePopupView tuoxiePopupView) {
					// The dismiss animation slides the first three swatches down and fades the
					// fourth. The fade's end handler hides the menu.
					final View colorMenu = tuoxiePopupView.getAnchorView();
					float oldTranslation = GalleryActionUtils.dpToPxNoActivity(50);

					final View color1 = colorMenu.findViewById(R.id.color_1);
					final View color2 = colorMenu.findViewById(R.id.color_2);
					final View color3 = colorMenu.findViewById(R.id.color_3);
					final View color4 = colorMenu.findViewById(R.id.color_4);


					// Offset is menu height minus the heights above the swatch minus 50dp. Example
					// with a 400px menu, 80px swatches and 50dp = 100px: swatch 1 moves 220,
					// swatch 2 moves 140, swatch 3 moves 60.
					final ValueAnimator color1Anim = ValueAnimator.ofFloat(0, colorMenu.getMeasuredHeight() - color1.getMeasuredHeight() - oldTranslation);
					color1Anim.setDuration(300).start();
					color1Anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(ValueAnimator animator) {
							// Animators can outlive the activity, so each update checks that it is
							// still alive.
							if (isActivityAlive()) {
								float translationY = (float) color1Anim.getAnimatedValue();
								color1.setTranslationY(translationY);
							}
						}
					});

					final ValueAnimator color2Anim = ValueAnimator.ofFloat(0, colorMenu.getMeasuredHeight() - color1.getMeasuredHeight() - color2.getMeasuredHeight() - oldTranslation);
					color2Anim.setDuration(300).start();
					color2Anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(ValueAnimator animator) {
							if (isActivityAlive()) {
								float translationY = (float) color2Anim.getAnimatedValue();
								color2.setTranslationY(translationY);
							}
						}
					});

					final ValueAnimator color3Anim = ValueAnimator.ofFloat(0, colorMenu.getMeasuredHeight() - color1.getMeasuredHeight() - color2.getMeasuredHeight() - color3.getMeasuredHeight() - oldTranslation);
					color3Anim.setDuration(300).start();
					color3Anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(ValueAnimator animator) {
							if (isActivityAlive()) {
								float translationY = (float) color3Anim.getAnimatedValue();
								color3.setTranslationY(translationY);
							}
						}
					});

					final ValueAnimator colorAnim = ValueAnimator.ofFloat(1f, 0f);
					colorAnim.setDuration(300).start();
					colorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(ValueAnimator animator) {
							if (isActivityAlive()) {
								float alpha = (float) colorAnim.getAnimatedValue();
								color4.setAlpha(alpha);
							}
						}
					});

					colorAnim.addListener(new Animator.AnimatorListener() {
						@Override
						public void onAnimationStart(Animator animation) {

						}

						@Override
						public void onAnimationEnd(Animator animation) {
							if (isActivityAlive()) {
								colorMenu.setVisibility(View.INVISIBLE);
								color4.setAlpha(1f);
							}
						}

						@Override
						public void onAnimationCancel(Animator animation) {
							if (isActivityAlive()) {
								colorMenu.setVisibility(View.INVISIBLE);
								color4.setAlpha(1f);
							}
						}

						@Override
						public void onAnimationRepeat(Animator animation) {

						}
					});

					// The indicator stays visible after the menu closes.
					setColorIndicatorVisible(true);
				}
			});

			// Dismissed right after attaching so the popup starts closed. This one-time listener
			// hides both the indicator and the menu.
			colorPopup.dismiss(new TuoxiePopupView.DismissListener() {
				@Override
				public void onDismiss(TuoxiePopupView tuoxiePopupView) {
					if (isActivityAlive()) {
						colorSelector.setVisibility(View.INVISIBLE);
						tuoxiePopupView.getAnchorView().setVisibility(View.INVISIBLE);
					}
				}
			});
		}
	}


	/**
	 * Cut is never re-highlighted here, because the crop tool is left through setCropMode(false).
	 */
	private void refreshToolSelection() {
		clearToolSelection();
		if (currentPathType == ShapeType.mosaic) {
			mosaicButton.setSelected(true);
		} else if (currentPathType == ShapeType.rectangle) {
			rectangleButton.setSelected(true);
		} else if (currentPathType == ShapeType.arrow) {
			arrowButton.setSelected(true);
		} else if (currentPathType == ShapeType.text) {
			textButton.setSelected(true);
		}
	}

	private void reportColorChange(int colorID) {
		// The tag is always an Integer because onCreate sets it before any tap. A tap on the color
		// already shown returns without reporting; for example, tag -439993 with color_4 tapped.
		// Sources other than 6 and 7 report nothing.
		int color = (Integer) colorSelector.getTag();
		switch (colorID) {
			case R.id.color_1:
				if (Color.BLACK == color) {
					return;
				}
				break;
			case R.id.color_2:
				if (-8531168 == color) {
					return;
				}
				break;
			case R.id.color_3:
				if (-677853 == color) {
					return;
				}
				break;
			case R.id.color_4:
				if (-439993 == color) {
					return;
				}
				break;
			default:
				return;
		}
		if (sourceType == 6) {
			ReportFacade.addItem(80373);
		}

		if (sourceType == 7) {
			ReportFacade.addItem(80372);
		}
	}

	/**
	 * The share button is visible in both modes. Leaving crop mode calls refreshToolSelection,
	 * which clears the cut highlight that the back key and return button check.
	 */
	private void setCropMode(boolean flag) {
		if (flag) {
			clearToolSelection();
			cropView.setVisibility(View.VISIBLE);
			shareButton.setVisibility(View.VISIBLE);
			cropView.setBitmapRect(drawView.getImageRect());
		} else {
			shareButton.setVisibility(View.VISIBLE);
			cropView.setVisibility(View.INVISIBLE);
			refreshToolSelection();
		}
	}

	private void clearToolSelection() {
		arrowButton.setSelected(false);
		rectangleButton.setSelected(false);
		textButton.setSelected(false);
		mosaicButton.setSelected(false);
		cutButton.setSelected(false);
	}

	/**
	 * Only these four values change the icon and tag; any other value leaves both unchanged. The
	 * tag drives swatch preselection and the report check.
	 */
	private void updateColorIcon(int colorId) {
		switch (colorId) {
			case Color.BLACK:
				((ImageView) colorSelector).setImageResource(R.drawable.circle_black_selector);
				colorSelector.setTag(Color.BLACK);
				break;
			case -8531168:
				((ImageView) colorSelector).setImageResource(R.drawable.circle_green_selector);
				colorSelector.setTag(-8531168);
				break;
			case -439993:
				((ImageView) colorSelector).setImageResource(R.drawable.circle_red_selector);
				colorSelector.setTag(-439993);
				break;
			case -677853:
				((ImageView) colorSelector).setImageResource(R.drawable.circle_orange_selector);
				colorSelector.setTag(-677853);
				break;
			default:
				break;
		}

	}

	private void showColorIndicator(int colorId) {
		setColorIndicatorVisible(true);
		updateColorIcon(colorId);
	}

	/**
	 * The indicator shows only for text, arrow or rectangle, and then syncs to the drawing view's
	 * current color.
	 */
	private void updateColorVisibility() {
		if (!textButton.isSelected() && !arrowButton.isSelected() && !rectangleButton.isSelected()) {
			setColorIndicatorVisible(false);
		} else {
			setColorIndicatorVisible(true);
			updateColorIcon(drawView.getCurrentColor());
		}
	}

	private void setColorIndicatorVisible(boolean visible) {
		if (visible) {
			colorSelector.setVisibility(View.VISIBLE);
		} else {
			colorSelector.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Does nothing before initColorPopup has run or while the menu is already showing, which keeps
	 * a second tap from restarting the animation.
	 */
	private void showColorPopup() {
		if (colorPopup == null) {
			return;
		}
		if (colorPopup.getAnchorView().getVisibility() == View.VISIBLE) {
			return;
		}


		colorPopup.show(new TuoxiePopupView.ShowListener() {
			@Override
			public void onShow(TuoxiePopupView tuoxiePopupView) {
				setColorIndicatorVisible(true);

				View colorMenu = tuoxiePopupView.getAnchorView();
				colorMenu.setVisibility(View.VISIBLE);
				final View color1 = colorMenu.findViewById(R.id.color_1);
				final View color2 = colorMenu.findViewById(R.id.color_2);
				final View color3 = colorMenu.findViewById(R.id.color_3);
				final View color4 = colorMenu.findViewById(R.id.color_4);

				color1.setVisibility(View.VISIBLE);
				color2.setVisibility(View.VISIBLE);
				color3.setVisibility(View.VISIBLE);
				color4.setVisibility(View.VISIBLE);

				// Preselects the swatch that matches the indicator's tag.
				int color = (Integer) colorSelector.getTag();
				color1.setSelected(Color.BLACK == color);
				color2.setSelected(-8531168 == color);
				color3.setSelected(-677853 == color);
				color4.setSelected(-439993 == color);

				float oldTranslation = GalleryActionUtils.dpToPxNoActivity(50);

				// Same offsets as the dismiss animation but run in reverse, with overshoot so the
				// swatches bounce into place.
				ValueAnimator color1Anim = ValueAnimator.ofFloat(colorMenu.getMeasuredHeight() - color1.getMeasuredHeight() - oldTranslation, 0f);
				color1Anim.setInterpolator(new OvershootInterpolator(1.5F));
				color1Anim.setDuration(300).start();
				color1Anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animator) {
						if (isActivityAlive()) {
							float translationY = (float) color1Anim.getAnimatedValue();
							color1.setTranslationY(translationY);
						}
					}
				});

				ValueAnimator color2Anim = ValueAnimator.ofFloat(colorMenu.getMeasuredHeight() - color1.getMeasuredHeight() - color2.getMeasuredHeight() - oldTranslation, 0f);
				color2Anim.setInterpolator(new OvershootInterpolator(1.5F));
				color2Anim.setDuration(300).start();
				color2Anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animator) {
						if (isActivityAlive()) {
							float translationY = (float) color2Anim.getAnimatedValue();
							color2.setTranslationY(translationY);
						}
					}
				});

				ValueAnimator color3Anim = ValueAnimator.ofFloat(colorMenu.getMeasuredHeight() - color1.getMeasuredHeight() - color2.getMeasuredHeight() - color3.getMeasuredHeight() - oldTranslation, 0f);
				color3Anim.setInterpolator(new OvershootInterpolator(1.5F));
				color3Anim.setDuration(300).start();
				color3Anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animator) {
						if (isActivityAlive()) {
							float translationY = (float) color3Anim.getAnimatedValue();
							color3.setTranslationY(translationY);
						}
					}
				});


				// A short bounce of the indicator icon, scaled from 0.8 to 1.
				ValueAnimator color4Anim = ValueAnimator.ofFloat(0.8f, 1f);
				color4Anim.setInterpolator(new OvershootInterpolator(10F));
				color4Anim.setDuration(150).start();
				color4Anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					float scale;

					@Override
					public void onAnimationUpdate(ValueAnimator animator) {
						if (isActivityAlive()) {
							scale = (float) color4Anim.getAnimatedValue();
							colorSelector.setScaleX(scale);
							colorSelector.setScaleY(scale);
						}
					}
				});
			}
		});
	}

	private void showGuideToast(String message) {
		// The toast is built once with the application context and reused; only its text changes
		// per call.
		if (guideToast == null) {
			Context context = AppContextHolder.appContext;
			int toastBottomHeight = context.getResources().getDimensionPixelSize(R.dimen.black_toast_bottom_height);

			guideToast = new Toast(context);
			View view = LayoutInflater.from(context).inflate(R.layout.layout_darw_man_guide_toast, null);
			guideToast.setView(view);
			guideToast.setGravity(Gravity.BOTTOM, 0, toastBottomHeight);
		}
		View currentView = guideToast.getView();
		TextView textView = (TextView) currentView.findViewById(R.id.draw_man_guide_toast_text);
		textView.setText(message);
		guideToast.setDuration(Toast.LENGTH_LONG);
		guideToast.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_draw_man);
		// 注册事件监听
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		drawView = (DrawManView) findViewById(R.id.draw_activity_photo_view);
		cropView = (CropOverlayView) findViewById(R.id.crop_view);

		ViewGroup root = (ViewGroup) findViewById(R.id.draw_main_layout);
		this.topBar = (ViewGroup) findViewById(R.id.draw_activity_top_bar);
		this.bottomBar = (ViewGroup) findViewById(R.id.draw_activity_bottom_bar);
		this.returnButton = findViewById(R.id.draw_activity_return);
		this.undoButton = findViewById(R.id.draw_activity_undo);
		this.shareButton = findViewById(R.id.draw_activity_share);
		this.arrowButton = findViewById(R.id.draw_activity_arrow);
		this.cutButton = findViewById(R.id.draw_activity_cut);
		this.colorSelector = findViewById(R.id.color_selector);
		this.shareOkButton = findViewById(R.id.draw_activity_share_ok_btn);
		this.rectangleButton = findViewById(R.id.draw_activity_rectangle);
		this.textButton = findViewById(R.id.draw_activity_text);
		this.mosaicButton = findViewById(R.id.draw_activity_mosaic);
		this.deleteButton = findViewById(R.id.btn_path_delete);

		loadingView = (CustomLoadingView) findViewById(R.id.loading_layout);

		// add listeners
		deleteButton.setOnClickListener(this);
		topBar.setOnClickListener(this);
		bottomBar.setOnClickListener(this);
		returnButton.setOnClickListener(this);
		undoButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		arrowButton.setOnClickListener(this);
		rectangleButton.setOnClickListener(this);
		textButton.setOnClickListener(this);
		mosaicButton.setOnClickListener(this);
		cutButton.setOnClickListener(this);
		colorSelector.setOnClickListener(this);
		shareOkButton.setOnClickListener(this);

		// transfer callback
		drawView.setDrawViewStatusListener(this);

		//default red
		drawView.setCurrentColor(-439993);
		updateColorIcon(-439993);

		// set default crop mode
		cropView.setInitialAttributeValues(2,
				false, 1, 1);
		cropView.setVisibility(View.INVISIBLE);

		// 初始为空区域，图片加载后再设置
		Rect rect = new Rect(0, 0, 0, 0);
		cropView.setBitmapRect(rect);

		loadingDialog5 = (LoadingDialog) new DialogManager.DialogBuilder(this, DrawManActivity.class).createDialog(3);
		loadingDialog5.setCanceledOnTouchOutside(false);

		// Intent extras take priority, and saved state is consulted only when there is no intent.
		// Any failure while reading extras is ignored, leaving the defaults.
		if (getIntent() != null) {
			try {
				sourceType = getIntent().getIntExtra("key_from", 6);
				imagePath = getIntent().getStringExtra("extra_image_path");
				if (imagePath != null) BuilderCache.getInstance().setImagePath(imagePath);
			} catch (Throwable e) {
			}
		} else if (savedInstanceState != null) {
			sourceType = savedInstanceState.getInt("key_from", 6);
		}

		// canEdit is still false here, so the overlay shows until setSelectable(true) hides it.
		if (!canEdit) {
			setLoadingVisible(true);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the launch record in the start helpers.
		ReportFacade.addParamValues(80289, ReportKeys.buildTimedKey(1, Runtime.getRuntime().freeMemory()));
		BeaconReporter.reportSceneMemory(0,
				BeaconReporter.getStartTime(), Runtime.getRuntime().freeMemory());

		if (drawView != null) {
			drawView.clearState();
		}
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		dismissLoading();
		// Drops pending messages so message 1 cannot finish an already destroyed screen.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * Only the first image in the list is checked. For id 2, the share dialog shows its saved
	 * state when that image is this screen's path, and the loading overlay is hidden if the saving
	 * dialog is showing.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(ImageListEvent event) {
		if (event != null) {
			ArrayList<ImageInfo> imageInfoArrayList = event.imageList;
			if (imageInfoArrayList == null || imageInfoArrayList.size() < 1) {
				return;
			}
			ImageInfo imageInfo = event.imageList.get(0);
			switch (event.getEventId()) {
				case 2:
					if (shareDialog != null) {
						if (imageInfo.path.equals(imagePath)) {
							shareDialog.showHasSavedViewGroup(true);
						}
					}
					if (loadingDialog5 != null && loadingDialog5.isShowing()) {
						setLoadingVisible(false);
					}
					break;
			}
		}
	}

	/**
	 * Code 4 loads the image once its path matches the cached one, ignoring case. The canEdit
	 * check stops a repeated event from reloading an image that is already editable.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(TextEvent event) {
		switch (event.code) {
			case 4: {
				if (event.message == null || BuilderCache.getInstance().getImagePath() == null) {
					return;
				}
				if (event.message.equalsIgnoreCase(BuilderCache.getInstance().getImagePath())) {
					if (drawView != null) {
						if (!canEdit) {
							drawView.init(BuilderCache.getInstance().getImagePath(), this);
						}
					}
				}
			}
			break;
		}
	}


	/**
	 * Back is always consumed. It leaves crop mode first and otherwise goes to confirmAbort.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (cutButton.isSelected()) {
					setCropMode(false);
				} else {
					confirmAbort();
				}
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Sources 6 and 7 use separate report ids for each tool; other sources report nothing.
	 */
	private void reportPathStat(DrawPath path) {
		if (path == null) {
			return;
		}
		ShapeType type = path.getPathType();
		if (sourceType == 7) {
			switch (type) {
				case arrow:
					ReportFacade.addItem(80250);
					break;
				case text:
					ReportFacade.addItem(80252);
					break;
				case rectangle:
					ReportFacade.addItem(80254);
					break;
				case mosaic:
					ReportFacade.addItem(80256);
					break;
			}
		} else if (sourceType == 6) {
			switch (type) {
				case arrow:
					ReportFacade.addItem(80262);
					break;
				case text:
					ReportFacade.addItem(80264);
					break;
				case rectangle:
					ReportFacade.addItem(80266);
					break;
				case mosaic:
					ReportFacade.addItem(80268);
					break;
			}
		}
	}

	/**
	 * The popup and its listener are created once. Each level sets its mosaic width on the drawing
	 * view.
	 */
	private void showMosaicSizeMenu(final View currentView) {
		if (mosaicSizePopup == null) {
			View layout = LayoutInflater.from(DrawManActivity.this)
					.inflate(R.layout.layout_mosaic_size_popup_menu, null);
			layout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			View.OnClickListener listener = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					switch (view.getId()) {
						case R.id.mosaic_big:
							mosaicLevel = 4;
							if (drawView != null) {
								drawView.setMosaicWidth(60);
							}
							break;
						case R.id.mosaic_bigger:
							mosaicLevel = 5;
							if (drawView != null) {
								drawView.setMosaicWidth(80);
							}
							break;
						case R.id.mosaic_norm:
							mosaicLevel = 3;
							if (drawView != null) {
								drawView.setMosaicWidth(40);
							}
							break;
						case R.id.mosaic_small:
							mosaicLevel = 2;
							if (drawView != null) {
								drawView.setMosaicWidth(20);
							}
							break;
						default:
							break;
					}
					mosaicSizePopup.dismiss();
				}
			};

			layout.findViewById(R.id.mosaic_bigger).setOnClickListener(listener);
			layout.findViewById(R.id.mosaic_big).setOnClickListener(listener);
			layout.findViewById(R.id.mosaic_norm).setOnClickListener(listener);
			layout.findViewById(R.id.mosaic_small).setOnClickListener(listener);

			mosaicSizePopup = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			mosaicSizePopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			// A background drawable plus focus and outside-touch let a tap outside close the
			// popup.
			mosaicSizePopup.setFocusable(true);
			mosaicSizePopup.setOutsideTouchable(true);
		}
		// Selection marks are refreshed on each show so the current mosaicLevel is highlighted.
		View popupContentView = mosaicSizePopup.getContentView();
		popupContentView.findViewById(R.id.mosaic_bigger).setSelected(5 == mosaicLevel);
		popupContentView.findViewById(R.id.mosaic_big).setSelected(4 == mosaicLevel);
		popupContentView.findViewById(R.id.mosaic_norm).setSelected(3 == mosaicLevel);
		popupContentView.findViewById(R.id.mosaic_small).setSelected(2 == mosaicLevel);

		int[] locations = new int[2];
		currentView.getLocationOnScreen(locations);

		// Anchored to the bottom bar, offset to half the screen width minus 80dp and raised 120dp
		// above it.
		mosaicSizePopup.showAsDropDown(bottomBar, ScreenUtils.getScreenWidth(this) / 2 -
				GalleryActionUtils.dpToPxNoActivity(80), -GalleryActionUtils.dpToPxNoActivity(120));
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		// Delete is handled first and returns early, so it skips the selection reset below.
		if (id == R.id.btn_path_delete) {
			if (!canEdit) {
				return;
			}
			drawView.finishEditing();
			deleteButton.setVisibility(View.INVISIBLE);
			return;
		}

		// clear pathSelectMode and hide deleteButton
		if (id != R.id.color_selector) {
			drawView.unselectAll();
			drawView.refreshPanels(currentPathType);
			deleteButton.setVisibility(View.INVISIBLE);
		} else {
			showColorPopup();
		}

		switch (id) {
			case R.id.draw_activity_arrow:
				if (!canEdit) {
					return;
				}

				setCropMode(false);
				setColorIndicatorVisible(true);

				// The first-use guide runs only when switching to the tool, not when tapping it
				// again.
				if (!arrowButton.isSelected()) {
					clearToolSelection();
					arrowButton.setSelected(true);
					showToolGuide(R.id.draw_activity_arrow);
				}

				drawView.setCurrentPathType(ShapeType.arrow);
				currentPathType = ShapeType.arrow;
				break;
			case R.id.draw_activity_rectangle:
				if (!canEdit) {
					return;
				}

				setCropMode(false);
				setColorIndicatorVisible(true);

				if (!rectangleButton.isSelected()) {
					clearToolSelection();
					rectangleButton.setSelected(true);
					showToolGuide(R.id.draw_activity_rectangle);
				}

				drawView.setCurrentPathType(ShapeType.rectangle);
				currentPathType = ShapeType.rectangle;
				break;
			case R.id.draw_activity_text:
				if (!canEdit) {
					return;
				}

				setCropMode(false);
				setColorIndicatorVisible(true);

				if (!textButton.isSelected()) {
					clearToolSelection();
					textButton.setSelected(true);
					showToolGuide(R.id.draw_activity_text);
				}

				drawView.setCurrentPathType(ShapeType.text);
				currentPathType = ShapeType.text;
				break;
			case R.id.draw_activity_mosaic:
				if (!canEdit) {
					return;
				}

				setCropMode(false);
				setColorIndicatorVisible(false);

				// A second tap on the already selected mosaic tool opens the size menu.
				if (!mosaicButton.isSelected()) {
					clearToolSelection();
					mosaicButton.setSelected(true);
				} else {
					showMosaicSizeMenu(mosaicButton);
				}

				drawView.setCurrentPathType(ShapeType.mosaic);
				currentPathType = ShapeType.mosaic;
				break;
			case R.id.draw_activity_return:
				if (cutButton.isSelected()) {
					setCropMode(false);
				} else {
					confirmAbort();
				}
				break;
			case R.id.draw_activity_undo:  // 撤销
				if (!canEdit) {
					return;
				}
				setCropMode(false);
				drawView.undo();
				break;

			// With the crop overlay visible, this commits the crop region instead of saving.
			// Otherwise it saves, reports, and may open the desk guide.
			case R.id.draw_activity_share:  // 保存
				if (!canEdit) {
					return;
				}
				if (cropView.getVisibility() == View.VISIBLE) {
					setCropMode(false);
					float left = CropEdge.LEFT.getCoordinate();
					float top = CropEdge.TOP.getCoordinate();
					float width = CropEdge.getWidth();
					float height = CropEdge.getHeight();
					drawView.onRegionSelected(left, top, width, height);
				} else {
					drawView.deselectAll();
					setCropMode(false);
					saveDrawing();
					if (sourceType == 7) {
						ReportFacade.addItem(80258);
					} else if (sourceType == 6) {
						ReportFacade.addItem(80270);
					}
					// The guide needs the float window to be closed, an OEM solution to exist and
					// the "IS_SS_S_F_W_T" flag still true. Clearing the flag limits it to one
					// showing.
					if (!AccessHelper.isFloatWindowOpen()) {
						if (OemGuide.hasSolution() && PrefStore.getInstance().getBoolean("IS_SS_S_F_W_T", true)) {
							// 引导只显示一次
							PrefStore.getInstance().putBoolean("IS_SS_S_F_W_T", false);
							ReportFacade.addItem(80323);
							DeskGuideActivity.startFromActivity(this);
						}
					}
				}
				break;

			case R.id.draw_activity_share_ok_btn:
				if (!canEdit) {
					return;
				}
				setCropMode(false);
				// Crop edges are read after leaving crop mode, from the static CropEdge
				// coordinates the overlay last set.
				float left = CropEdge.LEFT.getCoordinate();
				float top = CropEdge.TOP.getCoordinate();
				float width = CropEdge.getWidth();
				float height = CropEdge.getHeight();
				drawView.onRegionSelected(left, top, width, height);
				break;
			case R.id.draw_activity_cut:
				if (!canEdit) {
					return;
				}
				// The cut button toggles crop mode. The indicator is hidden while cropping.
				if (!cutButton.isSelected()) {
					setCropMode(true);
					setColorIndicatorVisible(false);
					cutButton.setSelected(true);
				} else {
					setCropMode(false);
					cutButton.setSelected(false);
				}
				break;

			default:
				break;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the cached path and source so a recreated screen can read them back.
		outState.putString("extra_image_path", BuilderCache.getInstance().getImagePath());
		outState.putInt("key_from", sourceType);
	}

	private void dismissLoading() {
		// The message is cleared before dismissing so a later show does not briefly show the old
		// text.
		if (loadingDialog5 != null && loadingDialog5.isShowing()) {
			loadingDialog5.setMessage("");
			loadingDialog5.dismiss();
		}
	}

	private void setLoadingVisible(boolean visible) {
		if (visible) {
			loadingView.show();
		} else {
			loadingView.hide();
		}
	}

	/**
	 * Does nothing if the dialog is already up, so repeated saves do not stack dialogs.
	 */
	private void showSavingDialog(int loadingInfoContentResID) {
		if (loadingDialog5 != null && !loadingDialog5.isShowing()) {
			loadingDialog5.setMessage(loadingInfoContentResID);
			loadingDialog5.show();
		}
	}

	/**
	 * The merged bitmap is stored in BuilderCache and then processed asynchronously. The callback
	 * may arrive off the main thread, so the result, dismiss and finish run through runOnUiThread.
	 * RESULT_OK carries no intent.
	 */
	private void saveDrawing() {
		Bitmap bitmap = drawView.getMixLayerBitmap();
		BuilderCache.getInstance().setBitmap(bitmap);
		showSavingDialog(R.string.draw_man_saving);
		BuilderCache.getInstance().applyBitmap(bitmap, new AsyncBeautyProcessor.ProcessCallback() {

			@Override
			public void onResult(final Bitmap bitmap, boolean success) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setResult(Activity.RESULT_OK);
						dismissLoading();
						finish();
					}
				});
			}

			@Override
			public void onLog(String message) {
			}
		});
	}

	/**
	 * Without edits the screen closes at once. Otherwise a dialog asks first, and the continue
	 * button only closes the dialog.
	 */
	private void confirmAbort() {
		if (untouched) {
			finish();
		} else {
			DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, DrawManActivity.class);
			builder.setTitle(getString(R.string.abort_draw));
			builder.setMessage(getString(R.string.whether_abort_draw));
			builder.setPositiveButton(R.string.abort, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
				}
			});
			builder.setNegativeButton(R.string.continue_draw, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			builder.createDialog(2).show();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (wasActive) {
			wasActive = false;
			shouldReport = true;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (shouldReport) {
			shouldReport = false;
			RatePrompt.onEventTriggered(6, 0);
		}
	}

	/**
	 * Arrow, rectangle and text each have their own first-use flag, and mosaic has none. Each flag
	 * is cleared before its toast shows, so each guide appears at most once while the stored
	 * preference holds.
	 */
	public void showToolGuide(int id) {
		switch (id) {
			case R.id.draw_activity_arrow:
				if (PrefStore.getInstance().getBoolean("D_M_F_U_A", true)) {
					PrefStore.getInstance().putBoolean("D_M_F_U_A", false);
					showGuideToast(getString(R.string.draw_man_guide_arrow));
				}
				break;
			case R.id.draw_activity_rectangle:
				if (PrefStore.getInstance().getBoolean("D_M_F_U_R", true)) {
					PrefStore.getInstance().putBoolean("D_M_F_U_R", false);
					showGuideToast(getString(R.string.draw_man_guide_rectangle));
				}
				break;
			case R.id.draw_activity_text:
				if (PrefStore.getInstance().getBoolean("D_M_F_U_T", true)) {
					PrefStore.getInstance().putBoolean("D_M_F_U_T", false);
					showGuideToast(getString(R.string.draw_man_guide_text));
				}
				break;
		}
	}
}
