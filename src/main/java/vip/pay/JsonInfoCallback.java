/*
 * Turns a report callback's JSON reply into a PresentedShowModel and hands it to a thread blocked
 * on the shared latch. The caller must set latch and result before the callback runs.
 * onReportResult fills result from the first element of data.list only when code is 0 and extra is
 * non-null, and counts the latch down either way.
 */
package vip.pay;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

import app.presented.PresentedShowModel;
import app.service.contract.StatReporter;

/**
 * 解析返回的展示配置, 结束后释放等待的线程
 */
final class JsonInfoCallback implements StatReporter.ReportCallback {

    CountDownLatch latch;
    AtomicReference result;

    @Override
    public void onReportResult(int code, JSONObject extra) {
        if (code == 0 && extra != null) {
            try {
                // A missing key, a wrong type or an empty list throws here; the catch below
                // swallows it and result keeps its prior value.
                JSONObject json = extra.getJSONObject("data").getJSONArray("list").getJSONObject(0);
                PresentedShowModel model = new PresentedShowModel();
                model.name = json.getString("name");
                model.title = json.getString("main_title");
                model.subTitle = json.getString("sec_title");
                model.iconBg = json.getString("s_logo");

                model.btnText = json.getString("btn_doc");
                model.btnTips = json.getString("btn_label");
                model.btnMore = json.getString("btn_btm_doc");

                model.icon1 = json.getString("icon1");
                model.text1 = json.getString("doc1");
                model.icon2 = json.getString("icon2");
                model.text2 = json.getString("doc2");
                model.icon3 = json.getString("icon3");
                model.text3 = json.getString("doc3");
                model.icon4 = json.getString("icon4");
                model.text4 = json.getString("doc4");

                model.presentId = json.getInt("direct_id");
                model.days = json.getInt("send_day");
                result.set(model);
            } catch (Exception ignore) {
            }
        }
        // Reached on every path, so the waiter is released even on failure; because set happens
        // before countDown, a thread returning from await sees the model.
        latch.countDown();
    }
}
