/*
 * Supplies one page per image path to the looping pager base class, showing each file as a
 * stretched, edge-cut image loaded by Glide.
 */
package com.tencent.gallerymanager.taiji.pager;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.tencent.gallerymanager.permission.ui.EdgeCuttingImageView;

import java.io.File;
import java.util.List;

/**
 * 图片页面的Adapter
 */
public class ImagePagerAdapter extends LoopPagerAdapter {

  private Context context;
  private List<String> imagePaths;

  /**
   * Constructor.
   *
   * @param context    用于构造{@link EdgeCuttingImageView}
   * @param viewPager  用于实现循环滚动效果的ViewPager
   * @param imagePaths 图片路径列表
   */
  public ImagePagerAdapter(Context context, ViewPager viewPager, List<String> imagePaths) {
    // The page count passed to the base is the path list's size, so an empty list gives zero
    // pages.
    super(viewPager, imagePaths.size());
    this.context = context;
    this.imagePaths = imagePaths;
  }

  @Override
  protected View createItemView(int position, int viewType) {
    EdgeCuttingImageView imageView = new EdgeCuttingImageView(this.context);
    imageView.setEdgeCuttings(15);
    // FIT_XY stretches the image to the view's bounds without keeping its aspect ratio.
    imageView.setScaleType(ImageView.ScaleType.FIT_XY);

    return imageView;
  }

  @Override
  protected void bindItemView(int position, View itemView, int viewType) {
    ImageView imageView = (ImageView) itemView;
    // position indexes imagePaths directly, so it must lie within 0 to size - 1; each path is
    // treated as a local file.
    Glide.with(this.context).load(Uri.fromFile(new File(imagePaths.get(position)))).into(imageView);
  }

}
