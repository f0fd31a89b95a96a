/*
 * Static helpers that send category, story and action statistics through BeaconReporter and
 * ReportFacade. The count reporters send a BeaconReporter user action only for positive counts.
 * Each action reporter maps a fixed set of category ids to its own ReportFacade item and always
 * adds an 80542 parameter built from the id and an action code. reportAll summarizes the stored
 * ReportData and two PrefStore counters in three passes over the same list, and reportStoryStats
 * groups all stories from StoryManager by their total. No state is kept between calls.
 */
package com.tencent.gallerymanager.ui.main.classification;

import com.tencent.gallerymanager.report.BeaconReporter;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.report.log.ReportKeys;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.service.category.ImageListUtils;
import com.tencent.gallerymanager.service.report.ReportData;
import com.tencent.gallerymanager.service.report.ReportFileStore;
import com.tencent.gallerymanager.service.report.ReportItem;
import com.tencent.gallerymanager.ui.main.story.object.StoryDbItem;
import com.tencent.gallerymanager.ui.main.storymanage.StoryManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ClassifyReporter {


    /**
     * Sends a category "add" action. Negative type ids and counts of zero or less are dropped. The
     * next three methods follow the same rule with their own action names, and each passes 0 as
     * the first argument where the story methods pass 1.
     */
    public static void reportAdd(int typeId, int addCout) {
        if (typeId >= 0 && addCout > 0) {
            BeaconReporter.reportUserAction(0, typeId, "add", addCout, 0);
        }
    }

    public static void reportBackup(int typeId, int backupCout) {
        if (typeId >= 0 && backupCout > 0) {
            BeaconReporter.reportUserAction(0, typeId, "backup", backupCout, 0);
        }
    }

    public static void reportDelete(int typeId, int deleteCount) {
        if (typeId >= 0 && deleteCount > 0) {
            BeaconReporter.reportUserAction(0, typeId, "delete", deleteCount, 0);
        }
    }

    public static void reportRemove(int typeId, int removeCount) {
        if (typeId >= 0 && removeCount > 0) {
            BeaconReporter.reportUserAction(0, typeId, "remove", removeCount, 0);
        }
    }


    /**
     * Loads the saved ReportData once and reports from it. The count under "C_P_C" always goes to
     * user status 1. Status 2 gets the number of secret-type categories that have items, or 0 when
     * there is no data or no list.
     */
    public static void reportAll() {
        ReportData reportData = ReportFileStore.loadReportData();
        int allPosCount = PrefStore.getInstance().getInt("C_P_C", 0);
        int badPosCount = PrefStore.getInstance().getInt("C_P_C_P_C", 0);
        // The "C_P_C_P_C" count is added to the data under id 10000 only when both counters are
        // positive. From then on it takes part in the passes below like any other category.
        if (reportData != null && allPosCount > 0 && badPosCount > 0) {
            reportData.addToReportData(10000, badPosCount);
        }

        BeaconReporter.reportUserStatusTotal(1, allPosCount);
        if (reportData != null && reportData.mReportList != null) {
            boolean anyProtect = false;
            // First pass: every protected category with items goes to logReportItemEvent. The flag
            // is set whether or not that method knows the id, so 80496 is sent if any protected
            // category has items and 80401 otherwise.
            for (ReportItem reportItem : reportData.mReportList) {
                if (reportItem.mItemCount > 0) {
                    if (ImageListUtils.isAnyProtected(reportItem.mId)) {
                        logReportItemEvent(reportItem.mId);
                        anyProtect = true;
                    }
                }
            }
            if (anyProtect) {
                ReportFacade.addItem(80496);
            } else {
                ReportFacade.addItem(80401);
            }


            // Second pass: item counts and card counts are sent separately, each only when
            // positive. An entry with items but no cards adds only the 80493 value.
            for (ReportItem reportItem : reportData.mReportList) {
                if (reportItem.mItemCount > 0) {
                    ReportFacade.addParamValues(80493, ReportKeys.buildFeatureKey(reportItem.mId, reportItem.mItemCount));
                }
                if (reportItem.mCardCount > 0) {
                    ReportFacade.addParamValues(80498, ReportKeys.buildStatusKey(reportItem.mId, reportItem.mCardCount));
                }
            }

            int secretCount = 0;
            // Third pass: each category with items gets its own classify total. Example: items 3,
            // 0 and 5, where only the last is a secret type, give two totals and a secret count of
            // 1.
            for (ReportItem reportItem : reportData.mReportList) {
                if (reportItem.mItemCount > 0) {
                    BeaconReporter.reportClassifyTotal(0, reportItem.mId, reportItem.mItemCount, 0);
                    if (ImageListUtils.isSecretType(reportItem.mId)) {
                        secretCount++;
                    }
                }
            }
            BeaconReporter.reportUserStatusTotal(2, secretCount);
        } else {
            BeaconReporter.reportUserStatusTotal(2, 0);
        }

    }

    /**
     * Ids 1000, 1001, 1, 14, 65, 10000, 10001 and 11 each send their own item, and other ids send
     * none. Every id, known or not, adds the 80542 value with action code 11.
     */
    public static void reportAlbumAction(int id) {
        if (id == 1000) {
            ReportFacade.addItem(80428);
        } else if (id == 1001) {
            ReportFacade.addItem(80458);
        } else if (id == 1) {
            ReportFacade.addItem(80445);
        } else if (id == 14) {
            ReportFacade.addItem(80507);
        } else if (id == 65) {
            ReportFacade.addItem(80520);
        } else if (id == 10000) {
            ReportFacade.addItem(80415);
        } else if (id == 10001) {
            ReportFacade.addItem(80476);
        } else if (id == 11) {
            ReportFacade.addItem(82400);
        }
        ReportFacade.addParamValues(80542, ReportKeys.buildStatKey(id, 11));
    }


    /**
     * Follows the album pattern with action code 18, but id 11 has no item of its own here. The
     * tag, share and move methods below use codes 17, 15 and 16.
     */
    public static void reportFaceAction(int id) {
        if (id == 1000) {
            ReportFacade.addItem(80435);
        } else if (id == 1001) {
            ReportFacade.addItem(80465);
        } else if (id == 1) {
            ReportFacade.addItem(80452);
        } else if (id == 14) {
            ReportFacade.addItem(80514);
        } else if (id == 65) {
            ReportFacade.addItem(80527);
        } else if (id == 10000) {
            ReportFacade.addItem(80422);
        } else if (id == 10001) {
            ReportFacade.addItem(80483);
        }

        ReportFacade.addParamValues(80542, ReportKeys.buildStatKey(id, 18));
    }

    public static void reportTagAction(int id) {
        if (id == 1000) {
            ReportFacade.addItem(80434);
        } else if (id == 1001) {
            ReportFacade.addItem(80464);
        } else if (id == 1) {
            ReportFacade.addItem(80451);
        } else if (id == 14) {
            ReportFacade.addItem(80513);
        } else if (id == 65) {
            ReportFacade.addItem(80526);
        } else if (id == 10000) {
            ReportFacade.addItem(80421);
        } else if (id == 10001) {
            ReportFacade.addItem(80482);
        }
        ReportFacade.addParamValues(80542, ReportKeys.buildStatKey(id, 17));
    }


    public static void reportShareAction(int id) {
        if (id == 1000) {
            ReportFacade.addItem(80432);
        } else if (id == 1001) {
            ReportFacade.addItem(80462);
        } else if (id == 1) {
            ReportFacade.addItem(80449);
        } else if (id == 14) {
            ReportFacade.addItem(80511);
        } else if (id == 65) {
            ReportFacade.addItem(80524);
        } else if (id == 10000) {
            ReportFacade.addItem(80419);
        } else if (id == 10001) {
            ReportFacade.addItem(80480);
        } else if (id == 11) {
            // As in the album action, share also sends an item for id 11.
            ReportFacade.addItem(82401);
        }
        ReportFacade.addParamValues(80542, ReportKeys.buildStatKey(id, 15));
    }


    public static void reportMoveAction(int id) {
        if (id == 1000) {
            // On move, id 1000 sends two items, while every other id sends at most one.
            ReportFacade.addItem(80433);
            ReportFacade.addItem(84183);
        } else if (id == 1001) {
            ReportFacade.addItem(80463);
        } else if (id == 1) {
            ReportFacade.addItem(80450);
        } else if (id == 14) {
            ReportFacade.addItem(80512);
        } else if (id == 65) {
            ReportFacade.addItem(80525);
        } else if (id == 10000) {
            ReportFacade.addItem(80420);
        } else if (id == 10001) {
            ReportFacade.addItem(80481);
        }
        ReportFacade.addParamValues(80542, ReportKeys.buildStatKey(id, 16));
    }

    /**
     * Deleting from a category sends 80542 with action code 12. Unlike the actions above, no
     * per-category item is sent.
     */
    public static void reportDeleteAction(int id) {
        ReportFacade.addParamValues(80542, ReportKeys.buildStatKey(id, 12));
    }

    // returns whether the id is one of the tracked categories
    public static boolean logReportItemEvent(int id) {
        // reportAll does not use the returned value and keeps its own flag instead.
        boolean anyProtect = true;
        if (id == 1000) {
            ReportFacade.addItem(80397);
        } else if (id == 1001) {
            ReportFacade.addItem(80399);
        } else if (id == 1) {
            ReportFacade.addItem(80398);
        } else if (id == 14) {
            ReportFacade.addItem(80500);
        } else if (id == 65) {
            ReportFacade.addItem(80501);
        } else if (id == 10000) {
            ReportFacade.addItem(80396);
        } else if (id == 10001) {
            ReportFacade.addItem(80400);
        } else {
            anyProtect = false;
        }
        return anyProtect;
    }

    /**
     * Besides the per-category item, selection always sends 80402, then the 80542 value with
     * action code 3.
     */
    public static void reportSelectAction(int id) {
        if (id == 1000) {
            ReportFacade.addItem(80426);
        } else if (id == 1001) {
            ReportFacade.addItem(80456);
        } else if (id == 1) {
            ReportFacade.addItem(80443);
        } else if (id == 14) {
            ReportFacade.addItem(80505);
        } else if (id == 65) {
            ReportFacade.addItem(80518);
        } else if (id == 10000) {
            ReportFacade.addItem(80407);
        } else if (id == 10001) {
            ReportFacade.addItem(80468);
        }
        ReportFacade.addItem(80402);
        ReportFacade.addParamValues(80542, ReportKeys.buildStatKey(id, 3));
    }

    /**
     * Story counts pass 1 as the first argument. Unlike the category methods, the story id is not
     * checked, and only counts above zero are sent.
     */
    public static void reportBackupStory(int storyId, int backupCout) {
        if (backupCout > 0) {
            BeaconReporter.reportUserAction(1, storyId, "backup", backupCout, 0);
        }
    }

    /**
     * The count is sent under the "delete" action, and a count of zero or less sends nothing.
     */
    public static void reportDeleteStory(int storyId, int backupCout) {
        if (backupCout > 0) {
            BeaconReporter.reportUserAction(1, storyId, "delete", backupCout, 0);
        }
    }

    /**
     * Groups every story by its total field and sends one classify total per distinct value,
     * counting the stories that share it. It then sends the story count as user status 3, which is
     * 0 for a null or empty list. Example: totals 5, 5 and 9 give (1, 5, 2, 0) and (1, 9, 1, 0),
     * then status 3 with 3. The grouped totals go out in HashMap order, which is not fixed.
     */
    public static void reportStoryStats() {
        ArrayList<StoryDbItem> list = StoryManager.getInstance().getAllStories();
        int size = 0;
        if (list != null && list.size() > 0) {
            size = list.size();
            HashMap<Integer, ArrayList<StoryDbItem>> pairMap = new HashMap<>();
            ArrayList<StoryDbItem> list2 = null;
            for (int i = 0; i < list.size(); i++) {
                StoryDbItem item2 = list.get(i);
                list2 = pairMap.get(item2.total);
                if (list2 == null) {
                    list2 = new ArrayList<>();
                    pairMap.put(item2.total, list2);
                }
                list2.add(item2);
            }

            Iterator<Map.Entry<Integer, ArrayList<StoryDbItem>>> it = pairMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Integer, ArrayList<StoryDbItem>> en = it.next();
                int total = en.getKey();
                ArrayList<StoryDbItem> list3 = en.getValue();
                if (list3 != null && list3.size() > 0) {
                    BeaconReporter.reportClassifyTotal(1,
                            total, list3.size(), 0);
                }
            }
        }
        BeaconReporter.reportUserStatusTotal(3, size);
    }

}
