/*
 * Computes a ranking score for a task from stored show and click counts. calculateScore adds two
 * terms: one from a per-module snapshot obtained from TaskManager, and one from per-task stats
 * obtained from TaskDao. Each count passes through a natural log and then atan, which bounds its
 * contribution. randomScore supplies the value for the random scoring mode.
 */
package com.tencent.gallerymanager.recommend.sort.score;

import com.tencent.gallerymanager.promo.db.TaskDao;
import com.tencent.gallerymanager.promo.model.TaskSnapshot;
import com.tencent.gallerymanager.promo.model.TaskStats;
import com.tencent.gallerymanager.promo.task.TaskManager;

import common.foundation.platform.app.base.context.AppContextHolder;

public class ScoreCalculator {

    private static volatile ScoreCalculator mInstance;

    private ScoreCalculator() {
    }

    public static ScoreCalculator getInstance() {
        if (mInstance == null) {
            synchronized (ScoreCalculator.class) {
                if (mInstance == null) {
                    mInstance = new ScoreCalculator();
                }
            }
        }
        return mInstance;
    }

    public double calculateScore(int module, int taskId) {
        double totalScore = 0;

        // Module term: atan(ln showNum) + atan(ln clickNum), where a count of 0 or less
        // contributes 0. Counts of 1 or more give ln ≥ 0, so the term lies in [0, π). Example:
        // showNum 1 gives 0 and clickNum 10 gives atan(2.303) ≈ 1.161, for a total of 1.161.
        TaskSnapshot currentRecord = TaskManager.getInstance().getTaskSnapshot(module);

        if (currentRecord != null) {
            double showNumScore = 0;
            int showNum = currentRecord.showNum;

            if (showNum > 0) {
                showNumScore = Math.log(showNum);
            }

            double clickScore = 0;
            int clickNum = currentRecord.clickNum;

            if (clickNum > 0) {
                clickScore = Math.log(clickNum);
            }

            totalScore = Math.atan(showNumScore) + Math.atan(clickScore);
        }

        // Task term: atan(ln clickNum − atan(ln showNum)). Example: showNum 10 and clickNum 10
        // give atan(2.303 − 1.161) ≈ 0.852. Ten shows with no clicks give atan(−1.161) ≈ −0.860,
        // so unclicked shows lower the score.
        TaskStats currentRecord2 = TaskDao.getInstance(AppContextHolder.appContext).queryTask(taskId);
        if (currentRecord2 != null) {
            double showNumScore = 0;
            int showNum = currentRecord2.showNum;

            if (showNum > 0) {
                showNumScore = Math.log(showNum);
            }

            double clickScore = 0;
            int clickNum = currentRecord2.clickNum;

            if (clickNum > 0) {
                clickScore = Math.log(clickNum);
            }

            totalScore += Math.atan(clickScore - Math.atan(showNumScore));
        }
        // A task with neither record scores 0.
        return totalScore;
    }

    /**
     * Ignores its argument; Math.random returns a value in [0, 1).
     */
    public double randomScore(int moduleId) {
        return Math.random();
    }
}
