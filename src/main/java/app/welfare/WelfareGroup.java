/*
 * A named group of welfare items; the deprecated flag defaults to true.
 */
package app.welfare;

import java.util.List;

public class WelfareGroup {
    public String groupName;
    public List<WelfareItemModel> items;
    @Deprecated
    public boolean enabled = true;
}
