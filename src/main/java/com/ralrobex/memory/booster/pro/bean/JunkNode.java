package com.ralrobex.memory.booster.pro.bean;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A node of the junk tree: the root, a group (app caches, temp files, residual files, apk files)
 * or one item of a group, with its size and its selection.
 */
public class JunkNode {

    public enum NodeType {
        ROOT, PACKAGE, TEMP, APK, APK_FILE
    }

    /** NONE: still scanning; PARTIAL: some children selected. */
    public enum SelectState {
        NONE, SELECTED, UNSELECTED, PARTIAL
    }

    /** The text the list shows. */
    public String path;
    /** The package name or path the node stands for. */
    public String originalPath;
    /** The name the node was made with. */
    public String title;
    public NodeType type;
    public long size;
    /** The part of size that is selected. */
    public long selectedSize;
    public SelectState state;
    public List<JunkNode> children = new ArrayList<JunkNode>();

    /**
     * A group shows its name as given; an item is named by its package, and shows the app's label
     * when the package is installed.
     */
    public JunkNode(Context context, String name, NodeType type, long size, SelectState state,
            boolean isGroup) {
        this.title = name;
        this.type = type;
        this.size = size;
        this.state = state;
        // Only a node made SELECTED counts its whole size as selected; every other state starts at
        // 0.
        this.selectedSize = state == SelectState.SELECTED ? size : 0;
        if (isGroup) {
            this.path = name;
        } else {
            this.originalPath = name;
            this.path = name;
            try {
                PackageManager pm = context.getPackageManager();
                this.path = pm.getApplicationLabel(pm.getApplicationInfo(name, 0)).toString();
            } catch (Exception e) {
                // Not an installed package: the name is shown.
            }
        }
    }

    public void addChild(JunkNode node) {
        children.add(node);
        // Only this node grows. Its parent is not updated, which is why addChildToType adds the
        // size to itself as well.
        size += node.size;
    }

    /** Adds the node to the child group of that type, counting its size there and here. */
    public void addChildToType(NodeType childType, JunkNode node) {
        JunkNode group = findChildByType(childType);
        // Without a group of that type the node is dropped and no size changes.
        if (group != null) {
            group.addChild(node);
            size += node.size;
        }
    }

    public JunkNode findChildByType(NodeType childType) {
        for (JunkNode child : children) {
            // The first child of that type is returned; null children are skipped.
            if (child != null && child.type == childType) {
                return child;
            }
        }
        return null;
    }

    public int childCount() {
        return children.size();
    }

    public JunkNode getChild(int index) {
        // An index out of range gives null instead of throwing.
        return index >= 0 && index < children.size() ? children.get(index) : null;
    }

    /**
     * Selecting or unselecting a node does the same to all its children; NONE and PARTIAL are set
     * on this node only.
     */
    public void setState(SelectState newState) {
        state = newState;
        if (newState == SelectState.SELECTED || newState == SelectState.UNSELECTED) {
            // selectedSize takes size as it is now; nodes added later do not update it.
            selectedSize = newState == SelectState.SELECTED ? size : 0;
            for (JunkNode child : children) {
                if (child != null) {
                    child.setState(newState);
                }
            }
        }
    }

    /** Keeps only what is selected: unselected nodes leave the tree and the sizes. */
    public void removeSelected() {
        // The iterator lets children be removed while looping.
        Iterator<JunkNode> it = children.iterator();
        while (it.hasNext()) {
            JunkNode child = it.next();
            if (child == null) {
                continue;
            }
            // The size is read before the child prunes itself, so its loss can be taken off here
            // too. Example: a child of 100 that shrinks to 60 lowers this node by 40.
            long before = child.size;
            // SELECTED, PARTIAL and NONE children stay and are pruned in turn.
            if (child.state == SelectState.UNSELECTED) {
                it.remove();
                size -= before;
            } else {
                child.removeSelected();
                size -= before - child.size;
            }
        }
    }
}
