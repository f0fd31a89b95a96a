/*
 * Combines two PointsEntry results and an item list into two ordered per-item maps. The
 * constructor replaces null entries with empty ones and copies their points and the current limit.
 * Both maps are built lazily on the first getter call. buildMaps sorts supported items into the
 * two maps using RuleGate, seeds each item's f and status from the previous entry's records, then
 * adjusts them by the current entry's records. The getters return new lists copying the map
 * values.
 */
package app.quota;

import com.tencent.qqpimsecure.goldcore.sdk.a.a.v;
import com.tencent.qqpimsecure.goldcore.sdk.a.a.w;
import com.tencent.qqpimsecure.goldcore.sdk.a.c.c_2;

import tellelix.util.RuleGate;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class PointsSnapshot
{
  private PointsEntry previousEntry = null;
  private PointsEntry currentEntry = null;
  public int previousPoints;
  public int points;
  public int limit = Integer.MAX_VALUE;
  private List<v> items = null;
  /**
   * Getters read this without locking; buildMaps is synchronized and sets it only after both maps
   * are assigned.
   */
  private volatile boolean loaded = false;
  private LinkedHashMap<Integer, c_2> addedItems = null;
  private LinkedHashMap<Integer, c_2> removedItems = null;
  
  public PointsSnapshot(PointsEntry paramPointsEntry1, PointsEntry paramPointsEntry2, List<v> paramList, long paramLong)
  {
    // A null previous entry becomes an empty one, so previousPoints is then 0.
    PointsEntry localPointsEntry = paramPointsEntry1;
    if (paramPointsEntry1 == null) {
      localPointsEntry = new PointsEntry();
    }
    previousEntry = localPointsEntry;
    previousPoints = previousEntry.points;
    paramPointsEntry1 = paramPointsEntry2;
    // A null current entry gives points 0 and limit Integer.MAX_VALUE.
    if (paramPointsEntry2 == null) {
      paramPointsEntry1 = new PointsEntry();
    }
    currentEntry = paramPointsEntry1;
    points = currentEntry.points;
    items = paramList;
    limit = currentEntry.limit;
  }
  
  private synchronized void buildMaps()
  {
    LinkedHashMap<Integer, c_2> localLinkedHashMap2 = new LinkedHashMap<>();
    LinkedHashMap<Integer, c_2> localLinkedHashMap1 = new LinkedHashMap<>();
    List<v> localItems = items;
    if (localItems != null)
    {
      for (v localv : localItems)
      {
        // Null items and items whose a field the switches do not support are left out of both
        // maps.
        if ((localv != null) && (AppContext.getInstance().getSwitches().isSupported(localv.a)))
        {
          c_2 localItem = new c_2(localv.a, localv.b, localv.d, localv.c);
          // Keys are the built item's b field; RuleGate is asked with its d and b. An item passing
          // neither test is dropped, and one passing both goes only to the first map.
          if (RuleGate.isRuleAllowed(localItem.d, localItem.b)) {
            localLinkedHashMap2.put(Integer.valueOf(localItem.b), localItem);
          } else if (RuleGate.isRuleReached(localItem.d, localItem.b)) {
            localLinkedHashMap1.put(Integer.valueOf(localItem.b), localItem);
          }
        }
      }
    }
    if (previousEntry != null)
    {
      List<w> localRecords = previousEntry.records;
      if (localRecords != null)
      {
        for (w localw : localRecords)
        {
          // Each record is looked up in the first map, then in the second; records matching no
          // item are ignored.
          c_2 localItem = localLinkedHashMap2.get(Integer.valueOf(localw.a));
          if (localItem == null) {
            localItem = localLinkedHashMap1.get(Integer.valueOf(localw.a));
          }
          if (localItem != null) {
            // Previous records set both f and status to the record's b.
            localItem.status = localItem.f = localw.b;
          }
        }
      }
    }
    if (currentEntry != null)
    {
      List<w> localRecords = currentEntry.records;
      if (localRecords != null)
      {
        for (w localw : localRecords)
        {
          c_2 localItem = localLinkedHashMap2.get(Integer.valueOf(localw.a));
          if (localItem == null) {
            localItem = localLinkedHashMap1.get(Integer.valueOf(localw.a));
          }
          if (localItem != null)
          {
            // f drops by e minus the current record's b, floored at 0: f=5, e=3, b=1 gives 3; f=5,
            // e=10, b=0 gives 0.
            localItem.f -= localItem.e - localw.b;
            if (localItem.f < 0) {
              localItem.f = 0;
            }
            localItem.status = localItem.f;
          }
        }
      }
    }
    // The maps are assigned before the flag, so a reader that sees loaded true also sees the maps.
    addedItems = localLinkedHashMap2;
    removedItems = localLinkedHashMap1;
    loaded = true;
  }
  
  public List<c_2> getAddedItems()
  {
    // The first call builds the maps; callers get a copy, so editing it leaves the map untouched.
    if (!loaded) {
      buildMaps();
    }
    if (addedItems != null) {
      return new ArrayList<>(addedItems.values());
    }
    return null;
  }
  
  public List<c_2> getRemovedItems()
  {
    // Shares the lazy build with getAddedItems, so whichever getter runs first builds both maps.
    if (!loaded) {
      buildMaps();
    }
    if (removedItems != null) {
      return new ArrayList<>(removedItems.values());
    }
    return null;
  }
}
