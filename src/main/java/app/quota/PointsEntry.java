/*
 * Holds one points result (status code, points, level, per-item records, validity flag, limit and
 * a timestamp) and converts its record list to and from a compact text form. serialize writes each
 * record as its a field, an underscore, its b field and a pipe. parse reverses that, keeping only
 * records with positive a and non-negative b. findRecord is a linear lookup by a.
 */
package app.quota;

import android.text.TextUtils;

import com.tencent.qqpimsecure.goldcore.sdk.a.a.w;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PointsEntry
{
  public int code;
  public int points;
  public int level;
  public List<w> records;
  public boolean valid;
  public int limit;
  public long updateTime;
  
  public PointsEntry()
  {
    // A fresh entry has no limit, so it never passes reportIfNeeded's limit < 6 test.
    limit = Integer.MAX_VALUE;
    // Stamped at creation; callers compare this with the current time through DateUtil to decide
    // whether the entry is stale or from today.
    updateTime = System.currentTimeMillis();
  }
  
  /**
   * Returns the first record whose a equals the id; a null list or no match gives null.
   */
  public static w findRecord(int paramInt, List<w> paramList)
  {
    if (paramList != null)
    {
      Iterator<w> localIterator = paramList.iterator();
      while (localIterator.hasNext())
      {
        w localw = localIterator.next();
        if (localw.a == paramInt) {
          return localw;
        }
      }
    }
    return null;
  }
  
  public static String serialize(List<w> paramList)
  {
    // Records a=3,b=1 and a=7,b=0 give "3_1|7_0|"; a null or empty list gives "".
    StringBuffer localStringBuffer = new StringBuffer();
    if ((paramList != null) && (paramList.size() > 0))
    {
      Iterator<w> localIterator = paramList.iterator();
      while (localIterator.hasNext())
      {
        w localw = localIterator.next();
        localStringBuffer.append(localw.a);
        localStringBuffer.append("_");
        localStringBuffer.append(localw.b);
        localStringBuffer.append("|");
      }
    }
    return localStringBuffer.toString();
  }
  
  public static List<w> parse(String paramString)
  {
    List<w> localArrayList = new ArrayList<>();
    if (!TextUtils.isEmpty(paramString))
    {
      // String.split drops the trailing empty piece left by the final pipe, so "3_1|7_0|" yields
      // two pieces.
      String[] arrayOfString1 = paramString.split("\\|");
      if ((arrayOfString1 != null) && (arrayOfString1.length > 0))
      {
        for (String piece : arrayOfString1)
        {
          String[] arrayOfString2 = piece.split("_");
          // Pieces without exactly one underscore are skipped.
          if (arrayOfString2.length == 2)
          {
            // The -1 defaults make any failed parse fail the check below, e.g. "4_x" keeps i=4 but
            // s=-1 and is dropped.
            short s = -1;
            int i = -1;
            try
            {
              i = Integer.parseInt(arrayOfString2[0]);
              s = Short.parseShort(arrayOfString2[1]);
            }
            catch (Throwable localThrowable)
            {
              localThrowable.printStackTrace();
            }
            // Zero or negative ids are dropped too, so "0_5" is ignored.
            if ((i > 0) && (s >= 0))
            {
              w localw = new w();
              localw.a = i;
              localw.b = s;
              localArrayList.add(localw);
            }
          }
        }
      }
    }
    return localArrayList;
  }
}
