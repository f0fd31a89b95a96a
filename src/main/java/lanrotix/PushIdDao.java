/*
 * Stores two separate lists of push ids, named cn and sk, in their own SharedPreferences files,
 * each entry mapping the id's text to the time it was saved. Saving adds or overwrites entries in
 * one commit. Loading prunes entries older than three days or beyond the newest 1000, commits the
 * removals and returns the survivors newest first. Ids are kept only on disk, so a load reflects
 * all earlier saves to the same file.
 */
package lanrotix;

import android.content.Context;
import android.content.SharedPreferences;

import app.framework.core.common.util.PushLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

public class PushIdDao
{

    public PushIdDao()
    {
    }

    /**
     * Builds two parallel lists, one of key strings and one of timestamps, then hands them to
     * commitIds; a null or empty list writes nothing.
     */
    private static void putIds(Context context, String s, ArrayList<Long> arraylist)
    {
        if(arraylist == null || arraylist.isEmpty())
            return;
        ArrayList arraylist1 = new ArrayList();
        ArrayList<Long> arraylist2 = new ArrayList<Long>();
        int i = 0;
        do
        {
            if(i >= arraylist.size())
            {
                commitIds(context, s, arraylist1, arraylist2);
                return;
            }
            // The key is the id's decimal text, so 42 becomes "42", which loadPushIds turns back
            // into a long with Long.parseLong.
            arraylist1.add((new StringBuilder()).append("").append(String.valueOf(arraylist.get(i))).toString());
            // The clock is read once per id, so ids in one batch can get slightly different
            // stamps; saving an id that already exists refreshes its stamp.
            arraylist2.add(Long.valueOf(System.currentTimeMillis()));
            i++;
        } while(true);
    }

    private static SharedPreferences getPrefs(Context context, String s)
    {
        // The file name is the key passed in, so each id list lives in its own private preferences
        // file.
        return context.getSharedPreferences(s, Context.MODE_PRIVATE);
    }

    public static ArrayList<Long> loadCnPushIds(Context context)
    {
        return loadPushIds(context, "pushleague_cn_plid_d");
    }

    /**
     * Snapshots all entries, sorts the keys by their stored time, then walks them once, removing
     * expired or surplus keys through one editor and collecting the rest as longs.
     */
    private static ArrayList<Long> loadPushIds(Context context, String s)
    {
        long l = System.currentTimeMillis();
        final SharedPreferences prefs = getPrefs(context, s);
        final Map map = prefs.getAll();
        ArrayList<String> arraylist = new ArrayList<String>();
        ArrayList<Long> arraylist1 = new ArrayList<Long>();
        if(map != null && !map.isEmpty())
        {
            arraylist.addAll(map.keySet());
            // Newest first
            Collections.sort(arraylist, new Comparator<String>() {

                public int compare(String s1, String s2)
                {
                    long l1;
                    long l2;
                    try
                    {
                        // A missing value unboxes to a NullPointerException and a non-Long value
                        // throws ClassCastException; either is caught, and the pair then counts as
                        // equal.
                        l1 = ((Long)map.get(s1)).longValue();
                        l2 = ((Long)map.get(s2)).longValue();
                    }
                    catch(Throwable throwable)
                    {
                        throwable.printStackTrace();
                        return 0;
                    }
                    // Only the sign of the difference is used: with times 5000 and 3000 the result
                    // is -1, so the 5000 entry sorts ahead.
                    if(l1 - l2 > 0L)
                        return -1;
                    return !(l1 - l2 < 0L) ? 0 : 1;
                }
            }
);
            android.content.SharedPreferences.Editor editor = prefs.edit();
            // Keeps ids of the last 3 days, the newest 1000 at most; the rest are removed
            for(int i = 0; i < arraylist.size(); i++)
            {
                String s1 = (String)arraylist.get(i);
                long l2 = ((Long)map.get(s1)).longValue();
                // 259200000 is 3 × 86400000 ms; an entry exactly that old is still kept, since
                // only a larger difference removes it. Because the list is sorted newest first,
                // index 1000 and beyond are the oldest entries.
                if(System.currentTimeMillis() - l2 > 259200000L || (long)i >= 1000L)
                {
                    PushLogger.log("PushLeagueIdDao", (new StringBuilder()).append(s).append("_initValue: expired pushId = ").append(s1).append(" time = ").append(l2).toString());
                    editor.remove(s1);
                } else
                {
                    arraylist1.add(Long.valueOf(Long.parseLong(s1)));
                }
            }

            // Writes all removals at once and synchronously, before the caller gets the list.
            editor.commit();
        }
        PushLogger.log("PushLeagueIdDao", (new StringBuilder()).append(s).append("_initValue: size=").append(arraylist1.size()).append(" time=").append(System.currentTimeMillis() - l).toString());
        return arraylist1;
    }

    public static ArrayList<Long> loadSkPushIds(Context context)
    {
        return loadPushIds(context, "pushleague_sk_plid_d");
    }

    /**
     * Adds to the cn file; entries already stored there stay until loadCnPushIds prunes them.
     */
    public static void saveCnPushIds(Context context, ArrayList<Long> arraylist)
    {
        putIds(context, "pushleague_cn_plid_d", arraylist);
    }

    /**
     * Adds to the sk file that loadSkPushIds reads back and prunes.
     */
    public static void saveSkPushIds(Context context, ArrayList<Long> arraylist)
    {
        putIds(context, "pushleague_sk_plid_d", arraylist);
    }

    /**
     * Index i in the key list pairs with index i in the time list; the two lists must be the same
     * length, as putIds builds them. All puts go through one editor and a single commit.
     */
    private static void commitIds(Context context, String s, ArrayList<String> arraylist, ArrayList<Long> arraylist1)
    {
        SharedPreferences prefs = getPrefs(context, s);
        android.content.SharedPreferences.Editor editor = prefs.edit();
        int i = 0;
        do
        {
            if(i >= arraylist.size())
            {
                editor.commit();
                return;
            }
            editor.putLong((String)arraylist.get(i), ((Long)arraylist1.get(i)).longValue());
            PushLogger.log("PushLeagueIdDao", (new StringBuilder()).append(s).append(" set pushId = ").append((String)arraylist.get(i)).append("  time = ").append(String.valueOf(arraylist1.get(i))).toString());
            i++;
        } while(true);
    }

}
