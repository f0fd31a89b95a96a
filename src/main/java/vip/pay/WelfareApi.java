/*
 * Turns three coupon server calls into callback results. requestTab and requestReport need login
 * info built with a true flag and stop here if it is null. requestList falls back to an empty
 * PrivilegeInfo instead. Each method passes its request to WelfareRequestHelper. On a transport
 * result of zero, it casts the response to the struct expected for that command and maps it into
 * coupon objects; any other transport result becomes -1001 with no data. Every method returns at
 * once, without a callback, when the listener is null.
 */
package vip.pay;

import android.text.TextUtils;

import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import vip.coupon.CouponBatchInfo;
import vip.coupon.CouponCardInfo;
import vip.coupon.CouponInfo2;
import vip.coupon.CouponList;
import vip.coupon.CouponListCallback;
import vip.coupon.CouponResultCallback;
import vip.coupon.ShowCoupon;
import vip.coupon.ShowCouponListCallback;

/**
 * 抵用券调用接口
 */
public class WelfareApi {

    /**
     * Fetch coupon tab data from server
     */
    public static void requestTab(int mode, final CouponListCallback listener) {
        if (listener == null) {
            return;
        }
        PrivilegeInfo loginInfo = AccountLoginHelper.buildLoginInfo(true, listener);
        if (loginInfo == null) {
            return;
        }
        WelfareRequestHelper.sendCommand(loginInfo, mode, new WelfareRequestHelper.ResponseCallback() {
            @Override
            public void onResult(int result, JceStruct resultStruct) {
                if (result == 0) {
                    RightBundle rightBundle = (RightBundle) resultStruct;
                    // The server code is passed on even when it is non-zero; in that case
                    // couponList is sent with none of its fields set here.
                    int errCode = rightBundle.code;
                    CouponList couponList = new CouponList();
                    if (rightBundle.code == 0 && rightBundle.data != null && rightBundle.data.info != null) {
                        ItemListStruct items = rightBundle.data.info;
                        // totalNum comes from the item struct's code field, not from counting the
                        // items.
                        couponList.totalNum = items.code;
                        if (items.items != null) {
                            couponList.coupons = new ArrayList<>();
                            for (PrivilegeDetail item : rightBundle.data.info.items) {
                                CouponInfo2 couponInfo = new CouponInfo2();
                                couponInfo.cardId = item.id;
                                couponInfo.title = item.title;
                                couponInfo.logoUrl = item.subtitle;
                                couponInfo.couponType = item.icon;
                                // Both prices arrive as whole-number strings in hundredths and are
                                // divided by 100.0, so "1990" becomes 19.9. A non-numeric or empty
                                // string makes parseInt throw NumberFormatException inside this
                                // callback.
                                couponInfo.leastPrice = Integer.parseInt(item.jumpLink) / 100.0;
                                couponInfo.amount = Integer.parseInt(item.couponLink) / 100.0;
                                // cardInfos is always a list, empty when the item has no sections.
                                // batchInfos stays unset for a group whose items are null.
                                couponInfo.cardInfos = new ArrayList<>();
                                if (item.sections != null) {
                                    for (PrivilegeGroup group : item.sections) {
                                        CouponCardInfo cardInfo = new CouponCardInfo();
                                        cardInfo.batchId = group.name;
                                        if (!TextUtils.isEmpty(group.desc)) {
                                            // A comma-separated desc becomes the list of allowed
                                            // offer ids, so "a,b" gives [a, b]; an empty or null
                                            // desc leaves allowOfferIds unset.
                                            cardInfo.allowOfferIds = Arrays.asList(group.desc.split(","));
                                        }
                                        if (group.items != null) {
                                            cardInfo.batchInfos = new ArrayList<CouponBatchInfo>();
                                            for (VipItemInfo vip : group.items) {
                                                CouponBatchInfo batchInfo = new CouponBatchInfo();
                                                batchInfo.beginTime = vip.count;
                                                batchInfo.codeId = vip.name;
                                                batchInfo.endTime = vip.amount;
                                                batchInfo.status = vip.url;
                                                cardInfo.batchInfos.add(batchInfo);
                                            }
                                        }
                                        couponInfo.cardInfos.add(cardInfo);
                                    }
                                }
                                couponList.coupons.add(couponInfo);
                            }
                        }
                    }
                    listener.onCouponList(errCode, couponList);
                }  else {
                    listener.onCouponList(-1001, null);
                }
            }
        });
    }


