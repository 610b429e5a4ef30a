package com.ralrobex.memory.booster.pro.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One card of the device info screen: a key that picks its icon, a title, and its rows.
 */
public class AppCategory {
    public String packageName;
    public String name;
    /**
     * Starts as an empty list, never null, so rows can be added at once.
     */
    public List<AppItem> items = new ArrayList<AppItem>();

    /** One row of a card: its label and its value. */
    public static class AppItem {
        public String packageName;
        public String label;
    }
}
