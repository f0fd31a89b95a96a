/*
 * Drives a looping pager whose pages are either permission-name lists or animations built from
 * files on disk. Each page is described by three parallel lists: titles, pageTypes and pageFiles.
 * getViewType maps page type 3 to the list view and every other type to an animation view.
 * createAnimationView loads the page's composition and installs delegates that supply images,
 * stroke colors and text at draw time. bindItemView fills the list or starts looping playback, and
 * updateTitle keeps the title view in step with the selected page, hiding it for empty titles.
 */
package com.tencent.gallerymanager.taiji.pager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.permission.PermissionManager;
import com.tencent.gallerymanager.taiji.cache.BitmapCache;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import uilib.doraemon.DoraemonAnimationView;
import uilib.doraemon.DoraemonComposition;
import uilib.doraemon.DoraemonImageAsset;
import uilib.doraemon.ImageAssetDelegate;
import uilib.doraemon.TextDelegate;
import uilib.doraemon.utils.ShapeStrokeDelegate;

/**
 * 多类型页面的Adapter
 */
public class PermissionPageAdapter extends LoopPagerAdapter {

  private Context context;
  private TextView titleView;
  private List<String> titles;
  private int[] permissionIds;
  /**
   * One entry per page: 2 starts a looping animation on bind, 3 selects the list view, and any
   * other value gives an animation view that bind does not start.
   */
  private List<Integer> pageTypes;
  /**
   * For each page, the first path is the animation source; the whole list is searched whenever the
   * animation asks for an image.
   */
  private List<ArrayList<String>> pageFiles;

  /**
   * Constructor.
   *
   * @param context       用于获取{@link android.content.res.Resources}实体等
   * @param viewPager     用于实现循环滚动效果的ViewPager
   * @param titleView     用于展示页面标题的{@link TextView}
   * @param titles        页面标题列表
   * @param pageTypes     页面类型列表，2 为循环播放的动画页，3 为权限名称列表页
   * @param pageFiles     页面相对应的文件路径列表
   * @param permissionIds 待授权的权限ID数组
   */
  public PermissionPageAdapter(Context context, ViewPager viewPager, TextView titleView, List<String> titles, List<Integer> pageTypes,
                               List<ArrayList<String>> pageFiles, int[] permissionIds) {
    // The page count comes from pageFiles, so titles and pageTypes need at least as many entries;
    // updateTitle(0) also requires titles to be non-empty.
    super(viewPager, pageFiles.size());
    this.context = context;
    this.titleView = titleView;
    this.titles = titles;
    this.pageTypes = pageTypes;
    this.pageFiles = pageFiles;
    this.permissionIds = permissionIds;
    this.updateTitle(0);
  }

  @Override
  protected View createItemView(int position, int viewType) {
    if (viewType == 0) {
      return this.createAnimationView(this.context, position);
    }

    return LayoutInflater.from(this.context).inflate(R.layout.layout_page_item_text, null);
  }

  @Override
  protected void bindItemView(int position, View itemView, int viewType) {
    if (viewType == 1) {
      List<String> list = new ArrayList<>();
      for (int initId : this.permissionIds) {
        String name = PermissionManager.getPermissionName(initId);
        // Same filter as in the mixed adapter: distinct non-empty names whose first state value is
        // not 0.
        if (!TextUtils.isEmpty(name) && !list.contains(name) && PermissionManager.getPermissionStates(initId)[0] != 0) {
          list.add(name);
        }
      }

      RecyclerView recyclerView = itemView.findViewById(R.id.recycler_view);
      recyclerView.setLayoutManager(new LinearLayoutManager(this.context));
      recyclerView.addItemDecoration(new DividerItemDecoration(this.context, DividerItemDecoration.VERTICAL));
      recyclerView.setAdapter(new PermissionItemAdapter(this.context, list));
    } else {
      DoraemonAnimationView animationView = (DoraemonAnimationView) itemView;
      // Playback is started from bind, so a type 2 page gets loop and playAnimation called each
      // time it is bound.
      if (this.pageTypes.get(position) == 2) {
        animationView.loop(true);
        animationView.playAnimation();
      }
    }
  }

  @Override
  protected void onRealPageSelected(int which) {
    this.updateTitle(which);
  }

  // 视图类型：0 为动画页，1 为权限名称列表页
  @Override
  protected int getViewType(int position) {
    return this.pageTypes.get(position) == 3 ? 1 : 0;
  }

