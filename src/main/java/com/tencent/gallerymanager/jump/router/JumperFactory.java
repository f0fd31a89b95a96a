/*
 * Resolves a route name, taken from the path of a parsed jump entry, into a fresh JumpHandler that
 * will dispatch that entry. createJumper is the strict lookup: it returns null for a blank or
 * unknown name. getJumper wraps it and falls back to a generic ActivityJump, so its caller always
 * gets a handler. Nothing is cached, so every call builds a new handler instance. The class holds
 * no state, so calls can come in any order.
 */
package com.tencent.gallerymanager.jump.router;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.tencent.gallerymanager.jump2.ActivityJump;
import com.tencent.gallerymanager.jump2.BackupJump;
import com.tencent.gallerymanager.jump2.BackupJumper;
import com.tencent.gallerymanager.jump2.BigPhotoJump;
import com.tencent.gallerymanager.jump2.BrowserJumper;
import com.tencent.gallerymanager.jump2.CloudJumper;
import com.tencent.gallerymanager.jump2.PluginCloudJumper;
import com.tencent.gallerymanager.jump2.ClassifyJumper;
import com.tencent.gallerymanager.jump2.ClassifyDetailJumper;
import com.tencent.gallerymanager.jump2.ClearJumper;
import com.tencent.gallerymanager.jump2.CouponPayJumper;
import com.tencent.gallerymanager.jump2.CoupleJumper;
import com.tencent.gallerymanager.jump2.DaySignJumper;
import com.tencent.gallerymanager.jump2.GoldSystemJumper;
import com.tencent.gallerymanager.jump2.IdolEditJumper;
import com.tencent.gallerymanager.jump2.IdolIdolJumper;
import com.tencent.gallerymanager.jump2.IdolMakeJumper;
import com.tencent.gallerymanager.jump2.IdolUploadJumper;
import com.tencent.gallerymanager.jump2.JumpHandler;
import com.tencent.gallerymanager.jump2.MakeVideoJumper;
import com.tencent.gallerymanager.jump2.MakeVideoTabJumper;
import com.tencent.gallerymanager.jump2.MiniProgramJumper;
import com.tencent.gallerymanager.jump2.MomentJumper;
import com.tencent.gallerymanager.jump2.MomentStoreJumper;
import com.tencent.gallerymanager.jump2.OnlineVideoJumper;
import com.tencent.gallerymanager.jump2.PaymentJumper;
import com.tencent.gallerymanager.jump2.PaymentJumper2;
import com.tencent.gallerymanager.jump2.DrabeLorJumper;
import com.tencent.gallerymanager.jump2.PrivacyJump;
import com.tencent.gallerymanager.jump2.PushBackUpJumper;
import com.tencent.gallerymanager.jump2.PushClassifyWxJumper;
import com.tencent.gallerymanager.jump2.PushIdCardJumper;
import com.tencent.gallerymanager.jump2.PushPrivacyJumper;
import com.tencent.gallerymanager.jump2.PushTipsJumper;
import com.tencent.gallerymanager.jump2.SelectPhotoJumper;
import com.tencent.gallerymanager.jump2.ShareAlbumJumper;
import com.tencent.gallerymanager.jump2.StoryDetailJumper;
import com.tencent.gallerymanager.jump2.StoryJump;
import com.tencent.gallerymanager.jump2.StoryJumper;
import com.tencent.gallerymanager.jump2.TaiduJumper;
import com.tencent.gallerymanager.jump2.TransferStationJumper;
import com.tencent.gallerymanager.jump2.TransmitJumper;
import com.tencent.gallerymanager.jump2.WebViewJumper;
import com.tencent.gallerymanager.jump2.WeChatJumper;
import com.tencent.gallerymanager.jump2.WeChatMediaViewJumper;
import com.tencent.gallerymanager.jump2.WeChatStoryJumper;
import com.tencent.gallerymanager.jump2.YearReportJumper;

public class JumperFactory {

    /**
     * Never returns null. An unknown, empty or null name gets ActivityJump. For example,
     * getJumper("nosuchroute") makes createJumper hit the default branch and return null, and the
     * check below then substitutes ActivityJump.
     */
    public static JumpHandler getJumper(@Nullable String name) {
        String log = "[method: getJumper ] name = [" + name + "]";
        JumpHandler temp = null;
        temp = createJumper(name);
        // This null covers both the blank-name guard and an unmatched name in createJumper.
        if (temp == null) {
            temp = new ActivityJump();
        }
        return temp;
    }