    /**
     * Fetch coupon list from server
     */
    public static void requestList(String phone, int cardType, final ShowCouponListCallback listener)
    {
        if (listener == null) {
            return;
        }
        // Login info is optional for this call. Passing false and substituting an empty
        // PrivilegeInfo keeps the query going, because sendQuery returns without a callback when
        // info is null.
        PrivilegeInfo loginInfo = AccountLoginHelper.buildLoginInfo(false, listener);
        if (loginInfo == null) {
            loginInfo = new PrivilegeInfo();
        }
        // An empty phone makes sendQuery return before sending, so the listener is never called.
        WelfareRequestHelper.sendQuery(phone, cardType, loginInfo, new WelfareRequestHelper.ResponseCallback() {
            @Override
            public void onResult(int result, JceStruct resultStruct) {
                if (result == 0) {
                    RightList rightList= (RightList) resultStruct;
                    int errCode = rightList.retCode;
                    // -1004 is handled like success and its items are still converted; the
                    // listener receives 0 in both cases, and any other code gives -1001.
                    if (errCode == 0 || errCode == -1004) {
                        List<ShowCoupon> couponList = new ArrayList<>();
                        for (ItemInfo couponInfo :rightList.items) {
                            ShowCoupon couponInfo2 = new ShowCoupon();
                            couponInfo2.couponId = couponInfo.couponId;
                            couponInfo2.couponName = couponInfo.couponName;
                            couponInfo2.sceneId = couponInfo.sceneId;
                            couponInfo2.status = couponInfo.status;
                            couponInfo2.groupId = couponInfo.groupId;
                            couponInfo2.remark = couponInfo.remark;
                            // The four time strings and expireTime are parsed with Long.parseLong,
                            // so each must be a decimal number.
                            couponInfo2.createTime = Long.parseLong(couponInfo.createTime);
                            couponInfo2.updateTime = Long.parseLong(couponInfo.updateTime);
                            couponInfo2.effectTime = Long.parseLong(couponInfo.effectTime);
                            couponInfo2.loseEffectTime = Long.parseLong(couponInfo.loseEffectTime);
                            couponInfo2.product = couponInfo.product;
                            couponInfo2.couponType = couponInfo.couponType;
                            couponInfo2.platforms = couponInfo.platforms;
                            couponInfo2.doc1 = couponInfo.doc1;
                            couponInfo2.doc2 = couponInfo.doc2;
                            couponInfo2.doc3 = couponInfo.doc3;
                            couponInfo2.pic1 = couponInfo.pic1;
                            couponInfo2.pic2 = couponInfo.pic2;
                            couponInfo2.pic3 = couponInfo.pic3;
                            couponInfo2.expireTime = Long.parseLong(couponInfo.expireTime);
                            // Values in hundredths are divided by 100.0, so a discountOn of 850
                            // becomes 8.5.
                            couponInfo2.discountOn = couponInfo.discountOn / 100.0;
                            couponInfo2.amount = couponInfo.amount / 100.0;
                            couponInfo2.expireType = couponInfo.expireType;
                            couponInfo2.expireDay = couponInfo.expireDay;
                            couponInfo2.doc4 = couponInfo.doc4;
                            couponInfo2.leftBtnDoc = couponInfo.leftBtnDoc;
                            couponInfo2.rightBtnDoc = couponInfo.rightBtnDoc;
                            couponList.add(couponInfo2);
                        }
                        listener.onShowCoupons(0, couponList);
                    } else {
                        listener.onShowCoupons(-1001, null);
                    }
                }  else {
                    listener.onShowCoupons(-1001, null);
                }
            }
        });
    }


    /**
     * @param cardType: 卡券类型
     */
    public static void requestReport(String orderId, int cardType, final CouponResultCallback listener) {
        if (listener == null) {
            return;
        }
        PrivilegeInfo loginInfo = AccountLoginHelper.buildLoginInfo(true, listener);
        if (loginInfo == null) {
            return;
        }
        // An empty orderId makes sendUpdate return before sending, so the listener is never
        // called.
        WelfareRequestHelper.sendUpdate(orderId, cardType, loginInfo, new WelfareRequestHelper.ResponseCallback() {
            @Override
            public void onResult(int result, JceStruct resultStruct) {
                if (result == 0) {
                    // On transport success, the listener receives only the code field of the
                    // ErrorInfo response.
                    ErrorInfo info = (ErrorInfo) resultStruct;
                    listener.onResult(info.code);
                } else {
                    listener.onResult(-1001);
                }
            }
        });
    }
}