  private View createAnimationView(final Context context, final int which) {
    FileInputStream is = null;
    // If opening fails, the trace is printed and is stays null. The view is then left without a composition.
    try {
      is = new FileInputStream(this.pageFiles.get(which).get(0));
    } catch (Throwable t) {
      t.printStackTrace();
    }
    DoraemonAnimationView view = new DoraemonAnimationView(context);
    // Without a stream no composition is set, but the delegates below are still installed.
    if (is != null) {
      DoraemonComposition com = DoraemonComposition.Factory.fromInputStream(context.getResources(), is);
      view.setComposition(com);
    }
    view.setImageAssetDelegate(new ImageAssetDelegate() {

      @Override
      public Bitmap fetchBitmap(DoraemonImageAsset asset) {
        Bitmap bitmap = null;
        String fileName = asset.getFileName();
        // Asset names may include a directory; only the part after the last slash is matched, so
        // images/bg.png becomes bg.png.
        if (fileName.contains("/")) {
          fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
        }
        // icon.png is served from the app's own icon in ApplicationInfo rather than from a page
        // file.
        if (fileName.equals("icon.png")) {
          PackageManager packageManager = context.getPackageManager();
          ApplicationInfo applicationInfo = context.getApplicationInfo();
          Drawable drawable = applicationInfo.loadIcon(packageManager);
          // The icon drawable is drawn into a bitmap at its intrinsic size and then scaled to the
          // asset's size; for example, a 192x192 icon for a 96x48 asset gets scales of 0.5 and
          // 0.25 and comes out 96x48.
          bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
          Canvas canvas = new Canvas(bitmap);
          drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
          drawable.draw(canvas);
          int width = bitmap.getWidth();
          int height = bitmap.getHeight();
          float scaleWidth = ((float) asset.getWidth()) / bitmap.getWidth();
          float scaleHeight = ((float) asset.getHeight()) / bitmap.getHeight();
          Matrix matrix = new Matrix();
          matrix.postScale(scaleWidth, scaleHeight);
          bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        } else {
          String targetFilePath = null;
          for (String filePath : pageFiles.get(which)) {
            // Matching is by suffix, so the first path in list order that ends with the name wins;
            // a name found in no path leaves bitmap null.
            if (filePath.endsWith(fileName)) {
              targetFilePath = filePath;
              break;
            }
          }
          if (!TextUtils.isEmpty(targetFilePath)) {
            // Bitmaps are looked up in BitmapCache by full path; on a miss the file is decoded and
            // the result is stored under that path for later lookups.
            bitmap = BitmapCache.getInstance().getBitmap(targetFilePath);
            if (bitmap == null) {
              bitmap = BitmapFactory.decodeFile(targetFilePath);
              BitmapCache.getInstance().putBitmap(targetFilePath, bitmap);
            }
          }
        }
        return bitmap;
      }
    });
    view.setShapeStrokeDelegate(new ShapeStrokeDelegate() {
      @Override
      public int getStrokeColor(String name, int defaultColor) {
        // Strokes of shapes named highlight are drawn opaque red; every other shape keeps its own
        // color from the composition.
        if (TextUtils.equals("highlight", name)) {
          return 0xFFFF0000;
        }

        return defaultColor;
      }
    });
    view.setTextDelegate(new TextDelegate() {

      @Override
      public String getText(String text) {
        if (!TextUtils.isEmpty(text)) {
          // The placeholder %pkg is replaced with the app's label; null, empty and all other texts
          // pass through unchanged.
          if (text.equals("%pkg")) {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            return applicationInfo.loadLabel(packageManager).toString();
          }
        }

        return text;
      }
    });

    return view;
  }

  private void updateTitle(int position) {
    // position must be a valid index into titles; an empty or null title sets the view to GONE, so
    // it takes no layout space.
    if (!TextUtils.isEmpty(this.titles.get(position))) {
      this.titleView.setVisibility(View.VISIBLE);
      this.titleView.setText(this.titles.get(position));
    } else {
      this.titleView.setVisibility(View.GONE);
    }
  }

  /**
   * Holds the name TextView of one permission row.
   */
  public class PermissionItemHolder extends RecyclerView.ViewHolder {
    public TextView nameText;

    public PermissionItemHolder(View itemView) {
      super(itemView);

      this.nameText = itemView.findViewById(R.id.permission_name_text);
    }

  }

  public class PermissionItemAdapter extends RecyclerView.Adapter<PermissionItemHolder> {

    private Context context;
    private List<String> names;

    public PermissionItemAdapter(Context context, List<String> names) {
      super();
      this.context = context;
      this.names = names;
    }

    @NonNull
    @Override
    public PermissionItemHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
      return new PermissionItemHolder(LayoutInflater.from(this.context).inflate(R.layout.layout_page_item_text_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PermissionItemHolder viewHolder, int position) {
      viewHolder.nameText.setText(this.names.get(position));
    }

    @Override
    public int getItemCount() {
      // A null names list yields zero rows.
      return this.names != null ? this.names.size() : 0;
    }
  }
}