    /**
     * 获取跳转对象 业务返回forwarder，空处理
     */
    public static JumpHandler createJumper(@Nullable String name) {
        // Required before the switch, because switching on a null String throws
        // NullPointerException. An empty name would match no case anyway, but it is rejected here
        // too.
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        JumpHandler temp = null;
        // The match uses String equality, so it is exact and case-sensitive. "WebView" or "webview
        // " falls through to default, and the mixed-case names such as "idolMeme" must arrive in
        // exactly that case.
        switch (name) {
            case "webview":
                temp = new WebViewJumper();
                break;
            case "timeline":
            // Three aliases share the generic activity handler, which is also what getJumper falls
            // back to for unknown names.
            case "activity":
            case "mg":
                temp = new ActivityJump();
                break;
            case "gold":
                temp = new GoldSystemJumper();
                break;
            // This maps to BackupJump, a different class from the BackupJumper that "backup" and
            // "pluginbackup" use below.
            case "pluginsptbakup":
                temp = new BackupJump();
                break;
            case "wx":
                temp = new WeChatJumper();
                break;
            case "browser":
                temp = new BrowserJumper();
                break;
            case "bigphoto":
                temp = new BigPhotoJump();
                break;
            case "privacy":
                temp = new PrivacyJump();
                break;
            case "selectphoto":
                temp = new SelectPhotoJumper();
                break;
            case "cloud":
                temp = new CloudJumper();
                break;
            // The name must match exactly, including its spelling. A near variant such as
            // "plugincloud" gets null here.
            case "plugincloudy":
                temp = new PluginCloudJumper();
                break;
            case "clear":
                temp = new ClearJumper();
                break;
            // Two names lead to the same handler type, so they dispatch identically unless the
            // handler reads other parameters.
            case "backup":
            case "pluginbackup":
                temp = new BackupJumper();
                break;
            case "transfer_center":
                temp = new TransferStationJumper();
                break;
            case "classify":
                temp = new ClassifyJumper();
                break;
            case "clydtl":
                temp = new ClassifyDetailJumper();
                break;
            // "story" and "pluginstory" lead to different classes (StoryJumper here, StoryJump
            // below), and "storydetail" has its own handler.
            case "story":
                temp = new StoryJumper();
                break;
            case "pgcvideo":
                temp = new OnlineVideoJumper();
                break;
            case "taidu":
                temp = new TaiduJumper();
                break;
            case "share_album":
                temp = new ShareAlbumJumper();
                break;
            case "drabelor":
                temp = new DrabeLorJumper();
                break;
            case "couple":
                temp = new CoupleJumper();
                break;
            // "buy_vip" is an alias for "payment". "pluginpayment" and "couponpay" each map to a
            // separate class.
            case "buy_vip":
            case "payment":
                temp = new PaymentJumper();
                break;
            case "couponpay":
                temp = new CouponPayJumper();
                break;
            case "storydetail":
                temp = new StoryDetailJumper();
                break;
            case "pushtips":
                temp = new PushTipsJumper();
                break;
            case "pushprivacy":
                temp = new PushPrivacyJumper();
                break;
            case "daysign":
                temp = new DaySignJumper();
                break;
            case "momentstore":
                temp = new MomentStoreJumper();
                break;
            // PaymentJumper2, not the PaymentJumper used for "payment" and "buy_vip".
            case "pluginpayment":
                temp = new PaymentJumper2();
                break;
            case "pluginstory":
                temp = new StoryJump();
                break;
            // "makemoment" and "makemomenttab" build video-making handlers, while "pluginmoment"
            // further down maps to MomentJumper and "momentstore" to MomentStoreJumper.
            case "makemoment":
                temp = new MakeVideoJumper();
                break;
            case "makemomenttab":
                temp = new MakeVideoTabJumper();
                break;
            case "openminapp":
                temp = new MiniProgramJumper();
                break;
            case "wechatmediaview":
                temp = new WeChatMediaViewJumper();
                break;
            case "year_report":
                temp = new YearReportJumper();
                break;
            // The four idol names are camelCase, unlike most names here, so callers must keep that
            // exact casing.
            case "idolMeme":
                temp = new IdolIdolJumper();
                break;
            case "editIdolMeme":
                temp = new IdolEditJumper();
                break;
            case "uploadIdolMeme":
                temp = new IdolUploadJumper();
                break;
            case "makeIdolMeme":
                temp = new IdolMakeJumper();
                break;
            case "pushidcard":
                temp = new PushIdCardJumper();
                break;
            case "pushbackup":
                temp = new PushBackUpJumper();
                break;
            case "transmit_center_notification":
                temp = new TransmitJumper();
                break;
            case "wechatstory":
                temp = new WeChatStoryJumper();
                break;
            case "pushclassifywxchat":
                temp = new PushClassifyWxJumper();
                break;
            case "pluginmoment":
                temp = new MomentJumper();
                break;
            // An unmatched name leaves temp null, which getJumper turns into ActivityJump.
            default:
                break;
        }
        return temp;
    }

}
