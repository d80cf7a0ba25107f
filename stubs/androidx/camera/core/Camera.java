/**
 * Stand-in for CameraX's Camera: one camera of the platform CameraManager, by id.
 */
package androidx.camera.core;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

public class Camera {

    private final CameraInfo cameraInfo;
    private final CameraControl cameraControl;

    /**
     * CameraX's Camera is an interface; here it is a class built from a camera id.
     */
    public Camera(CameraManager cameraManager, String cameraId, CameraCharacteristics characteristics) {
        cameraInfo = new CameraInfo(characteristics);
        cameraControl = new CameraControl(cameraManager, cameraId);
    }

    public CameraInfo getCameraInfo() {
        return cameraInfo;
    }

    public CameraControl getCameraControl() {
        return cameraControl;
    }
}
