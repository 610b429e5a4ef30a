/*
 * Checks how junk entries are ordered and how a scan followed by a clean treats selection. The
 * first test sorts three nodes with JunkNodeComparator. The second plants files of known sizes,
 * runs the AgCS scan, unselects some entries and runs CleanTask on what stays selected. Background
 * work runs inline, and each stage is read only after the main looper is idled.
 */
package com.ralrobex.memory.booster.pro.junk;

import static com.ralrobex.memory.booster.pro.junk.JunkCleanTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.ralrobex.memory.booster.pro.bean.JunkNode;
import com.ralrobex.memory.booster.pro.bean.JunkNodeComparator;
import com.ralrobex.memory.booster.pro.ptoes.AgCS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JunkRulesTest {

    @Test
    public void itemsAreOrderedLargestFirstThenByNameIgnoringCase() {
        Context context = RuntimeEnvironment.getApplication();
        List<JunkNode> items = new ArrayList<>(Arrays.asList(item(context, "b", 5), item(context, "x", 9),
                item(context, "A", 5)));
        // x leads with size 9; A and b tie at 5, so the name decides their order.
        Collections.sort(items, new JunkNodeComparator(null));
        assertEquals("x", items.get(0).path);
        assertEquals("A", items.get(1).path);
        assertEquals("b", items.get(2).path);
    }

    @Test
    public void scanSortsFilesByKindAndCleanDeletesOnlyWhatStaysSelected() throws IOException {
        // Background work runs inline on this thread; results still arrive through the main
        // looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Context context = RuntimeEnvironment.getApplication();
        File storage = Environment.getExternalStorageDirectory();
        File cache = write(new File(context.getCacheDir(), "c.bin"), 100);
        File gone = write(new File(storage, "Android/data/com.gone.app/d.bin"), 200);
        File kept = write(new File(storage, "Android/data/com.kept.app/d.bin"), 300);
        File log = write(new File(storage, "logs/x.log"), 40);
        File thumbs = write(new File(storage, "DCIM/.thumbnails/t.jpg"), 50);
        File apk = write(new File(storage, "a.apk"), 60);
        File other = write(new File(storage, "notes.txt"), 70);

        AgCS service = Robolectric.buildService(AgCS.class).create().get();
        service.notifyListener();
        ShadowLooper.idleMainLooper();
        JunkNode root = service.junkRoot;
        assertEquals(AgCS.ScanState.SCAN_COMPLETED, service.scanState);
        // PACKAGE is the 100 cache file, APK the two Android/data folders (200 + 300), TEMP the
        // log and thumbnail (40 + 50), and APK_FILE the 60 APK; 750 is their sum, so the 70 of
        // notes.txt counts nowhere.
        assertEquals(100, root.findChildByType(JunkNode.NodeType.PACKAGE).size);
        assertEquals(500, root.findChildByType(JunkNode.NodeType.APK).size);
        assertEquals(90, root.findChildByType(JunkNode.NodeType.TEMP).size);
        assertEquals(60, root.findChildByType(JunkNode.NodeType.APK_FILE).size);
        assertEquals(750, root.size);

        // As HorseJC leaves it: APK files unchecked, temp files unchecked by the user, and one
        // residual folder unchecked inside its group.
        root.findChildByType(JunkNode.NodeType.APK_FILE).setState(JunkNode.SelectState.UNSELECTED);
        root.findChildByType(JunkNode.NodeType.TEMP).setState(JunkNode.SelectState.UNSELECTED);
        for (JunkNode residual : root.findChildByType(JunkNode.NodeType.APK).children) {
            if (residual.originalPath.equals("com.kept.app")) {
                residual.setState(JunkNode.SelectState.UNSELECTED);
            }
        }
        root.removeSelected();
        // 300 is what stays selected: the 100 cache file plus the 200 folder of com.gone.app.
        assertEquals(300, root.size);
        // CleanTask is an inner class, so it is created on this service instance.
        service.cleanTask = service.new CleanTask(root);
        service.cleanTask.execute();
        ShadowLooper.idleMainLooper();

        assertFalse(cache.exists());
        assertFalse(gone.exists());
        // Unselected entries and notes.txt, which the scan never listed, stay on disk.
        assertTrue(kept.exists() && log.exists() && thumbs.exists() && apk.exists() && other.exists());
        assertEquals(AgCS.ScanState.IDLE, service.scanState);
    }

    /**
     * A selected APK_FILE node whose name is also its path, which the ordering test reads back.
     */
    private static JunkNode item(Context context, String name, long size) {
        return new JunkNode(context, name, JunkNode.NodeType.APK_FILE, size, JunkNode.SelectState.SELECTED, false);
    }
}
