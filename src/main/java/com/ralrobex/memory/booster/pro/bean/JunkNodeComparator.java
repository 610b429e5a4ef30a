package com.ralrobex.memory.booster.pro.bean;

import java.util.Comparator;

/**
 * Orders the items of one junk group: the largest first, equal sizes by the text shown.
 */
public class JunkNodeComparator implements Comparator<JunkNode> {

    /** The group whose children are sorted; the order is the same for every group. */
    public JunkNodeComparator(JunkNode group) {
    }

    @Override
    public int compare(JunkNode a, JunkNode b) {
        if (a.size != b.size) {
            // Compared with > so that no long difference has to be narrowed to an int.
            return a.size > b.size ? -1 : 1;
        }
        // A null path sorts as empty text, ahead of any other.
        String pa = a.path == null ? "" : a.path;
        String pb = b.path == null ? "" : b.path;
        return pa.compareToIgnoreCase(pb);
    }
}
