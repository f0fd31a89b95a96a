/*
 * Gives subclasses the user's city name from preferences, with a trailing city-level suffix
 * removed.
 */
package com.tencent.gallerymanager.ui.main.yearreport.cards;

import android.text.TextUtils;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.util.GalleryActionUtils;

public abstract class CityNameBase {

    protected  String getCity(){
        // The first key is read first; an empty value falls back to the second key, and if both
        // are missing the result is "".
        String cityName = PrefStore.getInstance().getString("H_C_U_SETTING", "");
        //如果设置没有地址则使用另一个存储的地址
        if (TextUtils.isEmpty(cityName)){
            cityName = PrefStore.getInstance().getString("H_CR_ING","");
        }
        //如果字符串以城市级别后缀为结尾那么需要去掉
        if (!TextUtils.isEmpty(cityName) && cityName.substring(cityName.length()-1).equals(GalleryActionUtils.getStringRes(R.string.city_level))){
            cityName = cityName.substring(0,cityName.length()-1);
        }
        return cityName;
    }
}
