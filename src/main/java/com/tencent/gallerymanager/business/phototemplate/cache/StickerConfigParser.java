/*
 * Turns the sticker config file into a StickerParseResult and reports how the load went. parseFile
 * loads the file text with the inherited loadString and parses it with StickerInfo.parseList. It
 * then records either the list with its size, or a failure code. reportResult formats that outcome
 * into one string and sends it to ReportFacade. StickerConfigStrategy reads the parsed result and
 * calls reportResult after refreshing the cache.
 */
package com.tencent.gallerymanager.business.phototemplate.cache;

import android.text.TextUtils;

import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.business.phototemplate.model.StickerInfo;
import com.tencent.gallerymanager.cloudconfig.configfile.parser.model.ConfigResult;
import com.tencent.gallerymanager.cloudconfig.configfile.parser.StringConfigFileParser;
import com.tencent.gallerymanager.report.log.ReportKeys;

import java.util.List;

/**
 * 贴纸配置解析
 */
public class StickerConfigParser extends StringConfigFileParser {

    public final static String TAG = "d";

    @Override
    protected ConfigResult parseFile(int flag) {
        StickerParseResult result = new StickerParseResult();
        // 加载并解析文件内容，构造数据对象
        String jsonData = loadString(flag);
        // Code 101 marks missing or empty file text, and 102 (below) marks text that yields no
        // stickers, so the two failures stay distinct in reports.
        if(TextUtils.isEmpty(jsonData)){
            result.setResult(false, 101);
            return result;
        }
        List<StickerInfo> datas = StickerInfo.parseList(jsonData);
        if(datas == null || datas.isEmpty()){
            result.setResult(false, 102);
            return result;
        }
        result.setStickers(datas);
        result.setCount(datas.size());
        result.setResult(true, 0);
        return result;
    }

    public static void reportResult(StickerParseResult result, String versionName) {
        if (result == null) {
            return;
        }
        // For versionName "en0_" and a success with 5 stickers the string is
        // "V1Result:en0_true,count 5"; a failure with code 102 gives "V1Result:en0_false,error
        // 102".
        StringBuilder errorArgsBuilder = new StringBuilder();
        errorArgsBuilder.append("V1");
        errorArgsBuilder.append("Result:");
        errorArgsBuilder.append(versionName);
        errorArgsBuilder.append(result.isSuccess());
        if (result.isSuccess()) {
            errorArgsBuilder.append(",count ");
            errorArgsBuilder.append(result.getCount());
        } else {
            errorArgsBuilder.append(",error ");
            errorArgsBuilder.append(result.getErrorCode());
        }
        int resultCode = result.isSuccess() ? 0 : 1;
        String reportFull = ReportKeys.buildVersionedKey(49, resultCode, errorArgsBuilder.toString());
        ReportFacade.addParamValues(80154, reportFull);
    }
}
