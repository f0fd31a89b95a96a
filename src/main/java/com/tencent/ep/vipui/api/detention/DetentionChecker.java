/*
 * Decides whether to show a retention dialog on a payment page, and shows either a coupon offer or
 * a plain retention dialog. Each popup type (1, 2 or 3) has its own cached DetentionConfig, filled
 * ahead of time by preloadInfo or on demand by check. check stores the request and callback in
 * fields that every later step and dialog listener reads, and each call replaces them.
 * showIfEligible applies the daily limit and minimum gap from the config, then either queries
 * coupons or goes straight to the plain dialog. Dialogs are built on the UI thread, coupon
 * redemption runs as an urgent background task, and each show, select and cancel is reported both
 * as a StatHelper id chosen per type and as an event map.
 */
package com.tencent.ep.vipui.api.detention;

import android.app.Activity;

import app.config.ComponentManager;
import app.filter.AppModuleListener;
import app.service.ServiceManager;
import app.service.contract.ThreadManager;
import app.framework.core.ui.page.UiThreadRunner;
import vip.pay.core.StatHelper;
import vip.pay.core.VipManager;
import vip.coupon.CouponApi;
import vip.coupon.CouponResultCallback;
import vip.coupon.ShowCoupon;
import vip.coupon.ShowCouponListCallback;
import vip.detention.DetentionConfig;
import vip.detention.DetentionHelper;
import app.privilege.manager.PrivilegeState;

import com.tencent.ep.vipui.api.view.DetentionView;
import com.tencent.ep.vipui.api.view.DiscountView;

import vip.pay.DetentionRecords;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * VIP挽留弹框检查器
 */
public class DetentionChecker {
    /**
     * Set by check and read by every later step, including listeners of dialogs already on screen;
     * its getType() picks the cache slot, channel, scene and stat ids.
     */
    private DetentionCallback callback;
    /**
     * Request of the latest check; its timestamp, product and message fill every event report, and
     * its product decides whether coupons are tried.
     */
    private PrivilegeState request;


    /**
     * One config per popup type 1, 2 and 3, filled only by a successful fetch (error code 0 and a
     * non-null config) and never cleared, so once a type succeeds it is not fetched again.
     */
    private DetentionConfig cachedInfoOne, cachedInfoTwo, cachedInfoThree;

    /**
     * Returns at once when the type's slot is already filled; otherwise it fetches, and a failed
     * fetch leaves the slot empty and reports nothing, so a later check fetches again. A type
     * other than 1, 2 or 3 fetches but stores nothing.
     */
    public void preloadInfo(final int type) {
        if (type == 2 && cachedInfoTwo != null) {
            return;
        }
        if (type == 1 && cachedInfoOne != null) {
            return;
        }
        if (type == 3 && cachedInfoThree != null) {
            return;
        }
        // The helper learns the type through getPopupCount and hands its answer to onDetention.
        DetentionHelper.showDetentionDialog(new DetentionHelper.DetentionCallback() {
            @Override
            public void onDetention(int errorCode, DetentionConfig info) {
                if (errorCode == 0 && info != null) {
                    if (type == 2) {
                        cachedInfoTwo = info;
                    } else if (type == 1) {
                        cachedInfoOne = info;
                    } else if (type == 3) {
                        cachedInfoThree = info;
                    }
                }
            }

            @Override
            public int getPopupCount() {
                return type;
            }
        });
    }

    /**
     * 执行挽留检测展示
     *
     * @param activity 请传入展示页面activity
     * @param request  制定检测请求目标
     * @param callback 对应回调
     */
    public void check(final Activity activity, final PrivilegeState request, final DetentionCallback callback) {
        // These three guards return without calling any callback method: no request, both indexes
        // zero, or no product.
        if (request == null) {
            return;
        }
        if (request.currentIndex == 0 && request.lastIndex == 0) {
            return;
        }
        if (request.product == null) {
            return;
        }
        // Reached only after all guards pass, so the caller is never told of the silent returns
        // above.
        callback.onCheckStart();

        // Each later dialog step sends these same four keys under report id 1000020 with its own
        // event name.
        HashMap<String, String> report = new HashMap<>();
        report.put("serialId", String.valueOf(request.timestamp));
        report.put("event", "DetentionChecker.check");
        report.put("product", request.product.mProduct);
        report.put("source", request.message);

        ComponentManager.getService(AppModuleListener.class).report(1000020, report);

        // Stored before any dialog work, because showIfEligible and every dialog listener read
        // these fields rather than parameters.
        this.callback = callback;
        this.request = request;
        // With the type's config cached, eligibility is checked at once; otherwise the config is
        // fetched first.
        if (getCachedInfo(callback.getType()) != null) {
            showIfEligible(activity);
        } else {
            DetentionHelper.showDetentionDialog(new DetentionHelper.DetentionCallback() {
                @Override
                public void onDetention(int errorCode, DetentionConfig info) {
                    if (errorCode == 0 && info != null) {
                        // Same slot selection as preloadInfo, but keyed by the stored callback's
                        // type; showIfEligible then reads the slot back.
                        if (DetentionChecker.this.callback.getType() == 2) {
                            cachedInfoTwo = info;
                        } else if (DetentionChecker.this.callback.getType() == 1) {
                            cachedInfoOne = info;

                        } else if (DetentionChecker.this.callback.getType() == 3) {
                            cachedInfoThree = info;
                        }
                        showIfEligible(activity);
                    } else {
                        // On an error or a null config no dialog shows and nothing is cached, so
                        // the next check retries the fetch.
                        callback.onSkip();
                    }
                }

                @Override
                public int getPopupCount() {
                    return DetentionChecker.this.callback.getType();
                }
            });
        }
    }

