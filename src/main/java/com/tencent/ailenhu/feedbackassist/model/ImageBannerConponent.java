/*
 * Horizontal strip for attaching pictures, made of a left arrow, a container of images, an add
 * tile and a right arrow. Tapping the add tile opens the system content picker for images with
 * request code 1234, and handleImagePicked must receive the activity's result for the picked image
 * to appear. It decodes the image into a BannerImageView and hands it to addImageView.
 * savePictures later writes the stored bitmaps as PNG files. Only part of the container is shown:
 * scrollOffset and visibleIndex bound a window of positions, where position childCount stands for
 * the add tile, and adding, removing and the arrows all move that window.
 */
package com.tencent.ailenhu.feedbackassist.model;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lib.feedback.assist.core.Drawables;
import lib.feedback.assist.core.util.display.DisplayUtil;

import com.tencent.ailenhu.feedbackassist.fg.FeedbackConfig;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageBannerConponent extends LinearLayout {
    /**
     * Number of images shown before the strip starts hiding the leftmost one; from then on, with
     * the add tile, the window is maxVisible + 1 positions wide.
     */
    private int maxVisible = 2;
    private Context context;
    private LinearLayout.LayoutParams imageParams;
    private OnClickListener imageClickListener;
    private LinearLayout imageContainer = null,leftButton, rightButton, addButton;
    private CloseStyle style = null;
    /**
     * First visible position of the window, which is also the number of images hidden on the left.
     */
    private int scrollOffset = 0;
    /**
     * One past the last visible position, where position childCount means the add tile. It starts
     * at 1, so an empty strip shows just the add tile (window 0..0).
     */
    private int visibleIndex = 1;

    public ImageBannerConponent(Context context) {
        super(context);
        this.context = context;
        imageParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        // Default image size is 86 x 170 dp; the arrow columns below use the same 170 dp height.
        imageParams.width = DisplayUtil.dpToPx(this.context, 86);
        imageParams.height = DisplayUtil.dpToPx(this.context, 170);
        initViews();
    }

    public ImageBannerConponent(Context context, LinearLayout.LayoutParams imageParams) {
        super(context);
        this.context = context;
        this.imageParams = imageParams;
        initViews();
    }

    public enum CloseStyle {
        HAVE_CLOSE_BUTTON,
    }

    private void initViews() {
        setOrientation(HORIZONTAL);
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setGravity(Gravity.CENTER);
        imageContainer = new LinearLayout(context);
        imageContainer.setLayoutParams(itemParams);
        //左按钮与右按钮
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.width = DisplayUtil.dpToPx(context, 30);
        buttonParams.height = DisplayUtil.dpToPx(context, 170);
        leftButton = new LinearLayout(context);
        rightButton = new LinearLayout(context);
        leftButton.setLayoutParams(buttonParams);
        rightButton.setLayoutParams(buttonParams);
        leftButton.setGravity(Gravity.CENTER);
        rightButton.setGravity(Gravity.CENTER);
        //左图片与右图片
        ImageView leftImage = new ImageView(context);
        ImageView rightImage = new ImageView(context);
        leftImage.setImageDrawable(FeedbackConfig.getInstance().context.getDrawable(Drawables.fcbk_left_arrow));
        rightImage.setImageDrawable(FeedbackConfig.getInstance().context.getDrawable(Drawables.fcbk_right_arrow));
        leftButton.addView(leftImage);
        rightButton.addView(rightImage);
        // The arrows stay hidden until addImageView first goes past maxVisible images.
        leftButton.setVisibility(View.GONE);
        rightButton.setVisibility(View.GONE);
        //添加按钮
        ImageView addImageView = new ImageView(context);
        addImageView.setImageDrawable(FeedbackConfig.getInstance().context.getDrawable(Drawables.fcbk_add));
        addButton = new LinearLayout(context);
        LinearLayout.LayoutParams addParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        addParams.width = DisplayUtil.dpToPx(context, 86);
        addParams.height = DisplayUtil.dpToPx(context, 150);
        addButton.setLayoutParams(addParams);
        addButton.setOrientation(VERTICAL);
        addButton.setBackgroundColor(Color.rgb(245,245,245));
        addButton.setGravity(Gravity.CENTER);
        addButton.addView(addImageView);
        TextView textView = new TextView(context);
        textView.setText("点击添加");
        textView.setGravity(Gravity.CENTER);
        addButton.addView(textView);
        //将组件加入
        addView(leftButton);
        addView(imageContainer);
        addView(addButton);
        addView(rightButton);
        //按钮的点击事件
        addImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chosen image comes back to the hosting Activity with code 1234, which
                // handleImagePicked checks; context must be an Activity for this cast.
                Intent targetIntent = new Intent();
                targetIntent.setType("image/*");
                targetIntent.setAction(Intent.ACTION_GET_CONTENT);
                ((Activity) context).startActivityForResult(targetIntent, 1234);
            }
        });
        rightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Scrolls right only while the window does not yet end at the add tile. It hides
                // the first visible image, then reveals the next position, which is the add tile
                // when visibleIndex equals childCount. Example: with 3 images and window 0..2
                // (visibleIndex 3), image 0 is hidden, the add tile shown and visibleIndex becomes
                // 4.
                if (visibleIndex < imageContainer.getChildCount()+1 && imageContainer != null) {
                    imageContainer.getChildAt(scrollOffset).setVisibility(View.GONE);
                    scrollOffset++;
                    //后面为+号
                    if(visibleIndex==imageContainer.getChildCount()) {
                        addButton.setVisibility(View.VISIBLE);
                    }else {
                        imageContainer.getChildAt(visibleIndex).setVisibility(View.VISIBLE);
                    }
                    visibleIndex++;
                }
            }
        });
        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Scrolls left while images are hidden on the left. It reveals the image just
                // before the window, then hides the last visible position, which is the add tile
                // when visibleIndex is past childCount. Example: with 3 images, scrollOffset 1 and
                // visibleIndex 4, image 0 is shown, the add tile hidden and the window becomes
                // 0..2.
                if (scrollOffset > 0 && imageContainer != null) {
                    scrollOffset--;
                    imageContainer.getChildAt(scrollOffset).setVisibility(View.VISIBLE);
                    if(imageContainer.getChildCount()<visibleIndex){
                        addButton.setVisibility(View.GONE);
                    }else
                        imageContainer.getChildAt(visibleIndex-1).setVisibility(View.GONE);
                    visibleIndex--;
                }
            }
        });
    }

    /**
     * 功  能: 向imageContainer中添加图片，达到maxVisible后隐藏最前面的一项并显示左右按钮
     */
    public void addImageView(ImageView imageView, int leftMargin) {
        // Once the container already holds maxVisible images, the new one enters at the right end,
        // so the first visible image is hidden and the window slides by one. Example with
        // maxVisible 2: adding a third image hides image 0, giving scrollOffset 1 and visibleIndex
        // 4, so images 1 and 2 and the add tile are visible.
        if (!(imageContainer.getChildCount() < maxVisible)) {
            leftButton.setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.VISIBLE);
            imageContainer.getChildAt(scrollOffset).setVisibility(View.GONE);
            scrollOffset++;
            visibleIndex++;
        } else {
            // Below the limit nothing is hidden, so the window starts at 0 and grows by one
            // position.
            scrollOffset = 0;
            visibleIndex++;
        }
        // The first image gets no new margin; later ones are spaced by leftMargin.
        if(imageContainer.getChildCount()!=0) {
            imageParams.leftMargin = leftMargin;
        }
        // With the close style, each image is wrapped in a RelativeLayout that also holds a red ×
        // near its top-right corner; savePictures relies on this wrapper shape.
        if (style == CloseStyle.HAVE_CLOSE_BUTTON) {
            RelativeLayout relativeLayout = new RelativeLayout(context);
            LinearLayout.LayoutParams rllp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            RelativeLayout.LayoutParams ilp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The wrapper is 18 dp wider and 10 dp taller than the image, and the image is offset
            // 10 dp from its left and top, leaving room for the ×.
            rllp.width = imageParams.width + DisplayUtil.dpToPx(context, 18);
            rllp.height = imageParams.height + DisplayUtil.dpToPx(context, 10);
            rllp.leftMargin = imageParams.leftMargin;
            relativeLayout.setLayoutParams(rllp);
            ilp.width = imageParams.width;
            ilp.height = imageParams.height;
            ilp.leftMargin = DisplayUtil.dpToPx(context, 10);
            ilp.topMargin = DisplayUtil.dpToPx(context, 10);
            imageView.setLayoutParams(ilp);
            TextView closeTextView = new TextView(context);
            closeTextView.setIncludeFontPadding(false);
            closeTextView.setText("×");
            closeTextView.setGravity(Gravity.TOP);
            closeTextView.setTextColor(Color.rgb(255, 0, 0));
            closeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(context, 10));
            closeTextView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Before the wrapper is removed, this fills the gap it leaves in the window,
                    // using the count before removal. If the window ends at the add tile and
                    // images are hidden on the left, the window slides left to reveal one. If it
                    // ends at the last image, the add tile moves in. If more images lie to the
                    // right, the next one is revealed. Otherwise nothing is hidden and the window
                    // just shrinks by one.
                    if(visibleIndex==imageContainer.getChildCount()+1&&scrollOffset>0)
                    {
                    scrollOffset--;
                    imageContainer.getChildAt(scrollOffset).setVisibility(View.VISIBLE);
                    visibleIndex--;
                    }
                    else if(visibleIndex==imageContainer.getChildCount())
                    {
                        addButton.setVisibility(View.VISIBLE);
                    }
                    else if(visibleIndex<imageContainer.getChildCount()){
                        imageContainer.getChildAt(visibleIndex).setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        visibleIndex--;
                    }
                    // The × sits in the wrapper, whose parent is imageContainer, so the whole
                    // image tile is removed.
                    LinearLayout parentLayout = (LinearLayout) view.getParent().getParent();
                    parentLayout.removeView((View) view.getParent());
                    // Once no more than maxVisible images remain, they all fit, so the arrows are
                    // hidden.
                    if(imageContainer.getChildCount()<=maxVisible) {
                        leftButton.setVisibility(View.GONE);
                        rightButton.setVisibility(View.GONE);
                    }
                }
            });
            // The × starts one image width from the wrapper's left edge at the top, inside the
            // wrapper's extra width.
            rlp.leftMargin = imageParams.width;
            rlp.topMargin = DisplayUtil.dpToPx(context, 0);
            rlp.alignWithParent = true;
            closeTextView.setLayoutParams(rlp);
            relativeLayout.addView(imageView);
            relativeLayout.addView(closeTextView);
            imageContainer.addView(relativeLayout);
        } else {
            imageView.setLayoutParams(imageParams);
            imageContainer.addView(imageView);
        }
    }

    /**
     * Capture Image from Local
     */
    public void handleImagePicked(int requestCode, int resultCode, Intent data) {
        // Acts only on the add tile's picker result (code 1234) when the user picked something. If
        // the URI cannot be opened, nothing is added.
        if (requestCode == 1234 && resultCode == Activity.RESULT_OK) {
            Bitmap mBitmap = null;
            Uri selectedImage = data.getData();
            ContentResolver cr = context.getContentResolver();
            try {
                InputStream is = cr.openInputStream(selectedImage);
                try {
                    mBitmap = BitmapFactory.decodeStream(is);
                } finally {
                    closeQuietly(is);
                }
                // BannerImageView keeps the bitmap for savePictures; each picked image gets the
                // same imageClickListener.
                ImageView imageView = new BannerImageView(context, mBitmap);
                imageView.setImageBitmap(mBitmap);
                imageView.setOnClickListener(imageClickListener);
                // A margin of 0 packs picked images side by side.
                addImageView(imageView, 0);
            } catch (FileNotFoundException e) {
            }
        }
    }

    public String savePictures(String fileName) {
        String pictureNameString = "";
        //遍历框中的组件
        if (imageContainer != null) {
            for (int i = 0; i < imageContainer.getChildCount(); i++) {
                // Each child must be a RelativeLayout wrapper whose first child is a
                // BannerImageView, as addImageView builds them with the close style.
                BannerImageView newView = (BannerImageView) ((RelativeLayout)imageContainer.getChildAt(i)).getChildAt(0);
                if(newView!=null) {
                    FileOutputStream fos = null;
                    try {
                        // Files go to <fileName>/feedback<i>.png, with i the child's position, so
                        // a child without a bitmap leaves a gap in the numbering.
                        String nameString = fileName + File.separator + "feedback";
                        if (newView.bitmap != null) {
                            fos = new FileOutputStream(nameString + i + ".png");
                            newView.bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                            fos.flush();
                            fos.close();
                            // Names are gathered into one string: two images give
                            // "picturename:feedback0.png$feedback1.png".
                            if (pictureNameString.equals(""))
                                pictureNameString = "picturename:feedback" + i + ".png";
                            else
                                pictureNameString = pictureNameString + "$" + "feedback" + i + ".png";
                        }
                    } catch (Exception e) {

                    } finally {
                        closeQuietly(fos);
                    }
                }
            }
        }
        // Empty when nothing was written; a failed write is ignored and that image is left out of
        // the names.
        return pictureNameString;
    }

    public void setStyle(CloseStyle style) {
        this.style = style;
    }

    public void setmImageClickListener(OnClickListener mImageClickListener) {
        this.imageClickListener = mImageClickListener;
    }

    /**
     * Closes c if it is non-null and ignores any IOException, so cleanup in finally blocks does
     * not throw.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
            }
        }
    }

}
