/*
 * Receives the photo picker's outcome for a chooseImage call and answers the page. On confirm it
 * shows a loading dialog, scales the chosen photos on the bridge's worker thread through
 * compressImages, then returns to the main thread to build the reply. Each entry in data.images
 * carries the file name, a URL on the local file server, and the width and height. Cancelling the
 * picker answers ret -1 instead. maxCount only feeds the start tip, while maxSize is the bound
 * passed to compressImages.
 */
package com.tencent.gallerymanager.ui.main.auth;

import android.content.Context;
import android.graphics.BitmapFactory;

import androidx.fragment.app.FragmentActivity;

import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.ui.base.BaseFragmentActivity;
import com.tencent.gallerymanager.ui.main.selectphoto.listener.SelectListener;
import com.tencent.gallerymanager.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PhotoPickCallback extends SelectListener {
    final PhotoPickRunnable runnable;
    final int maxCount;
    final int maxSize;

    PhotoPickCallback(PhotoPickRunnable runnable, int maxCount, int maxSize) {
        this.runnable = runnable;
        this.maxCount = maxCount;
        this.maxSize = maxSize;
    }

    @Override
    public void onStart(Context context) {
        String text = String.format("选择最多不超过%1$d张", maxCount);
        ToastUtils.showBottomTip(text, ToastUtils.TipType.TYPE_ORANGE);
    }

    @Override
    public void onCancel() {
        super.onCancel();
        // sendResult keeps -1 numeric, so the page sees ret -1 with err_msg ok and no data.
        runnable.bridge.sendResult(runnable.sessionId, runnable.callbackId, -1, null);
    }

    @Override
    public void onConfirm(FragmentActivity activity, List<AbsImageInfo> data) {
        if (runnable.bridge.activity != null && runnable.bridge.activity instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) runnable.bridge.activity).showLoading("正在处理...");
        }
        // Decoding and writing large images is kept off the main thread; when the worker did not
        // start, workHandler is null and nothing is posted.
        if (runnable.bridge.workHandler != null) {
            runnable.bridge.workHandler.post(() -> compressAndPost(data, maxSize, runnable.sessionId, runnable.callbackId));
        }
    }

    private void compressAndPost(List<AbsImageInfo> imageInfoList, int max_size, String sessionId,
                                 int callbackId) {
        ArrayList<String> imagePaths =
                runnable.bridge.compressImages(imageInfoList, max_size);
        // The reply touches the dialog and the WebView, so it is posted back to the main thread.
        if (runnable.bridge.mainHandler != null) {
            runnable.bridge.mainHandler.post(() -> sendPhotoResult(sessionId, callbackId, imagePaths));
        }
    }

    // 返回图片临时路径
    private void sendPhotoResult(final String sessionId, final int callbackId, ArrayList<String> imagePaths) {
        // 关闭loading，发送回调
        if (runnable.bridge.activity != null && runnable.bridge.activity instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) runnable.bridge.activity).dismissLoadingDialog();

            // A reply is built only when the bridge's activity is a BaseFragmentActivity, and it
            // is sent only while webView is still set.
            JSONObject resultJSON = new JSONObject();
            try {
                resultJSON.put("sessionId", "" + sessionId);
                resultJSON.put("callbackId", "" + callbackId);
                resultJSON.put("err_msg", "ok");
                resultJSON.put("ret", 0);
                JSONArray imagesArray = new JSONArray();
                for (int i = 0; i < imagePaths.size(); i++) {
                    JSONObject imageObject = new JSONObject();
                    imageObject.put("filename",
                            new File(imagePaths.get(i)).getName());
                    // img appends the file's path to the server URL, so a copy at
                    // /x/temp_gmjs/a.jpg ends the URL with that path; uploadImage later takes the
                    // URI's path back and looks it up in pickedPaths.
                    String imageServerUrl =
                            LocalFileServer.getServerUrl() + new File(imagePaths.get(i));
                    imageObject.put("img", imageServerUrl);
                    try {
                        // 宽和高
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // A bounds-only decode reads width and height without allocating pixels;
                        // for a saved copy these are the scaled sizes.
                        options.inJustDecodeBounds = true; // 只解码边界
                        BitmapFactory.decodeFile(imagePaths.get(i), options);
                        int outWidth = options.outWidth;
                        int outHeight = options.outHeight;
                        imageObject.put("width", outWidth);
                        imageObject.put("height", outHeight);
                    } catch (Exception e) {
                        // ignore
                    }
                    imagesArray.put(i, imageObject);

                }
                JSONObject data = new JSONObject();
                data.put("images", imagesArray);
                resultJSON.put("data", data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (runnable.bridge.webView != null) {
                runnable.bridge.loadJs(String.format("javascript:handleMessageFromTcs('onCallback', '%s')",
                        resultJSON.toString()));
                String jsStr = "doCallback resultJSON=" + resultJSON.toString();
            }
        }
    }
}