    /**
     * Gates in order: config present, today's count below dayPopupTimes, and more than
     * popupTimeMinGap minutes since the last recorded showing. Each failed gate calls onSkip and
     * returns false; true means a dialog path was started. check ignores the result.
     */
    private boolean showIfEligible(Activity activity) {
        DetentionConfig info = getCachedInfo(callback.getType());
        if (info == null) {
            callback.onSkip();
            return false;
        }

        //计算当天展示挽留弹框数量
        int count = DetentionRecords.countToday(callback.getType());
        // Example: with dayPopupTimes 3 and three showings today, count 3 is not below 3, so this
        // attempt is skipped; a value of 0 skips every time.
        if (count >= info.dayPopupTimes) {
            callback.onSkip();
            return false;
        }

        //判断距离上次展示挽留弹框间隔时长
        long lastTime = DetentionRecords.lastRecordTime(callback.getType());
        // popupTimeMinGap is in minutes. With 30 the bound is 30*60*1000 = 1,800,000 ms, so a
        // showing 20 minutes ago is skipped and one 31 minutes ago passes. abs() measures a last
        // time that lies in the future by its distance as well.
        boolean gap = Math.abs(System.currentTimeMillis() - lastTime) <= info.popupTimeMinGap * 60 * 1000L;
        if (gap) {
            callback.onSkip();
            return false;
        }
        // For a product that is not continuous (auto-renew; those take no coupons), a coupon dialog is tried first with the
        // plain dialog as fallback; otherwise the plain dialog shows directly.
        if (!request.product.isContinuous) {
            //检测是否有可展示优惠券
            int channel = VipManager.getInstance().appInfo.getDefaultChannel();
            // Type 1 and any other type keep the default channel, and types 2 and 3 use their own.
            // The same type-to-channel and type-to-scene mapping is repeated when a coupon is
            // redeemed, so both places must change together.
            if (callback.getType() == 2) {
                channel = VipManager.getInstance().appInfo.getChannelForType2();
            } else if (callback.getType() == 3) {
                channel = VipManager.getInstance().appInfo.getChannelForType3();
            }

            String scene = VipManager.getInstance().appInfo.getDefaultScene();
            if (callback.getType() == 2) {
                scene = VipManager.getInstance().appInfo.getSceneForType2();
            } else if (callback.getType() == 3) {
                scene = VipManager.getInstance().appInfo.getSceneForType3();
            }
            // When this query answers, one dialog follows: the coupon dialog if the error is 0 and
            // the list is non-empty, otherwise the plain dialog for info. getErrorCode, onSuccess,
            // onFail and onCancel pass straight through to the caller's callback.
            CouponApi.queryShowCoupons(scene, channel, new ShowCouponListCallback() {
                @Override
                public int getErrorCode() {
                    return callback.getErrorCode();
                }

                @Override
                public void onShowCoupons(int errorCode, List<ShowCoupon> coupons) {
                    if (errorCode == 0 && coupons != null && coupons.size() > 0) {
                        //展示优惠券弹框
                        showCouponDialog(activity, coupons);
                    } else {
                        // This fallback covers a failed query and an empty list alike, so the
                        // showing recorded below still counts.
                        postShowDetentionDialog(activity, info);
                    }
                }

                @Override
                public void onSuccess() {
                    callback.onSuccess();
                }

                @Override
                public void onFail() {
                    callback.onFail();
                }

                @Override
                public void onCancel() {
                    callback.onCancel();
                }
            });
        } else {
            postShowDetentionDialog(activity, info);
        }

        //更新挽留弹框展示时机
        DetentionRecords.recordNow(callback.getType());
        return true;
    }

