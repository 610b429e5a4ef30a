/*
 * Tracks a set of selected apps keyed by package name and notifies a Listener of each change.
 * toggle adds or removes one app and reports which; addAll adds many and reports once; clear
 * empties the set.
 */
package com.ralrobex.memory.booster.pro.selection;

import com.ralrobex.memory.booster.pro.bean.AppBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class AppSelection {
    /**
     * Keyed by packageName, so two beans with the same package count as one selection and the
     * later one replaces the earlier.
     */
    public HashMap<String, AppBean> selected = new HashMap<>();
    private Listener listener;

    public AppSelection(Listener listener) {
        this.listener = listener;
    }

    /**
     * Returns true when the app was added and false when it was removed or null; a null app
     * changes nothing and fires no callback.
     */
    public final boolean toggle(AppBean app) {
        if (app != null) {
            if (selected.containsKey(app.packageName)) {
                selected.remove(app.packageName);
                this.listener.onItemRemoved();
                return false;
            } else {
                selected.put(app.packageName, app);
                this.listener.onItemAdded();
                return true;
            }
        } else {
            return false;
        }
    }

    public final List<AppBean> getSelectedApps() {
        // Returns a new list each call, in HashMap order, which is unspecified.
        return new ArrayList<>(this.selected.values());
    }

    public final boolean isSelected(String pkg) {
        return this.selected.containsKey(pkg);
    }

    public final void clear() {
        this.selected.clear();
        this.listener.onCleared();
    }

    /**
     * Fires only onListLoaded, never onItemAdded, and apps already present are overwritten rather
     * than counted twice.
     */
    public final void addAll(List<AppBean> apps) {
        for (AppBean app : apps) {
            this.selected.put(app.packageName, app);
        }
        this.listener.onListLoaded();
    }

    public interface Listener {
        void onItemAdded();

        void onItemRemoved();

        void onListLoaded();

        void onCleared();
    }
}
