/*
 * Callback for a ViewTree whose nodes changed over an index range, and for depth-wise visits
 * through NodeVisitor subclasses.
 */
package app.service.contract.tree;

public interface TreeCallback {
    void onNodeChanged(final ViewTree viewTree, final int startIndex, final int endIndex);

    void onNodeVisited(int depth, NodeVisitor visitor);

    public static abstract class NodeVisitor {
        public int depth;
        public abstract void visit(ViewTree viewTree);
    }
}
