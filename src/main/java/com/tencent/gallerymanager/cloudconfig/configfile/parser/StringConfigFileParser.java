/*
 * Adds text helpers on top of parseCommon. loadLines decodes a verified file as UTF-8 and splits
 * it into CRLF lines, while loadString returns the whole decoded text and reports each failure
 * through ConfigReporter with its own code.
 */
package com.tencent.gallerymanager.cloudconfig.configfile.parser;

import android.text.TextUtils;

import com.tencent.gallerymanager.cloudconfig.configfile.net.ConfigReporter;
import com.tencent.gallerymanager.cloudconfig.configfile.parser.model.ConfigResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 文本配置表文件解析器
 * 适用于纯文本的配置表文件
 */
public abstract class StringConfigFileParser extends ConfigFileParser{

    private List<String> splitLines(String source){

        if (source == null){
            return null;
        }

        // Only the two-character CRLF sequence splits lines, so a lone \n stays inside a line.
        // String.split also drops trailing empty strings: "a\r\nb\r\n\r\n" gives [a, b], while ""
        // gives one empty line.
        String[] contents = source.split("\r\n");

        if (contents != null && contents.length > 0){
            List<String> result = null;
            result = new ArrayList<>();
            for (String cell : contents){
                if (cell != null){
                    result.add(cell);
                }
            }
            return result;
        }
        return null;
    }
    /**
     * 读取文本文件，并按行分解再返回
     * @param fileId 要读取的文件id
     * @return 解析成功的行列表
     */
    protected List<String> loadLines(int fileId) {
        ConfigResult file = parseCommon(fileId);
        if (file == null) {
            return null;
        }

        try {
            String source = new String(file.data, "UTF-8");
            List<String> results = splitLines(source);
            if (results == null || results.size() <= 0) {
                return null;
            }
            return results;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    protected String loadString(int fileId){
        ConfigResult file = parseCommon(fileId);

        if (file == null){
            // The last argument tells the failures apart: -1 when parseCommon returned nothing
            // (missing file or failed header check), -2 for empty text, and -3 when decoding
            // threw.
            ConfigReporter.reportIntValue(5, fileId, -1);
            return null;
        }else{
            try {
                String source = new String(file.data, "UTF-8");

                if (TextUtils.isEmpty(source)){
                    ConfigReporter.reportIntValue(5, fileId, -2);
                    return null;
                }else{
                    return source;
                }

            } catch (Exception e) {
                e.printStackTrace();
                ConfigReporter.reportIntValue(5, fileId, -3);
                return null;
            }
        }
    }
}
