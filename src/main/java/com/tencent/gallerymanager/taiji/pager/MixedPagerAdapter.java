/*
 * Drives a looping pager whose pages are local images, except the last page, which lists the names
 * of permissions still pending. The title TextView above the pager follows the selected page
 * through onRealPageSelected. getViewType decides the kind of page, createItemView builds a
 * matching view, and bindItemView fills it: Glide loads the images, and a RecyclerView with
 * TextItemAdapter shows the list.
 */
package com.tencent.gallerymanager.taiji.pager;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.permission.ui.EdgeCuttingImageView;
import com.tencent.gallerymanager.permission.PermissionManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 混合类型页面的Adapter
 */
public class MixedPagerAdapter extends LoopPagerAdapter {

  private Context context;
  private TextView titleView;
  private List<String> imagePaths;
  private List<String> texts;
  private int[] permissionIds;

  /**
   * Constructor.
   *
   * @param context       用于获取{@link android.content.res.Resources}实体等
   * @param viewPager     用于实现循环滚动效果的ViewPager
   * @param titleView     用于展示页面标题的{@link TextView}
   * @param imagePaths    图片路径列表
   * @param texts         页面标题列表
   * @param permissionIds 待授权的权限ID数组
   */
  public MixedPagerAdapter(Context context, ViewPager viewPager, TextView titleView, List<String> imagePaths,
                           List<String> texts, int[] permissionIds) {
    // The page count is imagePaths.size() and the last page shows the list, so the path at the
    // final index is never loaded. texts needs one entry per page and at least one, since index 0
    // is read right away.
    super(viewPager, imagePaths.size());
    this.context = context;
    this.imagePaths = imagePaths;
    this.texts = texts;
    this.permissionIds = permissionIds;
    this.titleView = titleView;
    this.titleView.setText(texts.get(0));
  }

  @Override
  protected View createItemView(int position, int viewType) {
    if (viewType == 0) {
      EdgeCuttingImageView imageView = new EdgeCuttingImageView(this.context);
      // Same edge-cut, stretched image view that ImagePagerAdapter builds.
      imageView.setEdgeCuttings(15);
      imageView.setScaleType(ImageView.ScaleType.FIT_XY);
      return imageView;
    } else {
      // Inflated without a parent; the RecyclerView inside is found and filled in bindItemView.
      return LayoutInflater.from(this.context).inflate(R.layout.layout_page_item_text, null);
    }
  }

  @Override
  protected void bindItemView(int position, View itemView, int viewType) {
    if (viewType == 0) {
      ImageView imageView = (ImageView) itemView;
      Glide.with(this.context).load(Uri.fromFile(new File(this.imagePaths.get(position)))).into(imageView);
    } else {
      List<String> list = new ArrayList<>();
      // A permission is listed once per distinct non-empty name, and only when the first entry of
      // its state array from PermissionManager is not 0. For example, two ids that share a name
      // and both have non-zero states produce a single row.
      for (int initId : this.permissionIds) {
        String name = PermissionManager.getPermissionName(initId);
        if (!TextUtils.isEmpty(name) && !list.contains(name) && PermissionManager.getPermissionStates(initId)[0] != 0) {
          list.add(name);
        }
      }

      RecyclerView recyclerView = itemView.findViewById(R.id.recycler_view);
      recyclerView.setLayoutManager(new LinearLayoutManager(this.context));
      recyclerView.addItemDecoration(new DividerItemDecoration(this.context, DividerItemDecoration.VERTICAL));
      recyclerView.setAdapter(new TextItemAdapter(this.context, list));
    }
  }

  @Override
  protected void onRealPageSelected(int which) {
    // which indexes texts directly, so texts must cover every page index the base reports.
    this.titleView.setText(this.texts.get(which));
  }

  // 最后一页为权限名称列表页（1），其余为图片页（0）
  @Override
  protected int getViewType(int position) {
    // With getPageCount() of 4, position 3 gives type 1 and positions 0 to 2 give type 0.
    return position == this.getPageCount() - 1 ? 1 : 0;
  }

  /**
   * Holds the name TextView of one inflated list row.
   */
  public class TextItemHolder extends RecyclerView.ViewHolder {
    public TextView nameText;

    public TextItemHolder(View itemView) {
      super(itemView);

      this.nameText = itemView.findViewById(R.id.permission_name_text);
    }

  }

  public class TextItemAdapter extends RecyclerView.Adapter<TextItemHolder> {

    private Context context;
    private List<String> names;

    public TextItemAdapter(Context context, List<String> names) {
      super();
      this.context = context;
      this.names = names;
    }

    @NonNull
    @Override
    public TextItemHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
      return new TextItemHolder(LayoutInflater.from(this.context).inflate(R.layout.layout_page_item_text_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TextItemHolder viewHolder, int position) {
      viewHolder.nameText.setText(this.names.get(position));
    }

    @Override
    public int getItemCount() {
      // A null list is treated as empty.
      return this.names != null ? this.names.size() : 0;
    }
  }
}
