/*
 * Copies the fields of a Midas subscribe request, or the query parameters of a payment URL, into a
 * VipConfig and reports it to the server. Both entry points funnel into sendReport. sendReport
 * records a start stat, then queues a task that sends the config asynchronously as command 4818
 * and records a second stat carrying the result. Null or empty input returns early and reports
 * nothing.
 */
package vip.pay;

import android.text.TextUtils;

import com.qq.taf.jce.JceStruct;
import com.tencent.ep.common.adapt.iservice.account.AccountInfo;
import com.tencent.midas.api.request.APMidasSubscribeRequest;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.product.ProductInfo;
import app.service.ServiceManager;
import app.service.contract.ThreadManager;
import app.service.contract.transport.FinishListener;
import app.service.contract.transport.JceTransport;
import vip.pay.core.StatHelper;

/**
 * 上报米大师订阅请求的参数
 */
public class MidasSubscribeHelper {

    private static final String TAG = "VIP-" + MidasSubscribeHelper.class.getSimpleName();

    public static void submitSubscribe(APMidasSubscribeRequest request) {
        if (request == null) {
            return;
        }

        // Request fields go into VipConfig slots whose names differ from the request's;
        // submitFromUrl fills the same slots from URL keys, so the two mappings must stay in step.
        VipConfig config = new VipConfig();
        config.name = request.offerId;
        config.desc = request.openId;
        config.icon = request.openKey;
        config.url = request.sessionId;

        config.tip = request.sessionType;
        config.btnText = request.pf;
        config.btnIcon = request.pfKey;
        config.subtitle = request.acctType;
        config.footer = request.saveValue;
        config.showBanner = request.isCanChange;
        config.linkUrl = request.serviceCode;
        config.payUrl = request.serviceName;
        config.token = request.productId;
        config.channel = request.remark;

        sendReport(config);
    }

    private static void sendReport(final VipConfig config) {
        if (config == null) {
            return;
        }

        ArrayList<String> params1 = new ArrayList<>();
        params1.add("sendReportData");
        // Recorded synchronously before the send is queued, so it is counted even if the send
        // never finishes.
        StatHelper.reportParams(278076, params1);

        ServiceManager.getService(ThreadManager.class).addTask(new Runnable() {
            @Override
            public void run() {
                ServiceManager.getService(JceTransport.class).sendAsync(4818, config, new IntStruct2(), 0, new FinishListener() {
                    @Override
                    public void onFinish(int i, int i1, int i2, int i3, JceStruct jceStruct) {
                        ArrayList<String> params = new ArrayList<>();
                        // Appends the third int, the slot SubscribeCallback treats as the return
                        // code, so a result of 0 yields sendReportData0.
                        params.add("sendReportData" + i2);
                        StatHelper.reportParams(278076, params);
                    }
                });
            }
        }, "sendReportData");
    }

    public static void submitFromUrl(final String url, ProductInfo productInfo, AccountInfo accountInfo) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        Map<String, String> map = UrlParamParser.parse(url);
        if (map == null) {
            return;
        }

        VipConfig config = new VipConfig();
        config.name = map.get("appid");
        config.desc = map.get("openid");
        config.icon = map.get("openkey");
        config.url = map.get("sessionid");
        config.tip = map.get("sessiontype");
        config.btnText = map.get("pf");
        config.linkUrl = map.get("service");
        config.payUrl = map.get("service_name");

        // productInfo and accountInfo are dereferenced without checks, so both must be non-null.
        config.token = productInfo.mProduct;
        config.extra = map.get("continousmonth");
        config.source = map.get("continuous_month_type");
        // cmn must be present and numeric: a missing or non-numeric value makes parseInt throw
        // NumberFormatException, and nothing is reported.
        config.count = Integer.parseInt(map.get("cmn"));
        config.version = map.get("client");
        JSONObject jsonObject = new JSONObject();
        try {
            // The full URL and the account's union id go into remark as one JSON string; a
            // JSONException is printed, and remark keeps whatever was put before it.
            jsonObject.put("url", url);
            jsonObject.put("union_id", accountInfo.unionId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        config.remark = jsonObject.toString();

        sendReport(config);
    }
}
