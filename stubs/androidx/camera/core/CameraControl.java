/**
 * Stand-in for CameraX's CameraControl: switches the camera's torch through the platform
 * CameraManager. The returned future fails when the platform refuses.
 */
package androidx.camera.core;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

public class CameraControl {

    private final CameraManager cameraManager;
    private final String cameraId;

    CameraControl(CameraManager cameraManager, String cameraId) {
        this.cameraManager = cameraManager;
        this.cameraId = cameraId;
    }

    public ListenableFuture<Void> enableTorch(boolean torch) {
        try {
            cameraManager.setTorchMode(cameraId, torch);
            return Futures.immediateFuture(null);
        } catch (CameraAccessException e) {
            return Futures.immediateFailedFuture(e);
        }
    }
}
