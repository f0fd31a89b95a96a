/*
 * Decides whether to ask the user for a home city, and if so shows a two-button dialog. A saved
 * user city, or a give-up time less than 30 days old, skips the prompt. Otherwise the city cached
 * by StoryManager picks the variant: with none, the user can open ChooseCityActivity or postpone;
 * with one, the user can accept it or open the chooser. Each dialog shown and each choice reports
 * an event. Postponing choices store the current time, which the next call's 30-day check reads.
 */
package com.tencent.gallerymanager.homecity;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager;
import com.tencent.gallerymanager.ui.main.story.view.ChooseCityActivity;
import com.tencent.gallerymanager.ui.main.storymanage.StoryManager;

public class HomeCityDialog {

    /**
     * Needs a live Activity, since the dialog, its strings and the chooser launch all use it.
     */
    public static void promptHomeCity(final Activity activity) {
        // 1、若用户已有过城市设置，或放弃设置后不足30天，则不作提示
        if (!TextUtils.isEmpty(PrefStore.getInstance().getString("H_C_U_SETTING", ""))) {
            return;
        }

        // Zero means no give-up time was ever stored, so the age check is skipped.
        long giveUpTime = PrefStore.getInstance().getLong("H_C_U_GIVE_UP_SETTING_TIME", 0L);
        if (giveUpTime != 0) {
            long now = System.currentTimeMillis();
            // Counts whole days by integer division: 29.9 days gives 29 and still returns, and the
            // prompt only shows again after 30 full days. A clock set earlier than the stored time
            // gives a negative count, which also returns.
            if ((now - giveUpTime) / (24 * 3600 * 1000) < 30) {
                return;
            }
        }

        // 2、读取已缓存的城市，决定提示弹窗内容
        final String homeCity = StoryManager.getInstance().getCachedCity();
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
        if (TextUtils.isEmpty(homeCity)) {
            // 3、请选择你的居住城市
            builder.setTitle(activity.getString(R.string.choose_home_city_title));
            builder.setMessage(activity.getString(R.string.choose_home_city_msg_without_city));
            // 4、去选择
            builder.setNegativeButton(activity.getString(R.string.choose_home_city_set_now),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialogInterface, int arg0) {
                            // 跳转界面
                            ChooseCityActivity.start(activity);
                            ReportFacade.addItem(80677);
                        }
                    });
            // 5、暂不选择
            builder.setPositiveButton(activity.getString(R.string.choose_home_city_give_up),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialogInterface, int arg0) {
                            PrefStore.getInstance().putLongValue("H_C_U_GIVE_UP_SETTING_TIME",
                                    System.currentTimeMillis());
                            ReportFacade.addItem(80678);
                        }
                    });
            // Cancelling counts as giving up, with the same stored time and the same report as the
            // postpone button.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    PrefStore.getInstance().putLongValue("H_C_U_GIVE_UP_SETTING_TIME",
                            System.currentTimeMillis());
                    ReportFacade.addItem(80678);
                }
            });
            builder.createDialog(2).show();
            ReportFacade.addItem(80676);
        } else {
            // 3、询问用户城市是否正确
            builder.setTitle(String.format(activity.getString(R.string.choose_home_city_title_x_city), homeCity));
            builder.setMessage(activity.getString(R.string.choose_home_city_msg_with_city));

            // 4、没问题，直接采用
            builder.setNegativeButton(activity.getString(R.string.yes),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialogInterface, int arg0) {
                            // Accepts the cached city as the user's city without opening the
                            // chooser.
                            StoryManager.getInstance().setUserCity(homeCity);
                            ReportFacade.addItem(80674);
                        }
                    });
            // 5、不对，进入选择界面
            builder.setPositiveButton(activity.getString(R.string.no_and_set),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialogInterface, int arg0) {
                            // 跳转界面
                            ChooseCityActivity.start(activity);
                            // Opening the chooser also stores the current time. By the check
                            // above, that holds this prompt back for 30 days even if no city is
                            // set there.
                            PrefStore.getInstance().putLongValue("H_C_U_GIVE_UP_SETTING_TIME",
                                    System.currentTimeMillis());
                            ReportFacade.addItem(80675);
                        }
                    });

            // Touching outside does not dismiss this variant. No cancel listener is set here, so a
            // cancel stores no give-up time.
            builder.setCanceledOnTouchOutside(false);
            builder.createDialog(2).show();
            ReportFacade.addItem(80673);
        }

    }

}
