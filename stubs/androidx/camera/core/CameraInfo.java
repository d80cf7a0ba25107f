/**
 * Stand-in for CameraX's CameraInfo: whether the camera has a flash, from its platform
 * characteristics.
 */
package androidx.camera.core;

import android.hardware.camera2.CameraCharacteristics;

public class CameraInfo {

    private final CameraCharacteristics characteristics;

    CameraInfo(CameraCharacteristics characteristics) {
        this.characteristics = characteristics;
    }

    public boolean hasFlashUnit() {
        return Boolean.TRUE.equals(characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE));
    }
}
