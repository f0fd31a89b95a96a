package app.report.pagestay;

import android.app.Activity;

import java.util.List;

/**
 * 页面信息提供者接口
 */
public interface PageInfoProvider {
    // 页面编码，返回 -9999 表示使用 Activity 类名
    int getPageCode(Activity activity);

    // 不参与停留时长上报的页面
    List<String> getExcludedPages();

}
