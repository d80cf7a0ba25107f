/**
 * Stand-in for CameraX's ProcessCameraProvider: the platform CameraManager's cameras. As in
 * CameraX, getting the provider fails on a device with no camera, and binding fails when no camera
 * faces the selector's way. The app uses the bound camera only for its torch, and turns the torch
 * off itself when its lifecycle ends.
 */
package androidx.camera.lifecycle;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.Preview;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.Objects;

public class ProcessCameraProvider {

    private final CameraManager cameraManager;

    private ProcessCameraProvider(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
    }

    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            if (cameraManager.getCameraIdList().length == 0) {
                return Futures.immediateFailedFuture(new IllegalStateException("The device has no camera"));
            }
            return Futures.immediateFuture(new ProcessCameraProvider(cameraManager));
        } catch (CameraAccessException e) {
            return Futures.immediateFailedFuture(e);
        }
    }

    public Camera bindToLifecycle(LifecycleOwner lifecycleOwner, CameraSelector cameraSelector, Preview preview) {
        try {
            for (String cameraId : cameraManager.getCameraIdList()) {
                CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);
                if (Objects.equals(characteristics.get(CameraCharacteristics.LENS_FACING), cameraSelector.getLensFacing())) {
                    return new Camera(cameraManager, cameraId, characteristics);
                }
            }
        } catch (CameraAccessException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalArgumentException("No camera faces " + cameraSelector.getLensFacing());
    }
}
