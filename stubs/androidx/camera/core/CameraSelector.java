/**
 * Stand-in for CameraX's CameraSelector: which way the wanted camera faces, in the platform's
 * CameraCharacteristics.LENS_FACING values.
 */
package androidx.camera.core;

import android.hardware.camera2.CameraCharacteristics;

public final class CameraSelector {

    public static final int LENS_FACING_BACK = CameraCharacteristics.LENS_FACING_BACK;

    private final int lensFacing;

    private CameraSelector(int lensFacing) {
        this.lensFacing = lensFacing;
    }

    public int getLensFacing() {
        return lensFacing;
    }

    public static final class Builder {
        /**
         * Unset, this stays 0, front-facing; CameraX's empty selector accepts any camera.
         */
        private int lensFacing;

        public Builder requireLensFacing(int lensFacing) {
            this.lensFacing = lensFacing;
            return this;
        }

        public CameraSelector build() {
            return new CameraSelector(lensFacing);
        }
    }
}
