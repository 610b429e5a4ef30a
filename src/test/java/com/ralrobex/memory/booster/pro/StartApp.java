/*
 * Drives a launch the way a user would and prints where it lands. hostFigures copies this host's
 * available memory and disk figures into the shadowed ActivityManager and StatFs, and it runs
 * before any activity is built. start then builds SheepGd, clicks its op view, and builds Panda
 * from the intent that click recorded. After letting the main looper run, it prints Panda's class
 * name and then the text of every shown, non-empty TextView, walking the view tree depth-first.
 */
package com.ralrobex.memory.booster.pro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrobex.memory.booster.pro.animal.Panda;
import com.ralrobex.memory.booster.pro.animal.SheepGd;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Starts the app as from the launcher and prints the screen it lands on. Not a test: run it with
 * mvn -q -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        hostFigures();
        // Background tasks run when started, so their results are in before the screen is printed.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Activity launch = Robolectric.buildActivity(SheepGd.class).setup().get();
        // The click is expected to start the next screen; Robolectric only records the started
        // intent, so the next activity has to be built by hand from it.
        launch.findViewById(R.id.op).performClick();
        Intent next = shadowOf(launch).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(Panda.class, next).setup().get();
        // Runs main-looper tasks that are due within the next five seconds of virtual time, so
        // Panda's delayed posts have run before anything is printed.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        System.out.println(main.getClass().getName());
        print(main.getWindow().getDecorView());
    }

    /** What the device tells the app: free memory, and its storage's size, read off this machine. */
    private static void hostFigures() throws Exception {
        // Stays 0 if /proc/meminfo has no MemAvailable line, and the app is then told 0 bytes are
        // free.
        long availKb = 0;
        try (BufferedReader in = new BufferedReader(new FileReader("/proc/meminfo"))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (line.startsWith("MemAvailable:")) {
                    // Every run of non-digits is removed, so "MemAvailable:   8123456 kB" becomes
                    // 8123456, a count in kB.
                    availKb = Long.parseLong(line.replaceAll("\\D+", ""));
                }
            }
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // The figure is converted from kB to bytes, e.g. 8123456 × 1024 = 8318418944.
        info.availMem = availKb * 1024;
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
        File disk = new File(".").getAbsoluteFile();
        int block = ShadowStatFs.BLOCK_SIZE;
        // The figures are registered for the external storage directory as counts of BLOCK_SIZE
        // blocks, in the order total, free, then available, so each byte total is divided by the
        // block size first.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), (int) (disk.getTotalSpace() / block),
                (int) (disk.getFreeSpace() / block), (int) (disk.getUsableSpace() / block));
    }

    private static void print(View view) {
        // isShown is false if the view or any ancestor is not visible, so text under hidden
        // parents is left out.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        // Children are visited in index order before the walk moves on to the next sibling, so the
        // printed lines follow the layout's order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
