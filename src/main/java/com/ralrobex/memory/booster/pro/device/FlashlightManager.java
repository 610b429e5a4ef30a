package com.ralrobex.memory.booster.pro.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;

/** Flashlight */
public final class FlashlightManager {
  /**
   * Lazily created and not synchronized; the first caller's context is kept for the life of the
   * process.
   */
  private static FlashlightManager instance = null;

  Context context;
  private FlashListener callback;

  public boolean flashAvailable;

  public Camera camera;
  public Camera.Parameters cameraParameters;

  public interface FlashListener {}

  public static FlashlightManager getInstance(Context context) {
    if (instance == null) {
      instance = new FlashlightManager(context);
    }
    return instance;
  }

  private FlashlightManager(Context cntxt) {
    context = cntxt;
    flashAvailable =
        context == null
            ? false
            : context
                .getApplicationContext()
                .getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    callback = null;
  }

  /**
   * True only when a camera is held and its parameters report torch mode.
   */
  public final boolean isTorchOn() {
    return flashAvailable
        && camera != null
        && cameraParameters != null
        && Camera.Parameters.FLASH_MODE_TORCH.equals(cameraParameters.getFlashMode());
  }
}
