package vip.pay;

import android.net.Uri;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 解析url中?后面的参数，返回 key -> value；没有参数或解析失败时返回null
 */
class UrlParamParser {

    static Map<String, String> parse(String url) {
        try {
            String query = Uri.parse(url).getEncodedQuery();
            if (query == null) {
                return null;
            }
            Map<String, String> map = new HashMap<>();
            for (String pair : query.split("&")) {
                if (pair.length() == 0) {
                    continue;
                }
                int index = pair.indexOf('=');
                if (index < 0) {
                    map.put(URLDecoder.decode(pair, "UTF-8"), "");
                } else {
                    map.put(URLDecoder.decode(pair.substring(0, index), "UTF-8"),
                            URLDecoder.decode(pair.substring(index + 1), "UTF-8"));
                }
            }
            return map;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
