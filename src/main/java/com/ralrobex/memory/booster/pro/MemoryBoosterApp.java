package com.ralrobex.memory.booster.pro;

import android.app.Application;

import com.ralrobex.memory.booster.pro.device.AppIconRequestHandler;
import com.ralrobex.memory.booster.pro.device.CleanUtils;
import com.ralrobex.memory.booster.pro.device.ReminderDispatcher;
import com.squareup.picasso.Picasso;

/**
 * The app's process start: Picasso gets the app icon addresses ("pkg://", "apk://") that the
 * junk, app manager and app lock lists load; the language picked in the settings is put in force;
 * the reminders and background work are handed on.
 */
public class MemoryBoosterApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // The saved language is put in force first, so everything built after this loads its
        // resources in it.
        CleanUtils.applySavedLocale(this);
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(this)
                    .addRequestHandler(new AppIconRequestHandler(this)).build());
        } catch (IllegalStateException e) {
            // Already set in this process: one that makes a new Application per run (as the
            // tests do) keeps the first.
        }
        // Last step, once the locale and the Picasso instance are already in place.
        ReminderDispatcher.init(this);
    }
}
