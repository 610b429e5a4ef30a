package com.ralrobex.memory.booster.pro.ptoer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;

import com.ralrobex.memory.booster.pro.device.FlashlightManager;
import com.ralrobex.memory.booster.pro.notify.ToggleNotifier;

/**
 * Toggles the torch from the notification shortcut, only when the intent names this app's own
 * package.
 */
public class MnNR extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if(null != intent && intent.getAction() != null
                && intent.getAction().equalsIgnoreCase("com.android.boost.clean.notification.shorcut.torch")
                && intent.getStringExtra("pkg") != null
                && intent.getStringExtra("pkg").equals(context.getPackageName())) {
            FlashlightManager flashlightManager = FlashlightManager.getInstance(context);
            // Read before the state changes, so the notification shows the state the torch is
            // about to enter.
            boolean open = !flashlightManager.isTorchOn();
            ToggleNotifier.show(context, open);
            // Turn the torch off when it is on, otherwise turn it on; from Android 6 the camera
            // service does it, since opening the camera there needs a runtime permission.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flashlightManager.setTorch(open);
                // A torch the camera service did not switch keeps its state, and so does the notification.
                if (flashlightManager.isTorchOn() != open) {
                    ToggleNotifier.show(context, !open);
                }
            } else if (flashlightManager.isTorchOn()) {
                // The camera is released even if turning the flash off fails, and is then nulled
                // so the next toggle reopens it.
                if (flashlightManager.flashAvailable && flashlightManager.camera != null && flashlightManager.cameraParameters != null) {
                    try {
                        flashlightManager.cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        flashlightManager.camera.setParameters(flashlightManager.cameraParameters);
                        flashlightManager.camera.stopPreview();

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        flashlightManager.camera.release();
                    }
                    // Nulled only when all three checks pass; otherwise the reference is kept.
                    flashlightManager.camera = null;
                }
            } else {
                if (flashlightManager.flashAvailable) {
                    if (flashlightManager.camera == null) {
                        try {
                            // Camera.open() throws RuntimeException when the camera is busy or
                            // absent; camera then stays null, the torch is not turned on and the
                            // notification shows it off.
                            flashlightManager.camera = android.hardware.Camera.open();
                            if (flashlightManager.cameraParameters == null) {
                                flashlightManager.cameraParameters = flashlightManager.camera.getParameters();
                            }
                        } catch (RuntimeException e) {
                            ToggleNotifier.show(context, false);
                        }
                    }
                    if (flashlightManager.camera != null && flashlightManager.cameraParameters != null) {
                        try {
                            // Parameters are fetched fresh each time, so a cached object from a
                            // released camera is not reused.
                            flashlightManager.cameraParameters = flashlightManager.camera.getParameters();
                            flashlightManager.cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                            flashlightManager.camera.setParameters(flashlightManager.cameraParameters);
                            flashlightManager.camera.startPreview();
                            // The texture is set after startPreview; on any failure the torch may
                            // stay off, and the notification shows it off.
                            flashlightManager.camera.setPreviewTexture(new SurfaceTexture(0));
                        } catch (Exception ex) {
                            ToggleNotifier.show(context, false);
                        }
                    }
                }
            }
        }
    }
}
