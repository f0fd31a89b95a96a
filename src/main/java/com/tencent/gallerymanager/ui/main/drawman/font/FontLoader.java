/*
 * Loads the font file for a FontConfig on a worker thread and reports back on the activity's UI
 * thread through FontLoadCallback; it also reads the list of dynamic effect names. loadFont first
 * looks for a cached file named after the config's hash. A file whose MD5 matches that hash gives
 * onReady. Otherwise the file is downloaded through EffectCache, and onLoaded or onError follows.
 * A shared download dialog may be shown before the download and is dismissed in the download
 * result handlers. getEffectNames prefers a cached list file and falls back to a bundled raw
 * resource.
 */
package com.tencent.gallerymanager.ui.main.drawman.font;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.TextUtils;

import common.foundation.platform.app.base.context.AppContextHolder;
import app.storage.FileUtil;
import app.storage.NetworkTypeUtil;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.fileutil.FileHashUtil;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.prefs.StoragePaths;
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager;
import com.tencent.gallerymanager.ui.dialog.DownloadFontDialog;
import com.tencent.gallerymanager.ui.main.drawman.effect.EffectCache;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Set;

public class FontLoader {


  public interface FontLoadCallback {
    /**
     * 字体文件就绪, 仅仅是加载, 未必展示
     */
    void onReady(Typeface typeface);

    /**
     * 字体加载成功, 既可以启动编辑了
     */
    void onLoaded(Typeface typeface);

    /**
     * 字体出错, 无法使用
     */
    void onError();
  }

  /**
   * Shared by all loads. It is set when the download dialog is shown and cleared once that
   * dialog is dismissed.
   */
  private static DownloadFontDialog downloadDialog;

  /**
   * 加载此配置下的字体, 如果之前下载过, 则不会再次下载, 返回的字体资源就是下载的文件
   */
  public static void loadFont(final Activity activity, final FontConfig config, final FontLoadCallback callback) {
    // Set before the worker runs because it forms the cache file name built below and the type of
    // the downloaded file.
    config.fileType = "ttf";
    // For these two types the URL and hash come from stored preferences and replace any values
    // parsed from JSON; an unset key gives an empty string. Other types keep their parsed values.
    switch (config.fontType) {
      case FANGZHENG_LANDA_BLOD:
        config.srcUrl = PrefStore.getInstance().getString("G_E_F_U_F_L", "");
        config.srcSha = PrefStore.getInstance().getString("G_E_F_U_F_L_S", "");
        break;
      case HUAKANG_WAWATI:
        config.srcUrl = PrefStore.getInstance().getString("G_E_F_U_H_W", "");
        config.srcSha = PrefStore.getInstance().getString("G_E_F_U_H_W_S", "");
        break;
    }

    ThreadPoolManager.getInstance().submitLegacyCommon(new Runnable() {
      @Override
      public void run() {
        // The file is named after the expected hash, so a different hash looks up a different
        // file.
        String fontPath = StoragePaths.getGifResDir() + File.separator + config.srcSha + "." + config.fileType;
        if (!TextUtils.isEmpty(fontPath)) {
          File file = new File(fontPath);
          // 本地字体文件不存在, 或校验不通过
          if (!file.exists() || (file.exists() && !TextUtils.isEmpty(config.srcSha)
            &&!config.srcSha.equals(FileHashUtil.getFileMd5(file)))) {
            // When getNetworkClass returns 1, the dialog is shown and control falls through to the
            // download below. Otherwise a missing file ends in onError. An existing file with a
            // mismatched hash still falls through to the download.
            if (NetworkTypeUtil.getNetworkClass(AppContextHolder.appContext) == 1) {
              activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  downloadDialog = (DownloadFontDialog) new DialogManager.DialogBuilder(activity, activity.getClass()).createDialog(34);
                  downloadDialog.show();
                  downloadDialog.startDownload();
                }
              });
            } else if (!file.exists()) {
              activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  if (callback != null) {
                    callback.onError();
                  }
                }
              });
              return;
            }
          } else {
            // 本地文件 加密防篡改
            if (file.exists() && config.srcSha.equals(FileHashUtil.getFileMd5(file))) {
              // 本地存活, 且文件未损坏, 则直接实现类使用
              final Typeface typeface = Typeface.createFromFile(fontPath);
              activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  if (callback != null) {
                    callback.onReady(typeface);
                  }
                }
              });
              return;
            }
          }
        }

        // 前面没有return的, 都是需要联网下载的字体
        // so, 下载拿字体文件
        int result = EffectCache.downloadEffectFile(config, false);
        if (result == 0 && !TextUtils.isEmpty(config.srcPath)) {

          if (FileUtil.fileExists(config.srcPath)) {
            final Typeface typeface;
            // The typeface is built on the worker thread; only the dialog handling and the
            // callback are posted back. createFromFile can throw for an invalid font, which leads
            // to onError.
            try {
              typeface = Typeface.createFromFile(config.srcPath);
              activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  // The null check covers loads that started without a dialog, such as when
                  // getNetworkClass did not return 1.
                  if (downloadDialog != null) {
                    downloadDialog.setDownloadSuccess();
                    downloadDialog.dismiss();
                    downloadDialog = null;
                  }
                  if (callback != null) {
                    callback.onLoaded(typeface);
                  }
                }
              });
            } catch (Throwable throwable) {
              activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  if (downloadDialog != null) {
                    downloadDialog.dismiss();
                    downloadDialog = null;
                  }
                  if (callback != null) {
                    callback.onError();
                  }
                }
              });
              throwable.printStackTrace();
            }
          }
        } else {
          activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              if (downloadDialog != null) {
                downloadDialog.dismiss();
                downloadDialog = null;
              }
              if (callback != null) {
                callback.onError();
              }
            }
          });
        }
      }
    });
  }

  /**
   * Reads every line of the bundled list into a HashSet, so duplicates collapse and the returned
   * order need not match the file. Returns null if reading fails.
   */
  private static String[] loadDefaultEffects() {
    InputStream effectList = null;
    BufferedReader reader = null;

    try {
      effectList = AppContextHolder.appContext.getResources().openRawResource(R.raw.dynamic_effect_default);
      reader  = new BufferedReader(new InputStreamReader(effectList));

      Set<String> set = new HashSet<>();
      String result = null;
      while ((result = reader.readLine()) != null) {
        set.add(result);
      }

      return set.toArray(new String[0]);
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      try {
        if (reader != null) {
          reader.close();
        }
        if (effectList != null) {
          effectList.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return null;
  }

  /**
   * Returns null when the list file does not exist. If opening or reading fails partway, the names
   * read so far are still returned, possibly as an empty array.
   */
  private static String[] loadCachedEffects() {
    String file = StoragePaths.getDynamicEffectDir() + "dynamic_effect.txt";
    if (TextUtils.isEmpty(file)) {
      return null;
    }

    File listFile = new File(file);
    if (!listFile.exists()) {
      return null;
    }

    Set<String> set = new HashSet<>();
    BufferedReader reader = null;
    try {
      reader = new BufferedReader(new FileReader(file));

      String line = null;
      while ((line = reader.readLine()) != null) {
        set.add(line);
      }
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      try {
        if (reader != null) {
          reader.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    return set.toArray(new String[0]);
  }

  /**
   * A null or empty cached list falls back to the bundled defaults; the result is still null if
   * the raw resource cannot be read.
   */
  public static String[] getEffectNames() {
    String[] names = loadCachedEffects();
    if (names == null || names.length <= 0) {
      names = loadDefaultEffects();
    }

    return names;
  }



}
