/*
 * Turns the template config file into a TemplatePagingState and reports the outcome, mirroring the
 * sticker parser. parseFile loads the text with loadString and parses it with
 * TemplateInfo.parseList. It stores the list and its size with setTemplates and setPage, or marks
 * failure through setPaging. reportResult formats the state into a string for ReportFacade.
 * TemplateConfigStrategy consumes the state and calls reportResult.
 */
package com.tencent.gallerymanager.business.phototemplate.cache;

import android.text.TextUtils;

import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.business.phototemplate.model.TemplateInfo;
import com.tencent.gallerymanager.cloudconfig.configfile.parser.model.ConfigResult;
import com.tencent.gallerymanager.cloudconfig.configfile.parser.StringConfigFileParser;
import com.tencent.gallerymanager.report.log.ReportKeys;

import java.util.List;

/**
 * 模板配置解析
 */
public class TemplateConfigParser extends StringConfigFileParser {

    public final static String TAG = "g";

    @Override
    protected ConfigResult parseFile(int flag) {
        TemplatePagingState result = new TemplatePagingState();
        // 加载并解析文件内容，构造数据对象
        String jsonData = loadString(flag);
        // 101 means empty file text, and 102 (below) means text that parses to no templates.
        if(TextUtils.isEmpty(jsonData)){
            result.setPaging(false, 101);
            return result;
        }
        List<TemplateInfo> datas = TemplateInfo.parseList(jsonData);
        if(datas == null || datas.isEmpty()){
            result.setPaging(false, 102);
            return result;
        }
        result.setTemplates(datas);
        result.setPage(datas.size());
        result.setPaging(true, 0);
        return result;
    }

    public static void reportResult(TemplatePagingState result, String versionName) {
        if (result == null) {
            return;
        }
        // isHasMore acts as the success flag here: for "en0_" with 4 templates the string is
        // "V1Result:en0_true,count 4", otherwise ",error " followed by getCursor().
        StringBuilder errorArgsBuilder = new StringBuilder();
        errorArgsBuilder.append("V1");
        errorArgsBuilder.append("Result:");
        errorArgsBuilder.append(versionName);
        errorArgsBuilder.append(result.isHasMore());
        if (result.isHasMore()) {
            errorArgsBuilder.append(",count ");
            errorArgsBuilder.append(result.getPage());
        } else {
            errorArgsBuilder.append(",error ");
            errorArgsBuilder.append(result.getCursor());
        }
        int resultCode = result.isHasMore() ? 0 : 1;
        String reportFull = ReportKeys.buildVersionedKey(48, resultCode, errorArgsBuilder.toString());
        ReportFacade.addParamValues(80154, reportFull);
    }
}
