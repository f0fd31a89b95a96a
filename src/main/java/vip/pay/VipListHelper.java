/*
 * Loads the user's VIP item list and item details for OrderListCallback and OrderResultCallback
 * consumers. Each fetch first builds login info through AccountLoginHelper and reports -1003 when
 * none is available. It then sends the request through VipRequestHelper. A transport error becomes
 * -1001; otherwise the server's own code is passed on. List replies are mapped into OrderInfo
 * objects and sorted newest first by createTime before delivery.
 */
package vip.pay;

import android.text.TextUtils;

import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import vip.order.OrderInfo;
import vip.order.OrderListCallback;
import vip.order.OrderResultCallback;

public class VipListHelper {
    /**
     * 拉取列表，结果通过回调返回
     *
     * @param index    请求参数
     * @param callback 结果回调
     */
    public static void fetchList(int index, final OrderListCallback callback) {
        if (callback == null) return;
        PrivilegeInfo privilegeInfo = AccountLoginHelper.buildLoginInfo(true, callback);
        if (privilegeInfo == null) {
            // No login info: -1003 with a null list, and no request is sent.
            callback.onOrdersLoaded(-1003, null);
            return;
        }
        VipRequestHelper.sendPrivilegeRequest(index, privilegeInfo, new VipRequestHelper.VipResponseCallback() {
            @Override
            public void onResponse(int errorCode, JceStruct struct) {
                if (errorCode == 0) {
                    // errorCode 0 means the transport decoded the reply into the ItemListRequest
                    // template that sendPrivilegeRequest supplies.
                    ItemListRequest getOrderListResponse = (ItemListRequest) struct;
                    List<OrderInfo> orderInfos = new ArrayList<>();
                    if (getOrderListResponse.items != null) {
                        for (WelfareItem item : getOrderListResponse.items) {
                            // Only three item fields reach OrderInfo: title becomes orderId,
                            // endTime becomes createTime and iconUrl becomes description.
                            OrderInfo orderInfo = new OrderInfo();
                            orderInfo.orderId = item.title;
                            long startTime = item.startTime;
                            orderInfo.createTime = item.endTime;
                            long limit = item.limit;
                            orderInfo.description = item.iconUrl;
                            long price = item.price;
                            String description = item.description;
                            orderInfos.add(orderInfo);
                        }
                    }
                    if (orderInfos.size() > 0) {
                        sortByValueDesc(orderInfos);
                    }
                    // The server's code is reported even with an empty list, which is what callers
                    // get when items is null.
                    callback.onOrdersLoaded(getOrderListResponse.code, orderInfos);
                } else {
                    callback.onOrdersLoaded(-1001, null);
                }
            }
        });
    }

    public static void fetchDetail(String id, final OrderResultCallback callback) {
        if (TextUtils.isEmpty(id) || callback == null) return;
        PrivilegeInfo privilegeInfo = AccountLoginHelper.buildLoginInfo(true, callback);
        if (privilegeInfo == null) {
            // -1003 is reported here, and sendDetailRequest then returns at once on null info, so
            // the callback fires only this once.
            callback.onResult(-1003);
        }
        VipRequestHelper.sendDetailRequest(id, privilegeInfo, new VipRequestHelper.VipResponseCallback() {
            @Override
            public void onResponse(int errorCode, JceStruct struct) {
                if (errorCode == 0) {
                    VipRequestCode getOrderResponse = (VipRequestCode) struct;
                    callback.onResult(getOrderResponse.code);
                } else {
                    callback.onResult(-1001);
                }
            }
        });
    }

    private static void sortByValueDesc(List<OrderInfo> orderInfos) {
        Collections.sort(orderInfos, new Comparator<OrderInfo>() {
            public int compare(OrderInfo arg0, OrderInfo arg1) {
                // Descending by createTime: for times 5 and 9, compare(5, 9) returns 1, so 9 sorts
                // first. Equal times keep their relative order because Collections.sort is stable.
                return arg0.createTime < arg1.createTime ? 1 : (arg0.createTime == arg1.createTime ? 0 : -1);
            }
        });
    }
}
