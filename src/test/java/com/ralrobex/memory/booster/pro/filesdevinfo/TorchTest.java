/*
 * Sends the torch shortcut broadcast to the app's receiver and watches torch changes through a
 * CameraManager callback. Setup adds a camera without a flash before one that has a flash. The
 * tests show the receiver switches the flash camera's torch on and then off on repeated shortcuts
 * and posts a notification. They also show it ignores broadcasts whose pkg extra names another
 * package or is absent.
 */
package com.ralrobex.memory.booster.pro.filesdevinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLooper;

/** The torch shortcut of the toggle notification, received by MnNR. */
@RunWith(RobolectricTestRunner.class)
public class TorchTest {
    private Application app;
    /**
     * Each torch change, as camera id plus on or off, in the order the callback reports them.
     */
    private final List<String> torchChanges = new ArrayList<>();

    @Before
    public void frontCameraAndBackCameraWithFlash() {
        app = RuntimeEnvironment.getApplication();
        CameraManager cameras = app.getSystemService(CameraManager.class);
        CameraCharacteristics front = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(front).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, false);
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(cameras).addCamera("1", front);
        shadowOf(cameras).addCamera("0", back);
        // Registered before any shortcut is sent, so every change the tests cause is recorded.
        cameras.registerTorchCallback(new CameraManager.TorchCallback() {
            @Override
            public void onTorchModeChanged(String cameraId, boolean enabled) {
                torchChanges.add(cameraId + (enabled ? " on" : " off"));
            }
        }, null);
    }

    /** Sends the broadcast the way ToggleNotifier's shortcut builds it. */
    private void shortcut(String pkg) {
        app.sendBroadcast(new Intent("com.android.boost.clean.notification.shorcut.torch").putExtra("pkg", pkg));
        // Runs the receiver and the callbacks it posts before the caller checks results.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void shortcutTurnsTheFlashCamerasTorchOnThenOff() {
        shortcut(app.getPackageName());
        // Only camera 0, the one with a flash, is switched on, and notification 1002 appears.
        assertEquals(Arrays.asList("0 on"), torchChanges);
        assertNotNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1002));
        shortcut(app.getPackageName());
        assertEquals(Arrays.asList("0 on", "0 off"), torchChanges);
    }

    @Test
    public void ignoresAShortcutForAnotherPackage() {
        shortcut("com.other.app");
        // A missing pkg must be ignored the same way as a foreign one. No notification of any id
        // may be posted.
        shortcut(null);
        assertEquals(0, torchChanges.size());
        assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).size());
    }
}
