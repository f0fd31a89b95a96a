/*
 * Shows an orange bottom tip through ToastUtils for a pair of error source and error code, or
 * shows nothing. Sources 0 and 1017 never show a tip. Source 1002 shows the re-login text for
 * every code except 10. Any other source shows a specific failure text for codes 13, 14, 23, 24,
 * 25, 29 and 30, and stays silent for every other code.
 */
package com.tencent.gallerymanager.error;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.util.ToastUtils;

public class ErrorMessages {

    /**
     * The source is checked before the code, so the same code can give different results. For
     * example, showError(1002, 13) shows login_expire_re_login, while showError(5, 13) shows
     * delete_data_fail.
     */
    public static void showError(int errorSrc, int errorCode) {
        switch (errorSrc) {
            case 0:
                break;
            case 1002:
                switch (errorCode) {
                    // Code 10 is the only code from source 1002 that shows nothing.
                    case 10:
                        break;
                    default:
                        ToastUtils.showBottomTipByRes(R.string.login_expire_re_login, ToastUtils.TipType.TYPE_ORANGE);
                        break;
                }
                break;
            case 1017:
                break;
            // Reached by every source except 0, 1002 and 1017, including negative ones. None of
            // those three sources can reach the per-operation messages below.
            default:
                switch (errorCode) {
                    case 13:
                        ToastUtils.showBottomTipByRes(R.string.delete_data_fail, ToastUtils.TipType.TYPE_ORANGE);
                        break;
                    case 14:
                        ToastUtils.showBottomTipByRes(R.string.move_data_fail, ToastUtils.TipType.TYPE_ORANGE);
                        break;
                    case 23:
                        ToastUtils.showBottomTipByRes(R.string.delete_album_fail, ToastUtils.TipType.TYPE_ORANGE);
                        break;
                    case 24:
                        ToastUtils.showBottomTipByRes(R.string.rename_album_fail, ToastUtils.TipType.TYPE_ORANGE);
                        break;
                    case 25:
                        ToastUtils.showBottomTipByRes(R.string.create_album_fail, ToastUtils.TipType.TYPE_ORANGE);
                        break;
                    case 29:
                        ToastUtils.showBottomTipByRes(R.string.recover_photo_fail, ToastUtils.TipType.TYPE_ORANGE);
                        break;
                    case 30:
                        ToastUtils.showBottomTipByRes(R.string.recycle_photo_fail, ToastUtils.TipType.TYPE_ORANGE);
                        break;
                    default:
                        break;
                }
                break;
        }
    }
}
