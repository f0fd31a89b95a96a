/*
 * Suggests a card for photos taken away from home. preprocess clears the city, image path and
 * radius, then calls findNewPlace. findNewPlace compares the number of classified images with the
 * count saved at the last tap, looks only at that many newest images, and takes the first whose
 * district is set and differs from StoryManager's home city. isReady requires all three results to
 * be set, and getName and getDisplay show that city and image. Tapping saves the current count and
 * opens the classification detail page for the city with the fixed radius.
 */
package com.tencent.gallerymanager.backup.task;

import android.app.Activity;
import android.text.TextUtils;

import com.tencent.gallerymanager.promo.model.TaskStyle;
import com.tencent.gallerymanager.recommend.task.BaseTask;
import com.tencent.gallerymanager.classify.ClassifyManager;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.ui.main.classification.ClassifyDetailSpanndActivity;
import com.tencent.gallerymanager.ui.main.storymanage.StoryManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 新地理标签任务：新增照片中有不在常驻地拍摄的照片时提示
 */
public class NewPlaceTask extends BaseTask {

    /**
     * Total classified images seen by the last findNewPlace; it becomes the saved baseline only on
     * tap.
     */
    private int newImageCount = 0;
    
    private String city;
    private String imagePath;
    private int placeRadius;

    public NewPlaceTask() {
        super(2005, "非常驻地有新增照片", 2000);
    }

    @Override
    public void onTaskClick(Activity activity, Object message, Object extra) {
        super.onTaskClick(activity, message, extra);
        // Saving the count here means the new images stay new until the user taps; after that,
        // only images added later count.
        PrefStore.getInstance().putInt("last_place_image_count", newImageCount);
        ClassifyDetailSpanndActivity.launchWithSource(activity, 3, placeRadius, city, null, 117);
    }

    @Override
    public TaskStyle getDisplay() {
        return new TaskStyle(1, imagePath);
    }

    @Override
    public String getName() {
        return String.format("原来你去过%s", city);
    }

    @Override
    public boolean isReady() {
        if(TextUtils.isEmpty(city) || placeRadius == 0 || imagePath == null) {
            return false;
        }
        return true;
    }

    @Override
    public void preprocess() {
      //数据预处理要放在这里
        city = "";
        placeRadius = 0;
        imagePath = null;
        // The return value is ignored; readiness is read from the fields that findNewPlace sets.
        findNewPlace();
    }
    
    /**
    * 寻找新的地理位置
    */
    public boolean findNewPlace() {
        ArrayList<AbsImageInfo> placeImageInfos = ClassifyManager.getInstance().getAllClassifiedImages();
        String listLog = "placeImageInfos= " + placeImageInfos;
        // Reset before the null check so that a missing image list reports no new images.
        newImageCount = 0;
        if (placeImageInfos == null) {
            return false;
        }
        int oldCount = PrefStore.getInstance().getInt("last_place_image_count", 0);
        String sizeLog = "placeImageInfos.size = " + placeImageInfos.size();
        newImageCount = placeImageInfos.size();
        // Example: a baseline of 100 and 103 images now give diffcount 3, so only the three newest
        // images are checked; zero or a shrinking total finds nothing.
        int diffcount = newImageCount - oldCount;
        if (diffcount > 0) {
            String diffLog = "diffcount =" + diffcount;
            
           //从大到小排序
            try {
                // Newest first, so the first diffcount entries are taken to be the added ones.
                Collections.sort(placeImageInfos, new Comparator<AbsImageInfo>() {
                    @Override
                    public int compare(AbsImageInfo o1, AbsImageInfo o2) {
                        if (o1.createTime > o2.createTime) {
                            return -1;
                        } else if (o1.createTime < o2.createTime) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                });
            } catch (Exception e) {
            }
            
            ArrayList<AbsImageInfo> diffArray = new ArrayList<AbsImageInfo>(diffcount);
            for (int i = 0; i < diffcount; i++) {
                diffArray.add(placeImageInfos.get(i));
            }
            
            String homeCity = StoryManager.getInstance().getHomeCity();
            for (AbsImageInfo imageInfo : diffArray) {
                if (imageInfo == null) {
                    continue;
                }
                String cityLog = "imageInfo.city = " + imageInfo.district + ",Home = " + homeCity;
                // The first new image with a district that differs from the home city wins.
                // TextUtils.equals treats two nulls as equal, so a null district matches a null
                // home city.
                if (!TextUtils.isEmpty(imageInfo.district) && !TextUtils.equals(homeCity, imageInfo.district)) {
                    city = imageInfo.district;
                    imagePath = imageInfo.path;
                    placeRadius = 10000;//先写死
                    return true;
                }
            } 

        }
        return false;
    }

    @Override
    public String getExtraText() {
        return "去看看走过的每一足迹";
    }
}