    /**
     * Maps types 1, 2 and 3 to their slots. Any other type yields null, which makes check fetch
     * and then makes showIfEligible skip.
     */
    private DetentionConfig getCachedInfo(int type) {
        if (type == 2) {
            return cachedInfoTwo;
        } else if (type == 1) {
            return cachedInfoOne;
        } else if (type == 3) {
            return cachedInfoThree;
        }
        return null;
    }

    /**
     * Only the first coupon is offered, even though the whole list is passed in. The list test
     * repeats the caller's test, so an empty list shows nothing and calls nothing.
     */
    private void showCouponDialog(final Activity activity, final List<ShowCoupon> coupons) {
        if (coupons != null && coupons.size() > 0) {
            UiThreadRunner.post(new Runnable() {
                @Override
                public void run() {
                    // Selecting starts redemption on an urgent background task named obtainCoupon.
                    // The selection stats and event are sent right away, without waiting for
                    // redemption.
                    new CouponDialog(activity, coupons.get(0), new DiscountView.DiscountListener() {
                        @Override
                        public void onSelect() {
                            //领取优惠券
                            ServiceManager.getService(ThreadManager.class).addUrgentTask(new Runnable() {
                                @Override
                                public void run() {
                                    int channel = VipManager.getInstance().appInfo.getDefaultChannel();
                                    if (callback.getType() == 2) {
                                        channel = VipManager.getInstance().appInfo.getChannelForType2();
                                    } else if (callback.getType() == 3) {
                                        channel = VipManager.getInstance().appInfo.getChannelForType3();
                                    }

                                    String scene = VipManager.getInstance().appInfo.getDefaultScene();
                                    if (callback.getType() == 2) {
                                        scene = VipManager.getInstance().appInfo.getSceneForType2();
                                    } else if (callback.getType() == 3) {
                                        scene = VipManager.getInstance().appInfo.getSceneForType3();
                                    }

                                    // Outcomes pass through to the caller's callback. Only
                                    // onResult is posted to the UI thread, where it becomes
                                    // reportResult with paySuccess true, the given error code and
                                    // the offered coupon.
                                    CouponApi.useCoupon(scene, channel, new CouponResultCallback() {
                                        @Override
                                        public int getErrorCode() {
                                            return callback.getErrorCode();
                                        }

                                        @Override
                                        public void onSuccess() {
                                            callback.onSuccess();
                                        }

                                        @Override
                                        public void onFail() {
                                            callback.onFail();
                                        }

                                        @Override
                                        public void onResult(final int errorCode) {
                                            UiThreadRunner.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    callback.reportResult(true, errorCode, coupons.get(0));
                                                }
                                            });
                                        }

                                        @Override
                                        public void onCancel() {
                                            callback.onCancel();
                                        }
                                    });
                                }
                            }, "obtainCoupon");
                            // Stat values are channel, coupon group id and page id, in that order,
                            // and the id differs per type and per event. A type other than 1, 2 or
                            // 3 sends no stat but still sends the event report.
                            ArrayList<String> vals = new ArrayList<>();
                            vals.add(callback.getChannel());
                            vals.add(coupons.get(0).groupId);
                            vals.add(callback.getPageId());
                            if (callback.getType() == 2) {
                                StatHelper.reportParams(276341, vals);
                            } else if (callback.getType() == 1) {
                                StatHelper.reportParams(275584, vals);
                            } else if (callback.getType() == 3) {
                                StatHelper.reportParams(84401, vals);
                            }

                            HashMap<String, String> report = new HashMap<>();
                            report.put("serialId", String.valueOf(request.timestamp));
                            report.put("event", "DetentionChecker.showCouponDialog.select");
                            report.put("product", request.product.mProduct);
                            report.put("source", request.message);

                            ComponentManager.getService(AppModuleListener.class).report(1000020, report);


                        }

                        @Override
                        public void cancel() {
                            // Dismissing the coupon dialog only reports; unlike the plain dialog's
                            // cancel, it does not call callback.cancel().
                            ArrayList<String> vals = new ArrayList<>();
                            vals.add(callback.getChannel());
                            vals.add(coupons.get(0).groupId);
                            vals.add(callback.getPageId());
                            if (callback.getType() == 2) {
                                StatHelper.reportParams(276343, vals);
                            } else if (callback.getType() == 1) {
                                StatHelper.reportParams(275586, vals);
                            } else if (callback.getType() == 3) {
                                StatHelper.reportParams(84403, vals);
                            }

                            HashMap<String, String> report = new HashMap<>();
                            report.put("serialId", String.valueOf(request.timestamp));
                            report.put("event", "DetentionChecker.showCouponDialog.cancel");
                            report.put("product", request.product.mProduct);
                            report.put("source", request.message);

                            ComponentManager.getService(AppModuleListener.class).report(1000020, report);
                        }
                    }).show();
                    // Show stats are sent on the UI thread right after show() returns, carrying
                    // the same three values as select and cancel.
                    ArrayList<String> vals = new ArrayList<>();
                    vals.add(callback.getChannel());
                    vals.add(coupons.get(0).groupId);
                    vals.add(callback.getPageId());
                    if (callback.getType() == 2) {
                        StatHelper.reportParams(276358, vals);
                    } else if (callback.getType() == 1) {
                        StatHelper.reportParams(275582, vals);
                    } else if (callback.getType() == 3) {
                        StatHelper.reportParams(84399, vals);
                    }

                    HashMap<String, String> report = new HashMap<>();
                    report.put("serialId", String.valueOf(request.timestamp));
                    report.put("event", "DetentionChecker.showCouponDialog");
                    report.put("product", request.product.mProduct);
                    report.put("source", request.message);

                    ComponentManager.getService(AppModuleListener.class).report(1000020, report);
                }
            });
        }
    }

    /**
     * Both branches of showIfEligible show the plain dialog through this method, so
     * DetentionDialog is only built on the UI thread.
     */
    private void postShowDetentionDialog(final Activity activity, final DetentionConfig info) {
        UiThreadRunner.post(new Runnable() {
            @Override
            public void run() {
                showDetentionDialog(activity, info);
            }
        });
    }

    /**
     * Select reports reportResult(false, 0, null) and cancel calls callback.cancel(); both also
     * send stats and an event.
     */
    private void showDetentionDialog(final Activity activity, DetentionConfig info) {
        new DetentionDialog(activity, info, new DetentionView.DetentionListener() {
            @Override
            public void onSelect() {
                callback.reportResult(false, 0, null);
                // Plain-dialog stats carry only channel and page id, with no coupon group id.
                ArrayList<String> vals = new ArrayList<>();
                vals.add(callback.getChannel());
                vals.add(callback.getPageId());
                if (callback.getType() == 2) {
                    StatHelper.reportParams(276342, vals);
                } else if (callback.getType() == 1) {
                    StatHelper.reportParams(275585, vals);
                } else if (callback.getType() == 3) {
                    StatHelper.reportParams(84402, vals);
                }

                HashMap<String, String> report = new HashMap<>();
                report.put("serialId", String.valueOf(request.timestamp));
                report.put("event", "DetentionChecker.doShowDetentionDialog.select");
                report.put("product", request.product.mProduct);
                report.put("source", request.message);

                ComponentManager.getService(AppModuleListener.class).report(1000020, report);
            }

            @Override
            public void cancel() {
                callback.cancel();
                ArrayList<String> vals = new ArrayList<>();
                vals.add(callback.getChannel());
                vals.add(callback.getPageId());
                if (callback.getType() == 2) {
                    StatHelper.reportParams(276344, vals);
                } else if (callback.getType() == 1) {
                    StatHelper.reportParams(275587, vals);
                } else if (callback.getType() == 3) {
                    StatHelper.reportParams(84404, vals);
                }

                HashMap<String, String> report = new HashMap<>();
                report.put("serialId", String.valueOf(request.timestamp));
                report.put("event", "DetentionChecker.doShowDetentionDialog.cancel");
                report.put("product", request.product.mProduct);
                report.put("source", request.message);

                ComponentManager.getService(AppModuleListener.class).report(1000020, report);
            }

            @Override
            public void close() {
                // Close only forwards to the caller; no stat or event is sent for it.
                callback.close();
            }
        }).show();
        // Show report for the plain dialog, sent after show() with per-type ids distinct from the
        // select and cancel ids.
        ArrayList<String> vals = new ArrayList<>();
        vals.add(callback.getChannel());
        vals.add(callback.getPageId());
        if (callback.getType() == 2) {
            StatHelper.reportParams(276340, vals);
        } else if (callback.getType() == 1) {
            StatHelper.reportParams(275583, vals);
        } else if (callback.getType() == 3) {
            StatHelper.reportParams(84400, vals);
        }

        HashMap<String, String> report = new HashMap<>();
        report.put("serialId", String.valueOf(request.timestamp));
        report.put("event", "DetentionChecker.doShowDetentionDialog");
        report.put("product", request.product.mProduct);
        report.put("source", request.message);

        ComponentManager.getService(AppModuleListener.class).report(1000020, report);
    }
}
