package com.ralrobex.memory.booster.pro.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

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
  /** The torch state last set through the camera service (Android 6 and later). */
  private boolean torchOn;

  public interface FlashListener {}

  public static FlashlightManager getInstance(Context context) {
    if (instance == null) {
      instance = new FlashlightManager(context);
    }
    return instance;
  }

  private FlashlightManager(Context context) {
    this.context = context;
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
   * Turns the torch of the first camera that has a flash on or off through the camera service,
   * which needs no camera permission; the state is kept only when the service takes it.
   */
  public final void setTorch(boolean on) {
    CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    try {
      for (String id : manager.getCameraIdList()) {
        if (Boolean.TRUE.equals(
            manager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE))) {
          manager.setTorchMode(id, on);
          torchOn = on;
          return;
        }
      }
    } catch (Exception e) {
      // Camera in use or gone: the torch keeps its state.
    }
  }

  /**
   * True when the camera service's torch was turned on, or a camera is held and its parameters
   * report torch mode.
   */
  public final boolean isTorchOn() {
    return torchOn || flashAvailable
        && camera != null
        && cameraParameters != null
        && Camera.Parameters.FLASH_MODE_TORCH.equals(cameraParameters.getFlashMode());
  }
}
