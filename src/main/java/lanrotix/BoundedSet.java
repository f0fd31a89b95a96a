/*
 * Holds distinct items in insertion order up to a fixed capacity, evicting the oldest through poll
 * when add finds the set full. All three methods lock the same instance.
 */
package lanrotix;

import java.util.Iterator;
import java.util.LinkedHashSet;

public class BoundedSet<T>
{

    public BoundedSet(int i)
    {
        capacity = -1;
        items = new LinkedHashSet<T>();
        capacity = i;
    }

    public synchronized boolean contains(T t)
    {
        return items.contains(t);
    }

    public synchronized T poll()
    {
        if(items != null)
        {
            Iterator<T> iterator = items.iterator();
            if(iterator != null && iterator.hasNext())
            {
                T obj = iterator.next();
                items.remove(obj);
                return obj;
            }
        }
        return null;
    }

    public synchronized void add(T t)
    {
        // Eviction happens before the insert even when t is already present, so re-adding an
        // existing item to a full set leaves it one below capacity; with capacity 0 the set still
        // ends up holding one item.
        if(items.size() >= capacity)
            poll();
        items.add(t);
    }

    private LinkedHashSet<T> items;
    private int capacity;
}
