/*
 * Plain data holder for a tree of tagged nodes: a tags list and a root TreeNode. Each node carries
 * an index, a command id, and optional style and extra data that start as null.
 */
package app.service.contract.tree;

import java.util.ArrayList;

public class ViewTree {
    /**
     * 当前node的Tag.
     */
    public ArrayList<String> tags;
    /**
     * 根节点.
     */
    public TreeNode root;

    public static class TreeNode {
        public int index = 0;

        /** The command id of the tree; Sampler's config callback handles tree 2211. */
        public int cmdId = 0;

        public StyleData style = null;
        public ExtraData2 extra = null;
    }

    public static class ExtraData2 {
        public String title;
        public String msg;
        public int type;
        public int askType;
        public int iconType;
        public int bgColor;
    }

    public static class StyleData {
        public int validEndTime;
    }
}
