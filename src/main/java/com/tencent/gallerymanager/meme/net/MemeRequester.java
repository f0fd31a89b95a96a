/*
 * Builds meme requests, attaches mobile info derived from the current account, and sends each one
 * through SharkSender.sendDataWithTimeout. The reply is returned cast to the matching response
 * type. Each method creates a fresh request and a new instance of the expected response type; no
 * state is kept between calls.
 */
package com.tencent.gallerymanager.meme.net;

import BELNONOR.AddPopularReq;
import BELNONOR.AddPopularResp;
import BELNONOR.GetCleanMemeReq;
import BELNONOR.GetCleanMemeResp;
import BELNONOR.MemeInfo;
import BELNONOR.UploadMemeReq;
import BELNONOR.UploadMemeResp;

import android.text.TextUtils;

import com.tencent.gallerymanager.backup.request.SharkSender;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.net.device.AccountProvider;
import com.tencent.gallerymanager.net.device.DeviceInfoUtil;
import com.tencent.gallerymanager.util.FileUtils;
import com.tencent.gallerymanager.util.MobileInfoFactory;
import com.tencent.gallerymanager.util.NumberUtils;

import java.io.File;

public class MemeRequester {

    /**
     * Reports a popularity action for one meme id, with action fixed at 1 and type at 2.
     */
    public AddPopularResp requestAddPopular(int memeId) {
        AddPopularReq req = new AddPopularReq();
        req.mobileInfo = DeviceInfoUtil.toMobileInfo(MobileInfoFactory.buildAccountMobileInfo(AccountProvider.getAccount()));
        req.id = memeId;
        // Score is 10 plus whatever NumberUtils.randomInt returns for the arguments 190 and 199,
        // so it can vary per call.
        req.score = 10 + NumberUtils.randomInt(190, 199);
        req.action = 1;
        req.type = 2;
        // Each method passes its own command number and the same 10000L timeout value; a null
        // reply would make this cast return null.
        return (AddPopularResp) SharkSender.sendDataWithTimeout(7110, req, new AddPopularResp(), 10000L);
    }

    /**
     * Requests one page of memes for the given id; page is sent unchanged as nowPage.
     */
    public GetCleanMemeResp requestCleanMemes(int id, int page) {
        GetCleanMemeReq req = new GetCleanMemeReq();
        req.mobileInfo = DeviceInfoUtil.toMobileInfo(MobileInfoFactory.buildAccountMobileInfo(AccountProvider.getAccount()));
        req.id = id;
        req.nowPage = page;
        return (GetCleanMemeResp) SharkSender.sendDataWithTimeout(7111, req, new GetCleanMemeResp(), 10000L);
    }

    /**
     * Returns null without any network call when the image or its path is missing; otherwise it
     * reads the whole file and sends it with its metadata.
     */
    public UploadMemeResp requestUploadMeme(String author, String contentName, AbsImageInfo gifInfo) {
        if (gifInfo == null || TextUtils.isEmpty(gifInfo.path)) {
            return null;
        }

        File gifFile = new File(gifInfo.path);
        UploadMemeReq req = new UploadMemeReq();
        req.mobileInfo = DeviceInfoUtil.toMobileInfo(MobileInfoFactory.buildAccountMobileInfo(AccountProvider.getAccount()));

        MemeInfo memeInfo = new MemeInfo();
        memeInfo.contentName = contentName;
        memeInfo.author = author;
        memeInfo.height = gifInfo.height;
        memeInfo.width = gifInfo.width;
        // Falls back to the current time in milliseconds as the base name, so an empty displayName
        // yields a filename like <millis>.gif.
        String name = TextUtils.isEmpty(gifInfo.displayName) ? "" + System.currentTimeMillis() : gifInfo.displayName;
        memeInfo.filename = name + ".gif";
        memeInfo.sha = gifInfo.displayName;
        memeInfo.size = gifFile.length();
        req.info = memeInfo;
        // The entire GIF is loaded into a byte array, so memory use grows with file size.
        req.data = FileUtils.readFileBytes(gifFile);
        return (UploadMemeResp) SharkSender.sendDataWithTimeout(7112, req, new UploadMemeResp(), 10000L);
    }
}
