/*
 * Resolves the four local table names. Each is read from a ProductConfig string on every call and
 * falls back to a fixed gc_ name when that string is null or empty.
 */
package tellelix.util;

import android.text.TextUtils;

import app.quota.AppContext;

/**
 * 表名工具类
 */
public class TableNames {
    public static String getAhtTableName(){
        // AppContext must be initialized first, since the config is fetched from it on each call.
        String channel = AppContext.getInstance().getProductConfig().getChannel();
        return TextUtils.isEmpty(channel)?"gc_aht":channel;
    }


    public static String getFlTableName(){
        String channel = AppContext.getInstance().getProductConfig().getPackageName();
        return TextUtils.isEmpty(channel)?"gc_ahtfl":channel;
    }

    public static String getTrtTableName(){
        String channel = AppContext.getInstance().getProductConfig().getAppKey();
        return TextUtils.isEmpty(channel)?"gc_trt":channel;
    }

    public static String getUstdTableName(){
        String channel = AppContext.getInstance().getProductConfig().getImei();
        return TextUtils.isEmpty(channel)?"gc_ustd":channel;
    }
}
